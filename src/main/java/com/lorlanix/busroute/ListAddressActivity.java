/*
 * Shows the strings passed in the "blocks" extra as a one-column list under the "title" extra.
 * Tapping a row stores the title as "company" and the row text as "route" in the default shared
 * preferences, opens MapsActivity and finishes. getData is a separate path: a background thread
 * downloads a JSON array, collects each element's "Shi" string into arrShi and opens
 * ListAddressKenActivity with that list and mKen. The list's height is trimmed once, the first
 * time the window gains focus.
 */
package com.lorlanix.busroute;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAddressActivity extends FragmentActivity  {
	/**
	 * Set after the first resize, so later focus changes leave the list's layout params alone.
	 */
	private boolean bSize=false;
	String mUrlMap;
    /**
     * Row maps for the adapter, each holding one "hoge" entry; a row position indexes this list
     * directly.
     */
    private ArrayList data=new ArrayList();

	private String msUrl;
	private String mKen;
	private HashMap<String,block> mMakers;
	/**
	 * Filled by getData and cleared before each parse, so a repeat call does not append to an
	 * older result.
	 */
	private ArrayList arrShi =new ArrayList();
	String company;
	ArrayList<String> aRoute=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list1);
        Intent intent = getIntent();
        // The extra must be present: a missing list makes the size() loop below throw.
        aRoute= (ArrayList<String>) intent.getSerializableExtra("blocks");
        TextView txt1=(TextView) this.findViewById(R.id.titleId);
        txt1.setBackgroundColor(Color.BLACK);
        txt1.setTextColor(Color.WHITE);

        company=intent.getStringExtra("title");
        txt1.setText(company);

        // Each route string becomes one row keyed "hoge", the only key the adapter binds into
        // R.id.TestTextId.
        for (int ii=0;ii<aRoute.size();ii++)
        {
      	  HashMap item1 = new HashMap();
            item1.put("hoge", aRoute.get(ii) ); 
            data.add(item1);
         
        }

    	String[] from = new String[] {"hoge"};
    	int[] to = new int[] { R.id.TestTextId};

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.address,
                from,
                to
                );
  	     // ListViewの取得
  	    ListView listView = (ListView) findViewById(R.id.list1);
  	     // setAdapterの呼び出し
  	    listView.setAdapter(adapter);
  	     // リスト選択時のイベントリスナーを登録する
  	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // List View選択時のイベント処理
                    public void onItemClick(AdapterView<?> listView, View view,
                                            int position, long id) {
                        // String型にキャストする
						String item = (String)((HashMap) data.get(position)).get("hoge");

						Intent intent = new Intent(ListAddressActivity.this, MapsActivity.class);


						// CLEAR_TOP with SINGLE_TOP reuses a MapsActivity already in the back
						// stack and removes the screens above it, instead of stacking a new copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// commit writes synchronously, so both keys are stored before MapsActivity
						// starts.
						preferences.edit().putString("company",company).commit();
						preferences.edit().putString("route",item).commit();
						setResult(Activity.RESULT_OK, intent);
						startActivity(intent);
						finish();
                    }
                });
  	     
  	   listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	       // Item選択時のイベント処理
	       public void onItemSelected(AdapterView<?> listView, View view,
	                                  int position, long id) {
	    	   // Fires on key or trackball selection, not on taps, and only shows the row text.
	    	   String item = (String) ((HashMap) listView.getSelectedItem()).get("hoge");
	    	   Toast.makeText(ListAddressActivity.this, item, Toast.LENGTH_LONG).show();
	       }

	       // Itemに何も選択されてない時のイベント処理
	       public void onNothingSelected(AdapterView<?> parent) {
	       }
	   });
  	   
    }



 	///リサイズ処理
 	@Override
 	public void onWindowFocusChanged(boolean hasFocus) {
 	    super.onWindowFocusChanged(hasFocus);

 	    // bSize makes this run once, so the 70-pixel trim is not applied again on every focus
 	    // change.
 	    if (bSize)
 	    {
 	    	return;
 	    }
 	    int iWidth=findViewById(R.id.list1).getWidth();
 	    // Example: a list laid out 1200 px tall becomes 1130 px at the same width, and its
 	    // previous params are replaced with LinearLayout ones.
 	    int iHeight= findViewById(R.id.list1).getHeight()-70;
 	    LinearLayout.LayoutParams wParam;
 	    wParam = new LinearLayout.LayoutParams(iWidth, iHeight);
 	    findViewById(R.id.list1).setLayoutParams(wParam);
 	    bSize=true;
 	}
    
    
    
  
///JSONデータの取得とパース

	public void getData(String sUrl){

	    msUrl   = sUrl;
	    
	    Thread thread = new Thread(new Runnable(){
	        @Override
	        public void run() {
	        	
	            HttpClient httpClient = new DefaultHttpClient();
	            // パラメータ設定
	            HttpParams params = httpClient.getParams();
	            // The connect and read timeouts are both 50000 ms, so a stalled server can hold
	            // this thread for up to 50 seconds in each phase.
	            HttpConnectionParams.setConnectionTimeout(params, 50000);
	            HttpConnectionParams.setSoTimeout(params, 50000);
	            HttpResponse response = null;

	            String strSJIS="";
	            
				try {
					response = httpClient.execute(new HttpGet(msUrl));
					// A status of 400 or higher leaves strSJIS empty; new JSONArray("") then
					// throws JSONException, which is only printed.
					if (response.getStatusLine().getStatusCode() < 400) {
		            	 InputStream in = response.getEntity().getContent();
		            	 Reader reader = new InputStreamReader(in);
		            	 BufferedReader bufferedReader = new BufferedReader(reader);
		            	 StringBuilder stringBuilder = new StringBuilder();
		            	    
				           String stringReadLine = null;
				 
				           // 1行ずつテキストを読み込む
				           while((stringReadLine = bufferedReader.readLine()) != null) {
				               // Lines are joined without separators, which JSON tolerates because
				               // line breaks there are only whitespace.
				               stringBuilder.append(stringReadLine);
				           }
				           strSJIS=stringBuilder.toString();
              		 in.close();
              		 
                     }
				} catch (IOException e1) {
					// Toast はUIスレッドで表示する
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ListAddressActivity.this,   "通信エラー", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
	            
	 
				JSONArray rootArray;
				try {
					rootArray = new JSONArray(strSJIS);
			    	arrShi.clear();
			        for (int i = 0; i < rootArray.length(); i++) {
			            JSONObject jsonObject = rootArray.getJSONObject(i);
			            // getString throws JSONException when an element lacks "Shi", which drops
			            // the whole result and skips the next screen.
			            String name = jsonObject.getString("Shi");
			            arrShi.add(name);
			        }
                    // Started straight from this worker thread once every element has been read.
                    Intent intent = new Intent(ListAddressActivity.this, ListAddressKenActivity.class);
                    intent.putExtra("ken", mKen);
                    intent.putExtra("shi", arrShi);
					startActivity(intent);

				}catch (JSONException e) {
					e.printStackTrace();
				}

	        }

 	
	    });        
	    thread.start();
	}

}
