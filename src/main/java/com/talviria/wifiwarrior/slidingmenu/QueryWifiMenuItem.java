package com.talviria.wifiwarrior.slidingmenu;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.view.View;

import com.talviria.common.Constant;
import com.umeng.analytics.MobclickAgent;
import com.talviria.wifiwarrior.MainActivity;
import com.talviria.wifiwarrior.R;
import com.talviria.wifiwarrior.core.AccessPoint;
import com.talviria.wifiwarrior.core.Multimap;
import com.talviria.wifiwarrior.core.ScanInfo;
import com.talviria.wifiwarrior.core.WifiMasterBll;
import com.talviria.wifiwarrior.share.QueryWifiPwd;

import java.util.Collection;
import java.util.List;

public class QueryWifiMenuItem {
    private MainActivity _activity;
    private String _title;
    private ProgressDialog _progressDlg;

    public QueryWifiMenuItem(MainActivity activity, String title){
        _activity = activity;
        _title = title;
    }

    public void onMenuItemClick(View v){
        //统计
        MobclickAgent.onEvent(_activity, Constant.UMEVENT_QUERY_NEARBY_SHAREDWIFI_INWIFI);
        //end 统计

        WifiMasterBll wifiMasterBll = new WifiMasterBll(_activity);

        if (wifiMasterBll.checkDataConnection()) {
            //1. 显示等等窗口
            String strTitle = _activity.getString(R.string.wifi_querydlg_title_all);
            String strMsg = _activity.getString(R.string.wifi_querydlg_msg);
            _progressDlg = ProgressDialog.show(_activity, strTitle /*title*/, strMsg /*message*/ );

            //2. 开启查询线程
            QueryThread thread = new QueryThread();
            thread.start();
        }
    }

    private class QueryThread extends Thread {
        public void run() {
            //1. 找到附近的所有AP
            List<AccessPoint> accessPointList = _activity.getAccessPointList();
            if(null == accessPointList) {
                _progressDlg.dismiss();
                return;
            }

            //2. 尝试去连接可用网络
            _activity.tryToConnectNetwork();

            //3. 发起查询
            QueryWifiPwd query = new QueryWifiPwd();

            int existedCount = 0;
            for (AccessPoint accessPoint : accessPointList) {
                if (accessPoint.isConnected()) {
                    if (accessPoint.hasCloudPassword()) {
                        existedCount++;
                    }
                    continue;
                }

                if (accessPoint.getSecurityType().equals(AccessPoint.SECURITY_TYPE.NONE)) {
                    continue;
                }

                if(!accessPoint.isScaned())
                    continue;

                List<ScanInfo> scanInfos = accessPoint.getScanInfo();
                for (ScanInfo scanInfo : scanInfos) {
                    query.addAP(accessPoint.getSSID(), scanInfo.getBSSID());
                }
            }

            //4. 输出查询结果
            int iRet = query.execute();
            if (iRet == 0) {
                List<QueryWifiPwd.QueryResultItem> queryResultItems = query.getResultList();

                ContentResolver contentResolver = _activity.getContentResolver();

                //2. 按name对AP进行分组
                Multimap<String, AccessPoint> namesMap = new Multimap<String, AccessPoint>();
                for (QueryWifiPwd.QueryResultItem queryResultItem : queryResultItems) {
                    String strName = queryResultItem.getName();
                    String strPwd = queryResultItem.getPassword();
                    if(strPwd == null || strPwd.isEmpty())
                        continue;

                    AccessPoint accessPoint = getAccessPoint(accessPointList, queryResultItem.getMacAddress());
                    if(accessPoint == null)
                        continue;

                    accessPoint.setPassword(queryResultItem.getPassword());

                    namesMap.put(strName, accessPoint);
                }

                // 第二遍，建立wifi配置
                Collection<List<AccessPoint>> changeList = namesMap.values();
                for(List<AccessPoint> listToChange : changeList){
                    for(AccessPoint accessPoint : listToChange) {

                        //如果已经存在该AP配置
                        if (accessPoint.getNetworkId() >= 0) {
                            accessPoint.createWifiConfiguration(accessPoint.getPassword());
                            accessPoint.updateFlag(1, 0);
                            accessPoint.saveToDB();

                            _activity.getWifiMaster().addNetwork(accessPoint);
                        }else{
                            accessPoint.updateFlag(1, 0);
                            accessPoint.saveToDB();
                        }
                    }
                }

                _activity.getWifiMaster().forceScan();

                //2. 隐藏等待窗口
                _progressDlg.dismiss();

                //3. 表示有多少个密码已经存在
                existedCount += namesMap.size();
                if (existedCount > 0) {
                    MobclickAgent.onEvent(_activity, Constant.UMEVENT_QUERY_RETURN_EXISTED_SHARED_WIFI);
                    String msg = _activity.getString(R.string.wifi_queryreuslt_count);
                    msg = String.format(msg, existedCount);
                    _activity.showToast(msg);
                } else {
                    MobclickAgent.onEvent(_activity, Constant.UMEVENT_QUERY_RETURN_NONEARBY_SHARED_WIFI);
                    String msg = _activity.getString(R.string.wifi_queryreuslt_count_0);
                    _activity.showMessageDialog(_title, msg);
                }
            } else {
                //1. 隐藏等待窗口
                _progressDlg.dismiss();

                //2. 提示用户查询失败
                String msg = _activity.getString(R.string.wifi_queryresult_failed);
                _activity.showMessageDialog(_title, msg);
            }
        }

        private AccessPoint getAccessPoint(List<AccessPoint> accessPoints, String bssid) {
            for (AccessPoint accessPoint : accessPoints) {
                List<ScanInfo> scanInfos = accessPoint.getScanInfo();
                for(ScanInfo scanInfo : scanInfos) {
                    if (bssid.equals(scanInfo.getBSSID())) {
                        return accessPoint;
                    }
                }
            }
            return null;
        }

        private int getNetworkId(List<AccessPoint> accessPointList, String ssid, String bssid)
        {
            int networkId = -1;
            for(AccessPoint accessPoint : accessPointList) {
                if(!ssid.equals(accessPoint.getSSID()))
                    continue;
                List<ScanInfo> scanInfos = accessPoint.getScanInfo();
                for(ScanInfo scanInfo : scanInfos){
                    if(!bssid.equals(scanInfo.getBSSID()))
                        continue;
                    networkId = accessPoint.getNetworkId();
                    return networkId;
                }
            }
            return networkId;
        }
    }
}
