/*
 * Lets the user search bus lines by place name and open the routes of a chosen line. Submitting
 * text in the SearchView sends a Volley request (getData2) whose JSON array of names refills
 * mMakers. An ACTION_SEARCH intent instead takes a background-thread path (run, then getData)
 * through the Apache HTTP client. Both paths end in setList, which builds the rows from mMakers
 * and signals the handler; on the main thread the handler either attaches the adapter or shows an
 * error toast when bErr is set. Tapping a row looks up the same position in mMakers, fetches that
 * line's routes (SearchRoute) and opens ListAddressActivity with their names.
 */
package com.lorlanix.busroute;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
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

public class SearchResultActivity extends FragmentActivity implements Runnable, LocationListener
{
	private SearchView              mSearch;
	private LinearLayout            mainLayout;
	private ListView                listView;
	private InputMethodManager      inputMethodManager;
	private ProgressDialog          mProgressDialog;
	/**
	 * Row maps for the list adapter, each holding a line name under the key "hoge"; setList
	 * replaces the list on every refresh.
	 */
	private ArrayList		data = new ArrayList();
    	private SimpleAdapter		adapter;
	/**
	 * Sent as the sort parameter of both search URLs and checked by getData and setList;
	 * "distance" makes them read the distance field and pick the item layout.
	 */
	private String			sort		= "name";
	/**
	 * Error flag written by the fetch thread and by getData2 and read by the handler on the main
	 * thread, where it chooses between the error toast and attaching the adapter.
	 */
	private boolean			bErr		= false;
	private Location        glocation;
	/**
	 * Line names in row order; a tapped row's position indexes this list, so it must stay in step
	 * with the rows setList built.
	 */
	private ArrayList<String> mMakers;
	RequestQueue queue;
	private String query;
	/**
	 * Name of the tapped line, passed on as the title of the next screen.
	 */
	String company;
	/**
	 * URL of the last Volley request; SearchRoute reads it from here, so it must be set before
	 * each call, including the retry.
	 */
	String mUrlMap;
	/**
	 * Carries the URL from getData to its worker thread.
	 */
	String msUrl;


	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);

		// コンテントview
		setContentView(R.layout.search_result_activity);
		mMakers = new ArrayList<String>();
		queue = Volley.newRequestQueue(this);
		TextView tv = (TextView)findViewById(R.id.titleId);
		tv.setBackgroundColor(Color.BLACK);
		tv.setTextColor(Color.WHITE);

		listView = (ListView)findViewById( R.id.listSearch );
		// リストの子をクリックすることで、選択された位置を取得

		listView.setOnItemClickListener(
				new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position is valid for mMakers because setList built one row per entry in
						// the same order. Uri.encode escapes a space as %20, so "a b" becomes
						// "a%20b".
						company = mMakers.get(position);
						mUrlMap	= String.format("http://search-server.example/Search/meisyoBusLine.php?meisyo=%s", Uri.encode(company));
						SearchRoute();
					}
				});

		/* 選択時の動作を決定 */
		listView.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener(){
					public void onItemSelected(
							AdapterView<?> parent,
							View view,
							int position,
							long id){
						ListView list = (ListView) parent;
						// The selected row is one of setList's maps, so the name is read back
						// under "hoge" and shown in a toast.
						String item = (String) ((HashMap) list.getSelectedItem()).get("hoge");
						Toast.makeText(
								SearchResultActivity.this,
								item, Toast.LENGTH_LONG
						).show();
					}

					public void onNothingSelected(
							AdapterView<?> parent
					) {
						// 選択なし
					}
				}
		);
		///////////////////////////////////////
		//  SearchViewの処理　
		//////////////////////////////////////
		mSearch = (SearchView) findViewById( R.id.searchView1 );

			/**
			 * SearchView機能の実装
			 */
			mSearch.setIconifiedByDefault(false);
			mSearch.requestFocus();

			/**
			 * SearchViewクリック時の処理
			 */
			mSearch.setOnSearchClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {


						}
					}
			);
			/* SearchViewクローズ時の処理 */
			mSearch.setOnCloseListener( new SearchView.OnCloseListener() {
									@Override
									public boolean onClose() {
										return false;
									}
								}
			);
			/**
			 * テキスト入力時の処理の実装
			 */
			mSearch.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
												@Override
												public boolean onQueryTextSubmit(String query) {
													// Stored in the field because getData2 reads the
													// query from there.
													SearchResultActivity.this.query  = query;
													getData2();
													// mainLayout and inputMethodManager are assigned
													// further down in onCreate, which is soon enough
													// because a submit can only arrive after onCreate
													// returns. Moving focus to the layout takes it off
													// the search field.
													inputMethodManager.hideSoftInputFromWindow( mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
													mainLayout.requestFocus();
													// Returning false leaves the SearchView's default
													// submit handling to run as well.
													return false;
												}

												@Override
												public boolean onQueryTextChange(String s) {
													return false;
												}
											}
			);

		mainLayout = (LinearLayout)findViewById( R.id.lay1 );
			/* 入力確定用やキーボードの制御用にインスタンスを生成 */
			inputMethodManager = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
		ImageButton ibtn = (ImageButton)findViewById( R.id.imgbtn5 );
		ibtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}


	/**
	 * 検索インテントを受け取り、検索スレッドを開始する
	 *
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only ACTION_SEARCH intents start a search; the query is stored before the thread starts
		// because run reads it from the field.
		if ( Intent.ACTION_SEARCH.equals( intent.getAction() ) ) {
			query = intent.getStringExtra(SearchManager.QUERY);
			/* スレッド開始 */
			new Thread(this).start();
		}
	}
	@Override
	public void run() {
		String s_enc	= "";
		try {
			// UTF-8 is a charset every Java platform must support, so the catch does not run in
			// practice. URLEncoder turns a space into +, so "a b" gives "a+b".
			s_enc = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		// Asks for the first 50 results (start 0, len 50) in the current sort order. getData
		// starts a further thread, so this one ends right after the call.
		getData(String.format("http://search-server.example/Search/meisyoBusRosen.php?meisyo=%s&start=%d&len=%d&sort=%s", s_enc, 0, 50, sort ));

	}
	/**
	 * Fetches the URL on a new thread and parses the JSON array there, then hands the names to the
	 * main thread. On failure it sets bErr and messages the handler instead.
	 */
	public void getData( String msUrl ) {
		this.msUrl	= msUrl;
		new Thread( new Runnable(){
			@Override
			public void run() {

				HttpClient httpClient	= new DefaultHttpClient();
				final HttpParams httpParams = httpClient.getParams();
				// Both the connection and each read give up after 10 seconds, which leads to the
				// IOException path below.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);

				// Cleared at the start so that an earlier failure does not block this result in
				// the handler.
				bErr	= false;
				String urlStr = SearchResultActivity.this.msUrl;
				HttpGet method = new HttpGet(urlStr);
				String result = "";
				HttpResponse response = null;
				try {
					response = httpClient.execute(method);
					// Any status below 400 is read as the body. At 400 or above, result stays
					// empty, JSONArray throws, and the list is left unchanged while the handler
					// shows the error.
					if ( response.getStatusLine().getStatusCode() < 400) {
						InputStream content = response.getEntity().getContent();
						InputStreamReader isr = new InputStreamReader(content);
						BufferedReader reader = new BufferedReader(isr);
						StringBuilder builder = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						result	= builder.toString();
						content.close();
					} else {
						bErr = true;

					}
				} catch (IOException e) {
					// バックグラウンドで実行されるので、エラー表示はハンドラ経由で行う
					bErr = true;
					handler.sendEmptyMessage(0);
					return ;
				}
// 解析
				try {
					// The names are gathered apart, so a failure part way through leaves
					// mMakers and the shown rows as they were, and setList is not called.
					final ArrayList<String> names = new ArrayList<String>();
					JSONArray	jarray = new JSONArray( result );

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject	jParent = jarray.getJSONObject(i);
						block		station = new block();

						// lat, lng and distance arrive as strings and are parsed here. A
						// non-numeric value throws NumberFormatException, which is caught below
						// like bad JSON. Only the name is kept.
						station.lat		= Double.valueOf( jParent.getString("lat") ).doubleValue();
						station.lng		= Double.valueOf( jParent.getString("lng") ).doubleValue();
						station.sid		= jParent.getString("sid");
						station.name	= jParent.getString("name");
						station.address	= jParent.getString("address");
						if ( sort.equals("distance") )
							station.distance	= Double.valueOf( jParent.getString("distance") ).doubleValue();
						names.add(station.name);
					}
					// mMakers and the rows are replaced on the main thread, where the list reads
					// them. The handler then attaches the new adapter.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMakers = names;
							setList();
						}
					});
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					bErr = true;
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 位置情報を得る
	 */
	public void Location() {
		// Requests updates from the best enabled provider that meets coarse accuracy and low
		// power. The minimum time and distance are zero, so every fix reaches glocation through
		// onLocationChanged.
		LocationManager locationManager = (LocationManager)
				getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String provider = locationManager.getBestProvider(criteria, true);

		locationManager.requestLocationUpdates(provider,
				0, 0, this);
	}

	/**
	 * 位置情報を得る
	 *
	 * @param location
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Only the latest fix is kept.
		glocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * バックグランドのスレッド処理が、完了した後のメインスレッドのアクション
	 */
	private Handler handler = new Handler() {
		// Messages carry no data and bErr alone decides the outcome, so bErr must be set before
		// each send.
		@Override
		public void handleMessage(Message msg) {

			if (bErr == true) {
				Toast.makeText(SearchResultActivity.this, "通信エラー", Toast.LENGTH_SHORT).show();
				return;
			}

			/* リストにアダプターを適用しGUIに適用 */
			try {
				// Attaching the adapter last built by setList replaces whatever the list showed
				// before.
				listView.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Must run on the main thread because it swaps data and adapter, which the list reads; its
	 * callers, runOnUiThread and the Volley listener, both meet this. It then asks the handler to
	 * attach the new adapter.
	 */
	void setList() {
		data.clear();
		// A new list is made so that the adapter built below gets its own rows, apart from the
		// list behind the adapter still attached.
		data = new ArrayList();

		HashMap hm;
		// Each row carries only the name under "hoge". The sort only changes the row layout chosen
		// below: item for "distance", item2 otherwise.
		if (!sort.equals("distance")) { //名前順
			for (int i = 0; i < mMakers.size(); i++) {
				hm = new HashMap();
				hm.put("hoge", mMakers.get(i));
				data.add(hm);
			}

		} else                            // 距離順
		{
			for (int i = 0; i < mMakers.size(); i++) {
				hm = new HashMap();
				hm.put("hoge", mMakers.get(i));
				data.add(hm);
			}
		}

// アダプタをセット
		if (!sort.equals("distance"))
			adapter = new SimpleAdapter(this, data, R.layout.item2,
					new String[]{"hoge", "piyo", "distance"},
					new int[]{R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId});
		else {
			adapter = new SimpleAdapter(this, data, R.layout.item,
					new String[]{"hoge", "piyo", "distance"},
					new int[]{R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId});
		}
		// Goes through the handler even though this already runs on the main thread, so the
		// adapter is attached on a later loop pass, after bErr is checked.
		handler.sendEmptyMessage(0);
	}

	/*--------------------------------------------------------
     * 以下、localSearch用メソッド
     -------------------------------------------------------*/
	public void getData2(){
		String s_enc	= "";
		try {
			s_enc = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		// Builds the same search URL as run, but fetches it through the Volley queue, which
		// delivers the reply on the main thread.
		mUrlMap	= String.format("http://search-server.example/Search/meisyoBusRosen.php?meisyo=%s&start=%d&len=%d&sort=%s", s_enc, 0, 50, sort);

		Response.Listener<JSONArray> Listener = new Response.Listener<JSONArray>(){
			@Override
			public void onResponse(JSONArray json) {
				try {
					// Cleared before refilling. A parse error part way through leaves only the
					// names read so far, and setList is not called.
					mMakers.clear();
					for (int i = 0; i < json.length(); i++) {
						JSONObject jParent = json.getJSONObject(i);
						block		station = new block();
						station.name	= jParent.getString("name");

						mMakers.add(station.name);
					}
					// A success clears the error left by an earlier failed thread fetch.
					bErr = false;
					setList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JsonArrayRequest jsReq = new JsonArrayRequest(Request.Method.GET, mUrlMap, (String) null, Listener, errorListener);
		// 100-second timeout with a maximum of zero retries.
		jsReq.setRetryPolicy(new DefaultRetryPolicy(
				100000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsReq);
	}
	/**
	 * Route names from the last SearchRoute reply, passed on as the "blocks" extra.
	 */
	ArrayList<String> aRoute = null;
	/**
	 * Fetches mUrlMap, which onItemClick sets, and opens ListAddressActivity with the returned
	 * names under request code 1. The request timeout comes from the timeout field.
	 */
	public void SearchRoute(){
		Response.Listener<JSONArray> Listener = new Response.Listener<JSONArray>(){
			@Override
			public void onResponse(JSONArray json) {
				try {
					aRoute = new ArrayList<String>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = (JSONObject)json.get(i);
						String name = obj.getString("name");
						aRoute.add(name);
					}
					Intent intent = new Intent(SearchResultActivity.this, ListAddressActivity.class);
					intent.putExtra("blocks", aRoute);
					intent.putExtra("mode", "address");
					intent.putExtra("title", company );		// タイトルバーのタイトル名
					startActivityForResult(intent, 1);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Matches only when toString is just the class name, which Throwable gives for a
				// TimeoutError without a message; any other error shows nothing.
				if ( error.toString().equals("com.android.volley.TimeoutError") ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
					builder.setTitle("タイムアウト");
					builder.setMessage("再度検索しますか？");
					builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry waits 20 seconds instead of the starting 10 and reuses
							// mUrlMap, so the same line is requested again. The raised value also
							// stays for later taps.
							timeout	= 20000;
							SearchRoute();
						}
					});
					builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		};
		JsonArrayRequest jsReq = new JsonArrayRequest(Request.Method.GET, mUrlMap, (String) null, Listener, errorListener);
		jsReq.setRetryPolicy(new DefaultRetryPolicy(
				timeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsReq);
	}
	/**
	 * Request timeout in milliseconds for SearchRoute; it starts at 10000.
	 */
	int timeout	= 10000;

}
