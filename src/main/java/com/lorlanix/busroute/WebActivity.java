/*
 * Shows a bus stop's detail page in a WebView and offers browser-like navigation from the options
 * menu. onCreate reads the stop id, optional from and to addresses and the coordinates from the
 * intent, then builds the page URL with the screen width in dp and loads it. Links to the two
 * listed addresses go to another app through ACTION_VIEW instead of loading in place. The menu can
 * also show the stored coordinates in degrees, minutes and seconds, and two helpers keep a string
 * array as one comma-joined entry in shared preferences.
 */
package com.lorlanix.busroute;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity {
	private WebView webView;
	/**
	 * Stop coordinates from the intent, 0 when an extra is missing; only Iti reads them.
	 */
	private float	mLat, mLng;
	/**
	 * Screen density factor, used to turn the pixel width into dp for the page URL.
	 */
	private float mDensity;
	private String	mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitle( "バス停の詳細");
		Intent intent	= getIntent();
		String sid		= intent.getStringExtra("sid");
		String saddr	= intent.getStringExtra("saddr");
		String daddr	= intent.getStringExtra("daddr");
		mName			= intent.getStringExtra("name");
		mLat			= intent.getFloatExtra("lat", 0);
		mLng			= intent.getFloatExtra("lng", 0);
		mDensity		= this.getResources().getDisplayMetrics().density;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				//リンクをタップして新しいurlに遷移しようとすると呼ばれる
				String url = request.getUrl().toString();
				// Matching links are opened with ACTION_VIEW only; returning true keeps the WebView
				// from loading them as well. Other links load in the WebView.
				if ( url.indexOf("tobus.jp") != -1 || url.indexOf("https://www.sanco.co.jp/krs/sp") != -1 ) {
					webView.stopLoading();
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					// Intent開始
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);                               //拡大縮小できるか
		settings.setBuiltInZoomControls(true); //ズームコントローラを有効化
		settings.setJavaScriptEnabled(true);                           //jsを有効化

		// 画面サイズ　
		// 横幅
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point	point	= new Point();
		display.getSize(point);
		// Width in density-independent pixels, sent as the width parameter; 1080 px at density 3.0
		// gives 360.
		int	iWidth = (int)((double)point.x / mDensity);   // ここ仕様見直し

		String mUrlMap;
		// The form with saddr and daddr is used only when saddr is present, and both values go
		// into the URL as given, without encoding.
		if ( saddr != null )
			mUrlMap = String.format("http://search-server.example/Search/busteiSyousai.php?id=%s&width=%d&saddr=%s&daddr=%s", sid, iWidth, saddr, daddr );
		else
			mUrlMap = String.format("http://search-server.example/Search/busteiSyousai.php?id=%s&width=%d", sid, iWidth);


		// mode=2 is appended to either form of the URL.
		mUrlMap += "&mode=2";

		webView.loadUrl(mUrlMap);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_web, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
			case R.id.street:
				return true;
			case R.id.latlng:
				Iti();
				return true;
			case R.id.back:            // 1つ戻る
				webView.goBack();
				return true;
			case R.id.forward:
				webView.goForward();
				return true;
			case R.id.refresh:
				webView.reload();
				return true;
			case android.R.id.home:
				// 左上のホームボタンを押した時の動作
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	/*--------------------------------------------------------
	 * 以下、オプションメニュー用メソッド
	 -------------------------------------------------------*/
	private void Iti(){

		// Splits each decimal degree value into whole degrees, minutes and seconds. For example,
		// 35.6812 gives 35 degrees, 40 minutes (0.6812×60 = 40.872) and about 52.32 seconds
		// (0.6812×3600 − 2400); float precision can shift the last digits.
		int lat_double = (int)mLat;
		int lat_minute = (int)((mLat - lat_double) * 60);
		double lat_second = (mLat - lat_double) * 60 * 60 - (lat_minute * 60);

		int lng_double = (int)mLng;
		int lng_minute = (int)((mLng - lng_double) * 60);
		double lng_second = (mLng - lng_double) * 3600 - (lng_minute * 60);

		String text = String.format("北緯%02d度%02d分%02.2f秒\n東経%d度%d分%.2f秒", lat_double, lat_minute, lat_second, lng_double, lng_minute, lng_second);

		AlertDialog.Builder  alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle("位置情報");
		alertDlg.setMessage(text);
		alertDlg.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDlg.setCancelable(true);
		AlertDialog alertDialog = alertDlg.create();
		alertDialog.show();
	}
	/**
	 * Joins the array with commas under key in the "Array" preferences file, so {"a","b"} becomes
	 * "a,b". sData needs at least one element because the last character is cut off. An element
	 * holding a comma comes back split in two from getArray.
	 */
	private void saveArray(String[] sData, String key){
		StringBuffer sf = new StringBuffer();
		//sDataの要素があるだけ繰り返す。
		for(String s : sData){
			//Splitで区切るためにカンマを末尾につける。
			sf.append(s + ",");
		}
		//末尾のカンマを削除。
		String tmp = sf.toString();
		tmp = tmp.substring(0, tmp.length() -1);
		//SharedPreferencesに保存。
		SharedPreferences pref = getSharedPreferences("Array", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, tmp);
		// commit writes synchronously and returns only after the save.
		editor.commit();
	}

	private String[] getArray(String key){
		SharedPreferences pref = getSharedPreferences("Array", MODE_PRIVATE);
		String tmp = pref.getString(key, "");
		// A missing or empty entry gives null rather than an empty array.
		if (tmp == null || tmp.length() == 0) return null;
		// split drops trailing empty strings, so empty last elements are lost.
		String[] sData = tmp.split(",");
		return sData;
	}
}
