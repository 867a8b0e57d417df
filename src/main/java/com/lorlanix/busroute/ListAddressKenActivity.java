/*
 * Fills the list from the "shi" extra, and on a tap requests up to 500 stops for the "ken" extra
 * plus the tapped name. getData2 sends that request through a Volley queue. Its response is parsed
 * into mMakers keyed by sid. When at least one stop arrives, the map goes to BusteiActivity with
 * mode "address" and a title of ken followed by the name. A progress dialog opened on tap is
 * closed on success, parse failure and network error. getData repeats the parsing over a plain
 * HttpClient thread for a caller-supplied URL, and run sends a message whose handler closes the
 * dialog.
 */
package com.lorlanix.busroute;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

/**
 * Lists the names passed in the "shi" extra. Tapping one fetches the stops for ken plus that name
 * and opens BusteiActivity with them.
 */
public class ListAddressKenActivity extends FragmentActivity implements Runnable {
	/**
	 * Guards the one-time 70-pixel height trim in onWindowFocusChanged.
	 */
	private boolean bSize=false;
	String mUrlMap;
    private ArrayList data=new ArrayList();

	private String msUrl;
 	private ProgressDialog mProgressDialog;

    /**
     * Created in onCreate, so it exists before any tap can reach getData2.
     */
    RequestQueue queue;
    /**
     * Stops from the latest response, keyed by sid: when an sid repeats within one response, only
     * its last entry is kept.
     */
    private HashMap<String,block> mMakers;
	/**
	 * Name of the tapped row; getData2 reads it for the query, and the response callback reads it
	 * for the title.
	 */
	private String mshi;
	private String ken;
	/**
	 * Position of the last tapped row in data.
	 */
	private int gid;

	/**
	 * Created with no looper argument while the activity is being constructed, so it is bound to
	 * the main thread; posting to it moves work from the network thread onto the UI.
	 */
	private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list1);
		mMakers=new HashMap<String, block>();

        TextView txt1=(TextView) this.findViewById(R.id.titleId);
        txt1.setBackgroundColor(Color.BLACK);
        txt1.setTextColor(Color.WHITE);
        queue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        // Required: a missing "shi" list makes the loop below throw.
        ArrayList<String> arShi = (ArrayList<String>)intent.getSerializableExtra("shi");
        
        
        for(int ii=0;ii<arShi.size();ii++)
        {
      	  HashMap item1 = new HashMap();
            item1.put("hoge", arShi.get(ii) ); 
            data.add(item1);
         
        }

        ken=intent.getStringExtra("ken");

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

                        // Shown before the request starts; each getData2 outcome below dismisses
                        // it, or it would stay on screen.
                        mProgressDialog = ProgressDialog.show(ListAddressKenActivity.this, "データ取得中", "しばらくお待ち下さい...");
                  	     gid=position;
                       	 HashMap item = (HashMap)data.get(gid);
                       	String shi= (String)item.get("hoge");
                       	// Kept in a field because getData2 takes no arguments and its response
                       	// callback builds the title from it later.
                       	mshi=shi;
                        getData2();

	              
                    }
                });
  	     
  	   listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	       // Item選択時のイベント処理
	       public void onItemSelected(AdapterView<?> listView, View view,
	                                  int position, long id) {
	    	   // Runs on key or trackball selection only, showing the row text as a toast.
	    	   String item = (String) ((HashMap) listView.getSelectedItem()).get("hoge");
	    	   Toast.makeText(ListAddressKenActivity.this, item, Toast.LENGTH_LONG).show();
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

 	    if (bSize)
 	    {
 	    	return;
 	    }
 	    int iWidth=findViewById(R.id.list1).getWidth();
 	    // Example: a 1200 px list becomes 1130 px tall at the same width.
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
	            HttpConnectionParams.setConnectionTimeout(params, 50000);
	            HttpConnectionParams.setSoTimeout(params, 50000);
	            HttpResponse response = null;

	            String strSJIS="";
	        	
				try {
					// A status of 400 or higher leaves strSJIS empty, and parsing an empty string
					// as a JSONArray throws JSONException.
					response = httpClient.execute(new HttpGet(msUrl));
					if (response.getStatusLine().getStatusCode() < 400) {
		            	 InputStream in = response.getEntity().getContent();
		            	 Reader reader = new InputStreamReader(in);
		            	 BufferedReader bufferedReader = new BufferedReader(reader);
		            	 StringBuilder stringBuilder = new StringBuilder();
		            	    
				           String stringReadLine = null;
				 
				           // 1行ずつテキストを読み込む
				           while((stringReadLine = bufferedReader.readLine()) != null) {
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
							Toast.makeText(ListAddressKenActivity.this,   "通信エラー", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
	            
	 
				JSONArray rootArray;
				try {
					rootArray = new JSONArray(strSJIS);

			    	// Cleared first so stops from an earlier tap never mix into this result.
			    	mMakers.clear();
			        for (int i = 0; i < rootArray.length(); i++) {
			            JSONObject jsonObject = rootArray.getJSONObject(i);
			            block add = new block();
			            // lat and lng arrive as strings; a non-numeric value throws
			            // NumberFormatException, which is caught with JSONException below and
			            // discards the whole list.
			            add.lat = Double.valueOf( jsonObject.getString("lat"));
			            add.lng = Double.valueOf(jsonObject.getString("lng"));
			            add.sid = jsonObject.getString("sid");
			            add.name = jsonObject.getString("name");
			            add.address = jsonObject.getString("address");

			            mMakers.put(add.sid,add);
			        }
					// The map is handed over through mHandler on the main thread, since this code
					// runs on the worker thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {


								// An empty array opens nothing and only closes the dialog.
								if (0 < mMakers.size()) {
									Intent intent = new Intent(ListAddressKenActivity.this, BusteiActivity.class);
									// The whole map goes to BusteiActivity as a single Serializable
									// extra.
									intent.putExtra("blocks", mMakers);
									intent.putExtra("mode", "address");
									intent.putExtra("title", ken+mshi);
									// Started for a result with request code 1.
									startActivityForResult(intent, 1);

								}
								// プログレスダイアログを消す
								mProgressDialog.dismiss();

							}catch (Exception ex)
							{

							}
						}
					});

				}catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}


	        }

 	
	    });        
	    thread.start();
	}
 	

    @Override
    public void run() {
        // プログレスダイアログを消す
        handler.sendEmptyMessage(0);


    }

    /**
     * Built on the constructing thread; every message it receives, whatever its what value,
     * dismisses the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
        }
    };


    public void  getData2()
    {
        // The empty strings remain only if encoding fails, and Java always supports UTF-8, so the
        // catches below do not run in practice.
        String sken="";
        String sshi="";
        try {
            sken= URLEncoder.encode(ken,"utf-8");

        } catch (UnsupportedEncodingException e) {
        }
        try {
            sshi= URLEncoder.encode(mshi,"utf-8");
        } catch (UnsupportedEncodingException e) {
        }


        // Only the first 500 results are asked for (start 0, len 500), so a 501st matching stop is
        // not fetched.
        int istart=0;
        int iLen=500;
        // ken and the tapped name are percent-encoded as UTF-8, so a space becomes "+" and
        // non-ASCII letters become %XX sequences.
        mUrlMap= String.format("http://busdata.example/Search/shitotyoBustei.php?ken=%s&shi=%s&start=%d&len=%d",sken,sshi,istart,iLen);
        final JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.GET, mUrlMap, (String) null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray rootArray) {
                        try {
                            // Cleared so a previous tap's stops never mix into this result.
                            mMakers.clear();
                            for (int i = 0; i < rootArray.length(); i++) {
                                JSONObject jsonObject = rootArray.getJSONObject(i);
                                block add = new block();
                                add.lat = Double.valueOf( jsonObject.getString("lat"));
                                add.lng = Double.valueOf(jsonObject.getString("lng"));
                                add.sid = jsonObject.getString("sid");
                                add.name = jsonObject.getString("name");
                                add.address = jsonObject.getString("address");
                                mMakers.put(add.sid,add);
                            }

                            // Already on the main thread here, so the post only defers the
                            // hand-off to a later message.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        if (0 < mMakers.size()) {
                                            Intent intent = new Intent(ListAddressKenActivity.this, BusteiActivity.class);
                                            intent.putExtra("blocks", mMakers);
                                            intent.putExtra("mode", "address");
                                            intent.putExtra("title", ken+mshi);
                                            startActivityForResult(intent, 1);

                                        }
                                        // プログレスダイアログを消す
                                        mProgressDialog.dismiss();

                                    }catch (Exception ex)
                                    {

                                    }
                                }
                            });
                        } catch (JSONException | NumberFormatException e) {
                            // A bad element discards the whole response and closes the dialog
                            // without opening anything.
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP errors only close the dialog; the user sees no message.
                        mProgressDialog.dismiss();
                    }
                });
        // 100000 ms timeout with 0 retries means one attempt that can wait up to 100 seconds, so
        // the backoff multiplier has no effect.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent asynchronously; getData2 returns at once, and the callbacks above run later.
        queue.add(jsObjRequest);
    }
}
