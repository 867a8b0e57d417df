/*
 * Shows a list of stops passed in through the "blocks" extra as a map from stop id to block. In
 * "address" mode the rows are sorted by name; in any other mode they are sorted by distance. Each
 * row shows the name, the address and a formatted distance. Tapping a row hands back the stop id.
 * In address mode it also opens MapsActivity with the stop's coordinates and saves them to default
 * SharedPreferences. Otherwise it simply sets a result and finishes.
 */
package com.lorlanix.busroute;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusteiActivity extends AppCompatActivity {
    /**
     * Maps stop id to block; the click handler reads it again to get coordinates for the tapped
     * id.
     */
    private HashMap<String, block> mMakers;
    private String mode = "";
    private String title = "";
    private ListView mList;
    private boolean bSize = false;
    /**
     * Row maps in display order, shared by the adapter and the click listener; a row's list index
     * equals its ListView position.
     */
    private ArrayList data = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent = getIntent();
        // The extra must be present; a null map fails at keySet below.
        HashMap<String, block> hashMap = (HashMap) intent.getSerializableExtra("blocks");
        this.mMakers = hashMap;
        // The mode extra must be non-null, because equals is called on it directly.
        this.mode = intent.getStringExtra("mode");
        this.title = intent.getStringExtra("title");
        setTitle(this.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.data = new ArrayList();
        if (this.mode.equals("address")) {
            // Builds an id-to-name map so the entries can be sorted by name with String.compareTo,
            // which is case-sensitive and compares by character code.
            HashMap<String, String> hashMap2 = new HashMap<>();
            for (String sid : this.mMakers.keySet()) {
                hashMap2.put(sid, this.mMakers.get(sid).name);
            }
            List<Map.Entry<String, String>> list = new ArrayList<>(hashMap2.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            for (Map.Entry<String, String> mapping : list) {
                block blockTemp = this.mMakers.get(mapping.getKey());
                HashMap<String, String> hashMap3 = new HashMap<>();
                hashMap3.put("hoge", blockTemp.name);
                hashMap3.put("piyo", blockTemp.address);
                // Distance formatting uses three ranges: 250.4 gives "250m", 1234.5 gives
                // "1.23Km", exactly 1000 still gives "1000m", and 600000 gives "600Km" through
                // integer truncation. String.format uses the default locale, so the decimal
                // separator may be a comma.
                hashMap3.put("distance", blockTemp.distance < 500000.0d ? blockTemp.distance > 1000.0d ? String.format("%.2fKm", Double.valueOf(blockTemp.distance / 1000.0d)) : String.format("%.0fm", Double.valueOf(blockTemp.distance)) : String.format("%dKm", Integer.valueOf((int) (blockTemp.distance / 1000.0d))));
                hashMap3.put("id", mapping.getKey());
                this.data.add(hashMap3);
            }
        } else {
            // The same row-building as above, but keyed by distance so that Double.compareTo sorts
            // the rows nearest first.
            HashMap<String, Double> hashMap22 = new HashMap<>();
            for (String sid : this.mMakers.keySet()) {
                hashMap22.put(sid, Double.valueOf(this.mMakers.get(sid).distance));
            }
            List<Map.Entry<String, Double>> list2 = new ArrayList<>(hashMap22.entrySet());
            Collections.sort(list2, new Comparator<Map.Entry<String, Double>>() {
                public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            for (Map.Entry<String, Double> mapping2 : list2) {
                block blockTemp2 = this.mMakers.get(mapping2.getKey());
                HashMap<String, String> hashMap32 = new HashMap<>();
                hashMap32.put("hoge", blockTemp2.name);
                hashMap32.put("piyo", blockTemp2.address);
                hashMap32.put("distance", blockTemp2.distance < 500000.0d ? blockTemp2.distance > 1000.0d ? String.format("%.2fKm", Double.valueOf(blockTemp2.distance / 1000.0d)) : String.format("%.0fm", Double.valueOf(blockTemp2.distance)) : String.format("%dKm", Integer.valueOf((int) (blockTemp2.distance / 1000.0d))));
                hashMap32.put("id", mapping2.getKey());
                this.data.add(hashMap32);
            }
        }
        // Both modes bind the same three keys to the same view ids; only the row layout differs.
        SimpleAdapter adapter = this.mode.equals("address") ? new SimpleAdapter(this, this.data, R.layout.item2, new String[]{"hoge", "piyo", "distance"}, new int[]{R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId}) : new SimpleAdapter(this, this.data, R.layout.item, new String[]{"hoge", "piyo", "distance"}, new int[]{R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId});
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // SimpleAdapter's item id is the row position, so arg3 indexes data directly.
                String id = (String) ((HashMap) BusteiActivity.this.data.get((int) arg3)).get("id");
                if (BusteiActivity.this.mode.equals("address")) {
                    // CLEAR_TOP with SINGLE_TOP brings an existing MapsActivity to the front and
                    // delivers the intent to it instead of stacking a new copy.
                    Intent intent = new Intent(BusteiActivity.this, MapsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("return String", id);
                    block blockTemp = BusteiActivity.this.mMakers.get(id);
                    // Coordinates are narrowed to float for the extras and for the preference
                    // store below.
                    intent.putExtra("lat", (float) blockTemp.lat);
                    intent.putExtra("lng", (float) blockTemp.lng);
                    // Each edit is committed synchronously, so the values are on disk before the
                    // activity finishes.
                    SharedPreferences sharedPF = PreferenceManager.getDefaultSharedPreferences(BusteiActivity.this.getApplicationContext());
                    sharedPF.edit().putFloat("retLat", (float) blockTemp.lat).commit();
                    sharedPF.edit().putFloat("retLng", (float) blockTemp.lng).commit();
                    sharedPF.edit().putString("retId", id).commit();
                    // The result still reaches a caller that used startActivityForResult, while
                    // the map receives the same intent directly.
                    BusteiActivity.this.setResult(RESULT_OK, intent);
                    BusteiActivity.this.startActivity(intent);
                    BusteiActivity.this.finish();
                    return;
                }
                // In other modes only the id and a "list" marker go back to the caller.
                Intent intent2 = new Intent();
                intent2.putExtra("return String", id);
                intent2.putExtra("list", "list");
                BusteiActivity.this.setResult(RESULT_OK, intent2);
                BusteiActivity.this.finish();
            }
        });
        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires on keyboard or trackball selection, not on touch; it toasts the row's
                // name.
                String selectedstr = (String) ((HashMap) ((ListView) parent).getSelectedItem()).get("hoge");
                Toast.makeText(BusteiActivity.this, selectedstr, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        // The Up button finishes without setting a result, so the caller gets RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
