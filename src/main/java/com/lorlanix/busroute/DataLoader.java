/*
 * Fetches stop records over HTTP on a loader's background thread and turns them into string maps.
 * The constructor starts loading at once. loadInBackground calls get, which downloads the body and
 * parses it as a JSON array, then copies six fields from each element. Any failure, whether from
 * the network, the parse or a missing field, yields null rather than a partial list.
 */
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
 * Loads a JSON array from the URL passed in. Each element becomes a map of the sid, name,
 * lat, lng, address and aki strings.
 */
public class DataLoader extends AsyncTaskLoader<ArrayList<HashMap<String, String>>> {
    private static final String TAG = "ExpressLoader";
    private String mUrl;

    public DataLoader(Context context, String url) {
        super(context);
        this.mUrl = url;
        // Starting the load in the constructor means the creator never has to call forceLoad
        // itself.
        forceLoad();
    }

    @Override
    public ArrayList<HashMap<String, String>> loadInBackground() {
        ArrayList<HashMap<String, String>> stopList = new ArrayList<>();
        // If get returned null, stops.length() throws, and the catch below turns that into a null
        // result.
        JSONArray stops = get(this.mUrl);
        try {
            for (int i = 0; i < stops.length(); i++) {
                JSONObject stop = stops.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // getString coerces numbers to their string form, but a missing key throws and
                // discards the whole list.
                map.put("sid", stop.getString("sid"));
                map.put("name", stop.getString("name"));
                map.put("lat", stop.getString("lat"));
                map.put("lng", stop.getString("lng"));
                map.put("address", stop.getString("address"));
                map.put("aki", stop.getString("aki"));
                stopList.add(map);
            }
            return stopList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Issues one GET with a fresh client and reads the whole body as a string. The status code is
     * not checked, so an error page is handled as a failed parse and returns null.
     */
    private JSONArray get(String path) {
        JSONArray jsonArray;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(path);
            HttpResponse response = httpclient.execute(get);
            HttpEntity entity = response.getEntity();
            String stringContent = EntityUtils.toString(entity);
            jsonArray = new JSONArray(stringContent);
        } catch (Exception e) {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Same request path as get, but parses a single JSON object and prints the exception before
     * returning null.
     */
    private JSONObject get2(String path) {
        JSONObject jsonObject;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(path);
            HttpResponse response = httpclient.execute(get);
            HttpEntity entity = response.getEntity();
            String stringContent = EntityUtils.toString(entity);
            jsonObject = new JSONObject(stringContent);
        } catch (Exception e) {
            System.out.println(e.toString());
            jsonObject = null;
        }
        return jsonObject;
    }
}
