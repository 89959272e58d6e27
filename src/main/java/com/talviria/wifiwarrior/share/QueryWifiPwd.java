package com.talviria.wifiwarrior.share;

import android.util.Log;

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

public class QueryWifiPwd {
    protected static final String BASIC_URL = "https://api.pwdshare.example/";
    protected static final String POST_ARG = "1";

    JSONArray mJsonArray = new JSONArray();
    private List<QueryResultItem> mResultList = new ArrayList<QueryResultItem>();

    public QueryWifiPwd() {
    }

    public QueryWifiPwd(String ssid, String bssid) {
        addAP(ssid, bssid);
    }

    public void addAP(String ssid, String bssid) {
        if (null == ssid || ssid.isEmpty() || null == bssid || bssid.isEmpty()) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", ssid);
            obj.put("mac", bssid);

            mJsonArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<QueryResultItem> getResultList() {
        return mResultList;
    }

    public int execute() {
        if (mJsonArray.length() == 0) {
            return 1;
        }
        String url = "request.php";
        HttpPost httpPost = new HttpPost(BASIC_URL + url);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        int iRet = -1;

        HttpClient httpClient = null;
        // Construct data
        try {
            JSONObject jsonPost = new JSONObject();
            jsonPost.put("wifilist", mJsonArray);

            nameValuePair.add(new BasicNameValuePair("wifistr", jsonPost.toString()));
            nameValuePair.add(new BasicNameValuePair("remote", POST_ARG));

            Log.i("wifimaster", jsonPost.toString());

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpParams httpParams = new BasicHttpParams();

            // 设置连接超时和 Socket 超时
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 35000);

            httpClient = new DefaultHttpClient(httpParams);

            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode() ;
            if (code == 200) {
                String retSrc = EntityUtils.toString(response.getEntity());

                JSONObject result = new JSONObject(retSrc);
                JSONArray array = result.getJSONArray("wifilist");
                for (int index = 0; index < array.length(); index++) {
                    JSONObject wifi = null;
                    try {
                        wifi = (JSONObject) array.get(index);
                        String name = wifi.getString("name");
                        String bssid = wifi.getString("mac");
                        String pwd = wifi.getString("pwd");

                        mResultList.add(new QueryResultItem(name, bssid, pwd));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return iRet;
    }

    //待查询WIFI SSID/MAC结果封装类
    public static class QueryResultItem {
        private String mName;
        private String mMac;
        private String mPassword;

        public QueryResultItem() {
        }

        public QueryResultItem(String name, String bssid) {
            mName = name;
            mMac = bssid;
        }

        public QueryResultItem(String name, String bssid, String password) {
            this(name, bssid);
            mPassword = password;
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

        public void setPassword(String password) {
            mPassword = password;
        }

        public String getPassword() {
            return mPassword;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Name:").append(mName).append(",Mac address:").append(mMac).append(",Password:").append(mPassword);
            return sb.toString();
        }
    }
}
