package com.lorlanix.busroute;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a JSON array from the URL passed as name. Each element becomes a map of the sid, name,
 * lat, lng, address and aki strings.
 */
public class DataLoader extends AsyncTaskLoader<ArrayList<HashMap<String, String>>> {
    private static final String TAG = "ExpressLoader";
    private String mName;

    public DataLoader(Context context, String name) {
        super(context);
        this.mName = name;
        // forceLoad in the constructor starts the background fetch as soon as the loader is
        // created.
        forceLoad();
    }

    @Override
    public ArrayList<HashMap<String, String>> loadInBackground() {
        ArrayList<HashMap<String, String>> ExpressInfoList = new ArrayList<>();
        JSONArray ExpressInfos = get(this.mName);
        // Any failure gives null rather than a partial list. That includes a null array from get
        // or any element lacking one of the six keys. An empty JSON array gives an empty list.
        try {
            for (int i = 0; i < ExpressInfos.length(); i++) {
                JSONObject ExpressInfo = ExpressInfos.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("sid", ExpressInfo.getString("sid"));
                map.put("name", ExpressInfo.getString("name"));
                map.put("lat", ExpressInfo.getString("lat"));
                map.put("lng", ExpressInfo.getString("lng"));
                map.put("address", ExpressInfo.getString("address"));
                map.put("aki", ExpressInfo.getString("aki"));
                ExpressInfoList.add(map);
            }
            return ExpressInfoList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null on a network error or when the body is not a JSON array.
     */
    private JSONArray get(String path) {
        JSONArray jsonArray;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(path);
            HttpResponse response = httpclient.execute(get);
            HttpEntity entity = response.getEntity();
            String stringContent = EntityUtils.toString(entity);
            JSONArray jsonArray2 = new JSONArray(stringContent);
            jsonArray = jsonArray2;
        } catch (Exception e) {
            jsonArray = null;
        }
        return jsonArray;
    }

    private JSONObject get2(String path) {
        JSONObject jsonObject;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(path);
            HttpResponse response = httpclient.execute(get);
            HttpEntity entity = response.getEntity();
            String stringContent = EntityUtils.toString(entity);
            JSONObject jsonObject2 = new JSONObject(stringContent);
            jsonObject = jsonObject2;
        } catch (Exception e) {
            System.out.println(e.toString());
            jsonObject = null;
        }
        return jsonObject;
    }
}
