/*
 * Lists the routes passed in the "blocks" extra through ImageListAdapter, one row per route. Each
 * row holds the route name under "hoge", the company under "piyo" and the route's color. Tapping a
 * row stores that route's company and route name in the default shared preferences as "company"
 * and "route", opens MapsActivity so that it clears the screens above it, and finishes. The action
 * bar's up button also finishes this screen, and the settings item is consumed without action.
 */
package com.lorlanix.busroute;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RosenActivity extends AppCompatActivity {
	// ListViewのインスタンス
	private ListView mList;
    private boolean bSize=false;
    private ArrayList data=new ArrayList();

	private HashMap<String,block> mMakers;
	/**
	 * Rows are built in this list's order, so a click position indexes both this list and data the
	 * same way.
	 */
	private ArrayList<routes> mArrayRoutes;
    private String title="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent = getIntent();

        // Must be present: the size() loop below throws on a missing extra.
        mArrayRoutes = (ArrayList<routes>) intent.getSerializableExtra("blocks");
        title=intent.getStringExtra("title");
        this.setTitle(title);

        // アクションバーのReturnButton
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        data=new ArrayList();
        HashMap item2 = new HashMap();
        // A fresh map is made for each route; reusing one map would leave every row pointing at
        // the last route's values.
        for (int ii=0;ii<mArrayRoutes.size();ii++)
        {
            routes  Croutes=mArrayRoutes.get(ii);
            item2 = new HashMap();
            item2.put("hoge", Croutes.naRoute);
            item2.put("piyo", Croutes.naCompany);
            item2.put("color", Croutes.color);
            data.add(item2);
        }

        // No keys or view ids are mapped here, so filling a row from its map is left to
        // ImageListAdapter.
        String[] from = new String[] {};
        int[] to = new int[] {};

        ImageListAdapter adapter = new ImageListAdapter(this, data,
                R.layout.item4,
                from,
                to
        );
  	     // ListViewの取得
  	    ListView listView = (ListView) findViewById(R.id.listView);
  	     // setAdapterの呼び出し
  	    listView.setAdapter(adapter);
  	     // リスト選択時のイベントリスナーを登録する
  	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // List View選択時のイベント処理
                    public void onItemClick(AdapterView<?> listView, View view,
                                            int position, long id) {
                        HashMap item2 = (HashMap) data.get((int)id);
                  	    String strID = (String)item2.get("id");

                        // The route comes from mArrayRoutes at the row's position.
                        routes  newRoutes=mArrayRoutes.get(position);

                        Intent intent = new Intent(RosenActivity.this, MapsActivity.class);


                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("return String", strID);
                                SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // These are the same two keys ListAddressActivity writes; commit
                                // stores each one before MapsActivity starts.
                                preferences.edit().putString("company",newRoutes.naCompany).commit();
                                preferences.edit().putString("route",newRoutes.naRoute).commit();


                                setResult(Activity.RESULT_OK, intent);
                                startActivity(intent);
                                finish();
                            }
                });
  	     
  	   listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	       // Item選択時のイベント処理
	       public void onItemSelected(AdapterView<?> listView, View view,
	                                  int position, long id) {
	    	   // Runs on key or trackball selection only, showing the route name as a toast.
	    	   String item = (String) ((HashMap) listView.getSelectedItem()).get("hoge");
	    	   Toast.makeText(RosenActivity.this, item, Toast.LENGTH_LONG).show();
	       }

	       // Itemに何も選択されてない時のイベント処理
	       public void onNothingSelected(AdapterView<?> parent) {
	       }
	   });
	   
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so this screen adds no menu items.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed and does nothing.
            return true;
        }
        else
        {
            switch (item.getItemId()) {

                // The up arrow enabled in onCreate closes this screen and returns to the one below
                // it.
                case android.R.id.home:
                    finish();
                    return true;

            }
            // Any other id goes to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

}
