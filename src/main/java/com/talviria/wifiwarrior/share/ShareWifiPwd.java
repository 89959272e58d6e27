package com.talviria.wifiwarrior.share;

import android.util.Log;

import com.talviria.common.Constant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWifiPwd {
    protected static final String BASIC_URL = "https://api.pwdshare.example/";
    protected static final String POST_ARG = "1";

    private JSONArray mJsonArray = new JSONArray();
    private List<ShareResultItem> mResultList;
    private int mAction = 3;

    public ShareWifiPwd() {
    }

    public ShareWifiPwd(int action) {
        mAction = action;
    }

    public ShareWifiPwd(String ssid, String bssid, String pwd) {
        addAp(ssid, bssid, pwd);
    }

    public void addAp(String ssid, String bssid, String pwd, int action) {
        if (null == ssid || ssid.isEmpty() || null == bssid || bssid.isEmpty()) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", ssid);
            obj.put("mac", bssid);
            obj.put("pwd", pwd);
            obj.put("action", action);
            mJsonArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addAp(String ssid, String bssid, String pwd) {
        addAp(ssid, bssid, pwd, mAction);
    }

    public List<ShareResultItem> getResultList() {
        return mResultList;
    }

    public int execute() {

        switch (mAction)
        {
            case 1: // 取消共享
                MobclickAgent.onEvent(null, Constant.UMEVENT_DELETE_SHAREDPWD);
                break;
            case 2:
            case 3:
                MobclickAgent.onEvent(null, Constant.UMEVENT_CONFIRM_SHARETOALL);
                break;
            default:
                break;
        }
        if (mJsonArray.length() == 0) {
            return 1;
        }
        String url = "sharewifi.php";
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        int iRet = -1;

        HttpClient httpclient = null;
        // Construct data
        try {
            JSONObject jsonPost = new JSONObject();

            jsonPost.put("wifilist", mJsonArray);

            nameValuePair.add(new BasicNameValuePair("wifistr", jsonPost.toString()));
            nameValuePair.add(new BasicNameValuePair("remote", POST_ARG));

            HttpParams httpParams = new BasicHttpParams();

            // 设置连接超时和 Socket 超时
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 35000);

            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(BASIC_URL + url);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpclient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                String retSrc = EntityUtils.toString(response.getEntity());
                Log.i("wifimaster", retSrc);

                mResultList = new ArrayList<ShareResultItem>();

                JSONObject result = new JSONObject(retSrc);
                JSONArray array = result.getJSONArray("wifilist");
                for (int index = 0; index < array.length(); index++) {
                    JSONObject wifi = (JSONObject) array.get(index);
                    String name = wifi.getString("name");
                    String bssid = wifi.getString("mac");
                    int status = wifi.getInt("status");

                    mResultList.add(new ShareResultItem(name, bssid, status));
                }
                iRet = 0;
            } else {
                iRet = 2;
            }
        } catch (UnsupportedEncodingException e) {
            iRet = -2;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            iRet = -3;
            e.printStackTrace();
        } catch (IOException e) {
            iRet = -4;
            e.printStackTrace();
        } catch (JSONException e) {
            iRet = -5;
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            // Releases the connection and its socket, whatever the answer was.
            if (null != httpclient) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return iRet;
    }

    //WIFI共享结果封装类
    public static class ShareResultItem {
        String mName;
        String mMac;
        int mStatus;

        public ShareResultItem() {
        }

        public ShareResultItem(String name, String bssid) {
            mName = name;
            mMac = bssid;
        }

        public ShareResultItem(String name, String bssid, int status) {
            this(name, bssid);
            mStatus = status;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public void setMacAddress(String bssid) {
            mMac = bssid;
        }

        public String getMacAddress() {
            return mMac;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Name:").append(mName).append(",Mac address:").append(mMac).append(",Status:").append(mStatus);
            return sb.toString();
        }
    }
}
