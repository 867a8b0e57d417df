/*
 * Lists routes passed in the "blocks" extra after sorting them with RouteComparator. Only
 * "address" mode fills rows, showing route and company; in any other mode the list stays empty.
 * Tapping a row in address mode saves that route's company and name to default SharedPreferences
 * and opens MapsActivity. Otherwise the activity sets a result and finishes.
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
import java.util.HashMap;

public class ListActivity extends AppCompatActivity {
    /**
     * Sorted in place in onCreate, so an index into this list matches the row at the same
     * position.
     */
    private ArrayList<routes> mMakers;
    private String mode = "";
    private String title = "";
    private ListView mList;
    private boolean bSize = false;
    private ArrayList data = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent = getIntent();
        ArrayList<routes> arrayList = (ArrayList) intent.getSerializableExtra("blocks");
        this.mMakers = arrayList;
        // Sorting happens before rows are built, which keeps data and mMakers in the same order
        // for the click handler.
        Collections.sort(arrayList, new RouteComparator());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.mode = intent.getStringExtra("mode");
        this.title = intent.getStringExtra("title");
        setTitle(this.title);
        this.data = new ArrayList();
        if (this.mode.equals("address")) {
            HashMap<String, String> hashMap = new HashMap<>();
            for (int i = 0; i < this.mMakers.size(); i++) {
                routes blockTemp = this.mMakers.get(i);
                hashMap.put(blockTemp.naRoute, blockTemp.naCompany);
                // Rows carry only "hoge" and "piyo", so the view bound to "distance" is set to
                // empty text.
                HashMap<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("hoge", blockTemp.naRoute);
                hashMap2.put("piyo", blockTemp.naCompany);
                this.data.add(hashMap2);
            }
        }
        SimpleAdapter adapter = this.mode.equals("address") ? new SimpleAdapter(this, this.data, R.layout.item2, new String[]{"hoge", "piyo", "distance"}, new int[]{R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId}) : new SimpleAdapter(this, this.data, R.layout.item, new String[]{"hoge", "piyo", "distance"}, new int[]{R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId});
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Rows here have no "id" key, so this lookup yields null and the extras below
                // carry null.
                String id = (String) ((HashMap) ListActivity.this.data.get((int) arg3)).get("id");
                if (ListActivity.this.mode.equals("address")) {
                    // The clicked position indexes the sorted route list directly, because the
                    // rows were added in that order.
                    routes blockTemp = ListActivity.this.mMakers.get(arg2);
                    Intent intent2 = new Intent(ListActivity.this, MapsActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent2.putExtra("return String", id);
                    // Company and route go to preferences, committed synchronously, for
                    // MapsActivity to read after it comes to the front.
                    SharedPreferences sharedPF = PreferenceManager.getDefaultSharedPreferences(ListActivity.this.getApplicationContext());
                    sharedPF.edit().putString("company", blockTemp.naCompany).commit();
                    sharedPF.edit().putString("route", blockTemp.naRoute).commit();
                    ListActivity.this.setResult(RESULT_OK, intent2);
                    ListActivity.this.startActivity(intent2);
                    ListActivity.this.finish();
                    return;
                }
                // Non-address mode returns only the id and a "list" marker to the caller.
                Intent intent22 = new Intent();
                intent22.putExtra("return String", id);
                intent22.putExtra("list", "list");
                ListActivity.this.setResult(RESULT_OK, intent22);
                ListActivity.this.finish();
            }
        });
        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keyboard or trackball selection toasts the route name.
                String selectedstr = (String) ((HashMap) ((ListView) parent).getSelectedItem()).get("hoge");
                Toast.makeText(ListActivity.this, selectedstr, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu shows no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        // The Up button finishes without a result, so the caller gets RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
