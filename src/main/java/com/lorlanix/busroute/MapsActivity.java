/*
 * Shows a map on which the user can look up places, find bus routes near the camera centre, draw
 * chosen routes as coloured lines and place bus-stop markers, all fetched as JSON through one
 * Volley queue. Camera centre and zoom are saved to default shared preferences on every camera
 * move and restored on start and resume. Route loading is chained: onActivityResult reads a
 * company and route from preferences, getRoute draws the line and widens its bounding box into
 * mro, then BusteiRosenHyouji builds the stop URL and getBustei places markers and fits the camera
 * to that box. Place search runs a geocoder request, then a local search, filling one adapter and
 * mArrayList in step so that a tapped row maps to its coordinates. The shared mUrlMap field is
 * read when each request is built, so every caller sets it just before calling.
 */
package com.lorlanix.busroute;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnMapReadyCallback delivers the map to onMapReady; the LocationListener callbacks receive the
 * updates requested in StartLocation, and all four are empty.
 */
public class MapsActivity extends AppCompatActivity implements LocationListener,
        OnMapReadyCallback {

    /**
     * Null until onMapReady runs; setUpMapIfNeeded requests the map only while this is still null.
     */
    private GoogleMap mMap;
    private float mLat;
    private float mLng;
    private float mZoom;
    private SharedPreferences mSp;
    /**
     * Shared by SearchRoute, getRoute and getBustei, which read it when they build their request,
     * so each caller sets it immediately before calling.
     */
    private String mUrlMap = "";
    private boolean bLoader = false;
    /**
     * Coordinates of the search results, kept index-aligned with the rows of mAdapter so that
     * onItemClick can use one position for both.
     */
    private ArrayList<LatLng> mArrayList;
    private Handler mHandler;
    private SearchView mSearch;
    /**
     * The single marker for the tapped search result; it is replaced on each tap.
     */
    private Marker mMarker2;
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    private Handler mHandler2 = new Handler();
    private float mDensity;

    /**
     * Maps a stop id (sid) to its block data, including the marker id in mid that
     * onInfoWindowClick matches against.
     */
    private HashMap<String, block> mMakers;
    /**
     * Maps a stop id to its marker on the map; both getBustei and setKeyWord fill it, and
     * DeleteMakers empties it.
     */
    private HashMap<String, Marker> mShowMakers;
    /**
     * Chooses in onQueryTextSubmit between place search (false) and stop-name search (true);
     * opening the search resets it to false.
     */
    private boolean bSearchKeyword = false;
    /**
     * Routes already loaded. onActivityResult checks here before fetching a route, and the list's
     * size decides whether the stop-list and route-list menu items show.
     */
    private ArrayList<routes> mArrayRoutes;
    /**
     * The route being shown. getRoute writes the widened bounding box into it, and getBustei fits
     * the camera to that box.
     */
    private routes mro;
    RequestQueue queue;
    /**
     * Last nearby-route result from SearchRoute. It stays null until one succeeds, which hides the
     * menu item that reopens the list.
     */
    private ArrayList<routes> aRoute = null;
    /**
     * latitude and longitude hold the last known device position from fusedLocation. They are the
     * origin for stop distances and for the keyword search, and both stay 0 until a fix arrives.
     */
    private double latitude;
    private double longitude;
    private ProgressDialog mProgressDialog;
    /**
     * Index into colors for the next route line. getRoute advances it once per response and wraps
     * it at 8, the array's length.
     */
    private int colorCnt = 0;
    String searchWord;
    /**
     * Eight line colours cycled through by colorCnt; onActivityResult also stores the current one
     * on the route as a decimal string.
     */
    private int colors[] = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA,
            Color.parseColor("#ffa500"), Color.parseColor("#800080"), Color.parseColor("#a52a2a")};
    private String company;
    private String route;
    private LocationManager mLocationManager;
    /**
     * Request code that onRequestPermissionsResult matches for the requests made by
     * requestLocationPermission.
     */
    private final int REQUEST_PERMISSION = 10;
    /**
     * Socket timeout in milliseconds, used only by SearchRoute. The timeout retry raises it to
     * 30000, and it stays there for later searches.
     */
    private int timeout = 10000;

    /**
     * Stop markers placed by getBustei, which DeleteMarker removes; markers added by setKeyWord
     * never go in here.
     */
    private ArrayList<Marker> markers;
    /**
     * Every route line drawn by getRoute, so that DeletePolyline can remove them all.
     */
    private ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    private double south;
    private double north;
    private double east;
    private double west;
    /**
     * Camera target from the last camera change. The nearby-route search reads it, so a camera
     * move must have set it before that menu item is used.
     */
    private LatLng point;
    /**
     * Search radius sent as hani. Each camera change recomputes it, the route-search menu item
     * fixes it to 500, and the timeout retry reads it again.
     */
    double lkyori;
    private String sid;

    /**
     * Registered while the activity is being constructed, which registerForActivityResult needs
     * because registration must happen before the activity starts. On a grant it fetches the last
     * known location.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    fusedLocation();
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Last search URL built by setSearchWord or setSearchWord2.
     */
    private String mUrl = "";
    /**
     * Stop id whose info window getBustei opens after the stops are loaded; it is cleared once
     * matched, so the window opens only once.
     */
    private String mSid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Screen density, used to turn the fixed sizes (38, 48, 73, 20/3) from dp into pixels.
        mDensity = getResources().getDisplayMetrics().density;

        // Holds the saved camera position and the company and route that are handed between
        // screens.
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mMakers = new HashMap<String, block>();
        mShowMakers = new HashMap<String, Marker>();
        mArrayRoutes = new ArrayList<routes>();
        // Volley
        queue = Volley.newRequestQueue(this);

        // Reads the saved camera position and asks for the map; the map arrives later, in
        // onMapReady.
        setUpMapIfNeeded();

        final AdView ad = (AdView) findViewById(R.id.adView);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }
        });

        ad.loadAd(new AdRequest.Builder().build());

        mListView = (ListView) findViewById(R.id.listView1);
        // Tapping a result drops a marker there and centres the map on it, then DeleteMakers
        // removes every stop marker.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloseSearch();
                String str = (String) mListView.getItemAtPosition(position);
                // The row position doubles as the index into mArrayList, which has as many entries
                // as the adapter because the two are filled together.
                LatLng ll = mArrayList.get(position);

                if (mMarker2 != null) {
                    mMarker2.remove();
                }

                MarkerOptions options = new MarkerOptions();
                options.position(ll);
                options.title(str);
                mMarker2 = mMap.addMarker(options);

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(ll);
                mMap.moveCamera(cameraUpdate);

                DeleteMakers();
            }
        });

        mSearch = (SearchView) findViewById(R.id.searchView1);

        // Opening the search widens the view to the width of fLay3 at 38 dp tall (114 px at
        // density 3) and switches back to place search.
        mSearch.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View l = findViewById(R.id.fLay3);
                int width = l.getWidth();

                FrameLayout.LayoutParams lprm = new FrameLayout.LayoutParams(width, (int) (38 * mDensity));
                mSearch.setLayoutParams(lprm);
                mSearch.setBackgroundColor(Color.WHITE);
                mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                bSearchKeyword = false;
                mSearch.setQueryHint("地図検索");
            }
        });

        mSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                CloseSearch();
                // Returning false lets the SearchView still do its default close handling after
                // CloseSearch.
                return false;
            }
        });

        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!bSearchKeyword) {
                    setSearchWord(query);
                } else {
                    setKeyWord(query);
                }

                // Returning false lets the SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Starts with an empty adapter; setSearchWord swaps in a new one for each search.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        // Created on the main thread, so the runnables that the response handlers post to it run
        // there.
        mHandler = new Handler();
        mArrayList = new ArrayList<LatLng>();

        // Without fine location, the launcher asks for it and fetches the location once it is
        // granted; otherwise the location is read at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            fusedLocation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden until SearchRoute has stored a result in aRoute.
        MenuItem item = menu.findItem(R.id.searchrouteold);

        if (aRoute == null) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

        // The stop-list and route-list items appear only once at least one route is in
        // mArrayRoutes.
        if (mArrayRoutes.size() == 0) {
            menu.findItem(R.id.busteilist).setVisible(false);
            menu.findItem(R.id.rosenlist).setVisible(false);
        } else {
            menu.findItem(R.id.busteilist).setVisible(true);
            menu.findItem(R.id.rosenlist).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.company) {
            // Opens SearchResultActivity with request code 1. onActivityResult ignores the code
            // and acts on the result code and extras.
            Intent intent = new Intent(MapsActivity.this, SearchResultActivity.class);
            startActivityForResult(intent, 1);
            return true;
        }
        if (id == R.id.searchroute) {
            // Builds a nearby search for up to 300 routes, sorted by distance around the camera
            // target, with a radius of 500 that replaces the value computed on camera change.
            lkyori = 500;
            mUrlMap = String.format("http://busroute.example/Search/mapBusRoute.php?start=%d&len=%d&sort=%s&lat=%f&lng=%f&hani=%d",
                    0, 300, "distance", point.latitude, point.longitude, (int) lkyori);
            SearchRoute();

            return true;
        } else if (id == R.id.searchrouteold && aRoute != null) {
            Intent intent = new Intent(MapsActivity.this, ListActivity.class);

            intent.putExtra("blocks", aRoute);
            intent.putExtra("mode", "address");
            intent.putExtra("title", "近くの路線リスト");

            startActivityForResult(intent, 1);
            return true;
        } else if (id == R.id.delrosen) {
            // Clears the route lines and getBustei's stop markers; mArrayRoutes is left as it is,
            // so the list menu items stay visible.
            DeletePolyline();
            DeleteMarker();
            return true;
        } else if (id == R.id.busteilist) {
            Intent intent = new Intent(MapsActivity.this, BusteiActivity.class);

            // Passes the whole stop map as a Serializable extra.
            intent.putExtra("blocks", mMakers);
            intent.putExtra("mode", "locate");
            intent.putExtra("title", "バス停リスト");

            startActivityForResult(intent, 1);
            return true;
        } else if (id == R.id.rosenlist) {
            Intent intent = new Intent(MapsActivity.this, RosenActivity.class);

            intent.putExtra("blocks", mArrayRoutes);
            intent.putExtra("mode", "locate");
            intent.putExtra("title", "路線リスト");

            startActivityForResult(intent, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved camera values; the map itself is requested again only if it has not
        // arrived yet.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // A saved latitude of exactly 0 counts as nothing saved, so a fixed default position at
        // zoom 16 is used instead.
        if (mSp.getFloat("Lat", 0) == 0) {
            mLat = 35.681970f;
            mLng = 139.763490f;
            mZoom = 16;
        } else {
            mLat = mSp.getFloat("Lat", 0);
            mLng = mSp.getFloat("Lng", 0);
            mZoom = mSp.getFloat("Zoom", 16);
        }

        // Any zoom below 16 is raised to 16, so a zoomed-out camera is never restored.
        if (mZoom < 16) {
            mZoom = 16;
        }

        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map));
            // The map is delivered asynchronously to onMapReady, and nothing may touch mMap before
            // then.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;

        if (mMap != null) {
            setUpMap();

            // Map taps record the tapped point in mLat and mLng and collapse the search.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    mLat = (float) point.latitude;
                    mLng = (float) point.longitude;
                    CloseSearch();
                }
            });

            // Each camera move saves the new centre and zoom and recomputes lkyori.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition position) {
                    // Three separate synchronous commits run on every camera move.
                    mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
                    mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
                    mSp.edit().putFloat("Zoom", (float) position.zoom).commit();

                    point = position.target;

                    // Worked example: zoom 16 gives 530/3 = 176.7. A display 1920 px tall gives
                    // 1920/100 = 19 by integer division, 176.7 × 19 = 3356.7, and halving that
                    // gives 1678.3.
                    double f = (530.0f / (position.zoom - 13));

                    int v2 = ((WindowManager) getSystemService(WINDOW_SERVICE))
                            .getDefaultDisplay().getHeight();

                    lkyori = f * (v2 / 100);
                    lkyori = lkyori / 2;
                }
            });

            // Info-window taps are matched to stops by marker id. Only a stop opens WebActivity,
            // passing its id, position and name.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    String id = marker.getId();
                    String sid = "";
                    block blk = null;

                    // A linear scan is used because mMakers is keyed by stop id rather than by
                    // marker id.
                    for (Iterator<String> it = mMakers.keySet().iterator(); it.hasNext(); ) {
                        String key = it.next();
                        block candidate = mMakers.get(key);
                        if (id.compareTo(candidate.mid) == 0) {
                            sid = key;
                            blk = candidate;
                            System.out.println(key + " = " + mMakers.get(key));
                            break;
                        }
                    }

                    // バス停以外のマーカー
                    if (blk == null) {
                        return;
                    }

                    Intent intent = new Intent(MapsActivity.this, WebActivity.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("lat", (float) blk.lat);
                    intent.putExtra("lng", (float) blk.lng);
                    intent.putExtra("name", blk.name);

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Moves the camera to the saved position with an animation and turns on the my-location layer
     * when either location permission is granted; the my-location button has no effect until that
     * layer is on.
     */
    private void setUpMap() {

        UiSettings uiSettings = mMap.getUiSettings();

        uiSettings.setMyLocationButtonEnabled(true);

        // 保存した位置に移動する
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(mLat, mLng)).zoom((mZoom)).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled throws SecurityException without a location permission, so the
            // method returns before calling it.
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Collapses the search to a 38 dp square with a translucent white background and hides the
     * results list.
     */
    private void CloseSearch() {
        mSearch.onActionViewCollapsed();
        mSearch.clearFocus();
        FrameLayout.LayoutParams lprm = new FrameLayout.LayoutParams((int) (38 * mDensity), (int) (38 * mDensity));
        mSearch.setLayoutParams(lprm);
        mSearch.setBackgroundColor(0xb4ffffff);
        // INVISIBLE rather than GONE, so the list keeps its layout space.
        mListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a place search: it geocodes the text, then setSearchWord2 runs a local search near
     * the camera centre and appends its results to the same list.
     */
    private void setSearchWord(String word) {
        String url = "";
        // Kept in a field because the response callbacks run later and hand it on to
        // setSearchWord2.
        searchWord = word;

        try {
            // UTF-8 is a charset every Java platform must support, so this encoding does not fail
            // in practice.
            url = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException error) {

        }


        mUrl = "https://map.yahooapis.jp/geocode/V1/geoCoder?" +
                "output=json&appid=YOUR_YAHOO_APP_ID&query=" +
                url;

        // A fresh adapter is built per search and shown at once, so the rows always match
        // mArrayList, which is emptied with it.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mArrayList.clear();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                mUrl, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String placeName;
                    // Each Feature carries a Name and a Geometry.Coordinates string in "lng,lat"
                    // order, so "10.5,20.25" yields longitude 10.5 and latitude 20.25.
                    JSONArray feature = response.getJSONArray("Feature");

                    for (int i = 0; i < feature.length(); i++) {
                        JSONObject coord = feature.getJSONObject(i);
                        placeName = coord.getString("Name");
                        JSONObject jo = coord.getJSONObject("Geometry");

                        String coordinates = jo.getString("Coordinates");

                        String[] arrays = coordinates.split(",", 0);

                        String lng = arrays[0];
                        String lat = arrays[1];

                        mAdapter.add(placeName);
                        // Parsed as float, so each coordinate keeps about seven significant digits
                        // before it is widened to double.
                        mArrayList.add(new LatLng(Float.parseFloat(lat), Float.parseFloat(lng)));
                    }
                    // The list is shown and the local search chained only after the geocoder rows
                    // are in, so local results come after them in the list.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setVisibility(View.VISIBLE);
                            mListView.setAdapter(mAdapter);

                            setSearchWord2(searchWord);
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The local search still runs when the geocoder fails.
                setSearchWord2(searchWord);
            }
        });

        // A 10-second timeout with zero retries sends a timed-out request straight to the error
        // listener.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,//10秒でタイムアウト
                0,
                1.0f));

        queue.add(req);
    }

    /**
     * Runs a local search centred on the current camera target. Its results are appended to the
     * mAdapter and mArrayList left by setSearchWord rather than replacing them, so the two stay
     * aligned.
     */
    private void setSearchWord2(String word) {
        String url = "";
        try {
            url = URLEncoder.encode(word, "UTF-8");

        } catch (UnsupportedEncodingException error) {

        }


        // mMap must be ready here, since the camera target sets the search centre.
        CameraPosition cameraPosition = mMap.getCameraPosition();

        mUrl = String.format("https://map.yahooapis.jp/search/local/V1/localSearch?" +
                        "output=json&gc=0306006&lat=%f&lon=%f&dist=10&appid=" +
                        "YOUR_YAHOO_APP_ID&query=%s",
                cameraPosition.target.latitude, cameraPosition.target.longitude, url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                mUrl, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String placeName;
                    JSONArray feature = response.getJSONArray("Feature");

                    for (int i = 0; i < feature.length(); i++) {
                        JSONObject coord = feature.getJSONObject(i);
                        placeName = coord.getString("Name");
                        JSONObject jo = coord.getJSONObject("Geometry");

                        String coordinates = jo.getString("Coordinates");

                        String[] arrays = coordinates.split(",", 0);

                        String lng = arrays[0];
                        String lat = arrays[1];

                        mAdapter.add(placeName);
                        mArrayList.add(new LatLng(Float.parseFloat(lat), Float.parseFloat(lng)));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setVisibility(View.VISIBLE);
                            mListView.setAdapter(mAdapter);
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the list keeps only the geocoder rows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,//10秒でタイムアウト
                0,
                1.0f));

        queue.add(req);
    }

    private int GetIconID() {
        return R.drawable.bus;
    }

    // caluculate distance
    private static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        // Uses the spherical law of cosines: the central angle in degrees, times 60, gives
        // nautical miles, and times 1.1515 gives statute miles. Example: two points one degree of
        // latitude apart give 69.09 miles, so 'K' returns 111.19 km and 'N' about 60.0; any other
        // unit returns miles.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    // this function converts decimal degrees to radians
    public static double deg2rad(double deg) {
        return (deg * (Math.PI / 180.0));
    }

    // this function converts radians to decimal degrees
    private static double rad2deg(double rad) {
        return (rad * (180.0 / Math.PI));
    }

    /**
     * Searches for routes near the camera using the mUrlMap built by the caller, shows a progress
     * dialog, and opens ListActivity with the results. The dialog is dismissed on success, on a
     * parse failure and on a network error.
     */
    public void SearchRoute() {
        mProgressDialog = ProgressDialog.show(MapsActivity.this, "検索中", "しばらくお待ち下さい...");
        // web access
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,
                mUrlMap, (String) null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    String companyName, routeName;
                    String lastRouteKey = "";

                    // A fresh list is built each time, so the reopen menu item always shows the
                    // latest result.
                    aRoute = new ArrayList<routes>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject page = (JSONObject) response.get(i);

                        String lid = page.getString("lid");
                        companyName = page.getString("name");
                        routeName = page.getString("route");
                        // Only consecutive rows with the same company:route key collapse, so the
                        // server's distance order decides the merging; a key that returns after a
                        // different one is added again. Each kept route holds only its first row's
                        // lid.
                        String routeKey = String.format("%s:%s", companyName, routeName);
                        routes bus = new routes();

                        //	重複確認
                        if (!routeKey.equals(lastRouteKey)) {
                            bus.naCompany = companyName;
                            bus.naRoute = routeName;
                            bus.lids = new ArrayList<String>();

                            String lines = page.getString("lines");

                            if (lines != null) {
                                bus.lids.add(lid);
                                aRoute.add(bus);
                                lastRouteKey = routeKey;
                            }
                        }
                    }

                    Intent intent = new Intent(MapsActivity.this, ListActivity.class);

                    intent.putExtra("blocks", aRoute);
                    intent.putExtra("mode", "address");
                    intent.putExtra("title", "近くの路線リスト");

                    startActivityForResult(intent, 1);
                    mProgressDialog.dismiss();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();

                String err = error.toString();

                // Only a timeout whose toString is the bare class name opens the retry dialog; any
                // other error just closes the progress dialog.
                if (err.equals("com.android.volley.TimeoutError")) {
                    final AlertDialog.Builder alertDlg = new AlertDialog.Builder(MapsActivity.this);
                    alertDlg.setTitle("タイムアウト");
                    alertDlg.setMessage( "再度検索しますか？");
                    alertDlg.setPositiveButton(
                            "はい",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The retry rebuilds the URL from the current point and
                                    // lkyori, which camera moves may have changed since, and gives
                                    // the next request 30 seconds.
                                    mUrlMap = String.format("http://busroute.example/Search/mapBusRoute.php?start=%d&len=%d&sort=%s&lat=%f&lng=%f&hani=%d",
                                            0, 300, "distance", point.latitude, point.longitude, (int) lkyori);
                                    timeout = 30000;
                                    SearchRoute();
                                }
                            }
                    );
                    alertDlg.setNegativeButton(
                            "いいえ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );

                    // 表示
                    alertDlg.show();
                }
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                1.0f));

        queue.add(req);
    }

    /**
     * Fetches the lines of the route in mUrlMap, draws one polyline per returned row in the
     * current colour, then loads that route's stops. It needs mro to be set, which
     * onActivityResult does before calling.
     */
    public void getRoute() {
        // web access
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,
                mUrlMap, (String) null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject page = (JSONObject) response.get(i);

                        String lid = page.getString("lid");

                        routes bus = new routes();
                        bus.naCompany = page.getString("name");
                        bus.naRoute = page.getString("route");
                        JSONArray aArray = page.getJSONArray("lines");	// lines

                        PolylineOptions options = new PolylineOptions();
                        // The box is read from each row, so when several rows arrive, mro keeps
                        // the last one.
                        mro.south = page.getDouble("south");
                        mro.north = page.getDouble("north");
                        mro.west = page.getDouble("west");
                        mro.east = page.getDouble("east");
                        // Each side of the box grows by a tenth of its span, so a box from 139.0
                        // to 140.0 becomes 138.9 to 140.1. The same applies to south and north.
                        mro.west = mro.west - (mro.east - mro.west) / 10;
                        // The east and north steps reread the original west and south values,
                        // because mro.west and mro.south were already widened above.
                        mro.east = mro.east + (mro.east - page.getDouble("west")) / 10;
                        mro.south = mro.south - (mro.north - mro.south) / 10;
                        mro.north = mro.north + (mro.north - page.getDouble("south")) / 10;

                        for (int j = 0; j < aArray.length(); j++) {
                            JSONObject opo = (JSONObject) aArray.get(j);
                            double tp = opo.getDouble("lat");
                            double tp2 = opo.getDouble("lng");

                            options.add(new LatLng(tp, tp2));
                        }
                        Polyline line = mMap.addPolyline(options);
                        polylines.add(line);

                        // All rows of one response get the same colour, since colorCnt moves only
                        // after the loop.
                        line.setColor(colors[colorCnt]);
                        // A width of 20/3 dp, which is 20 px at density 3.
                        line.setWidth(20 * mDensity / 3);
                    }

                    colorCnt++;
                    if (colorCnt >= 8) {
                        colorCnt = 0;
                    }

                    // Stop loading starts only after the lines are drawn, and it uses the company
                    // and route fields.
                    BusteiRosenHyouji();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String err = error.toString();

                if (err.equals("com.android.volley.TimeoutError")) {
                    final AlertDialog.Builder alertDlg = new AlertDialog.Builder(MapsActivity.this);
                    alertDlg.setTitle("タイムアウト");
                    alertDlg.setMessage( "再度検索");
                    alertDlg.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );

                    // 表示
                    alertDlg.show();
                }
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                1.0f));

        queue.add(req);
    }

    /**
     * Replaces the stops: it first removes getBustei's earlier markers, then places a bus icon for
     * each returned stop, records each one in mMakers and mShowMakers, and fits the camera to
     * mro's widened box.
     */
    public void getBustei() {
        DeleteMarker();
        // web access
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,
                mUrlMap, (String) null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    markers = new ArrayList<Marker>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jo = response.getJSONObject(i);
                        String sid = jo.getString("sid");

                        block blk = new block();
                        blk.sid = sid;
                        blk.name = jo.getString("name");
                        blk.lat = Double.valueOf(jo.getString("lat"));
                        blk.lng = Double.valueOf(jo.getString("lng"));
                        // distance with unit 'K' returns kilometres, multiplied here by 1000 to metres.
                        blk.distance = distance(latitude, longitude, blk.lat, blk.lng, 'K') * 1000;
                        blk.address = jo.getString("address");

                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(blk.lat, blk.lng));
                        options.title(blk.name);

                        // 画像生成
                        Bitmap bmp = BitmapFactory.decodeResource(
                                MapsActivity.this.getResources(), R.drawable.bus);

                        // Icon scale: density 3 gives 1.6, so the 48×73 base becomes 76×116 px
                        // after truncation.
                        float density = mDensity * 1.6f / 3;

                        int width = (int) (48 * density);
                        int height = (int) (73 * density);

                        // Resize
                        Bitmap rSBmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                        options.icon(BitmapDescriptorFactory.fromBitmap(rSBmp));

                        Marker marker = mMap.addMarker(options);

                        // Opens the info window of the stop chosen in the stop list; clearing mSid
                        // stops later reloads from opening it again.
                        if (mSid.equals(blk.sid)) {
                            marker.showInfoWindow();
                            mSid = "";
                        }
                        // The marker id is stored so that onInfoWindowClick can map a tapped
                        // window back to this stop.
                        blk.mid = marker.getId();

                        mMakers.put(sid, blk);
                        mShowMakers.put(sid, marker);
                        markers.add(marker);
                    }

                    LatLngBounds bounds = new LatLngBounds(new LatLng(mro.south, mro.west), new LatLng(mro.north, mro.east));
                    // Padding 0 fits the box exactly, with getRoute's 10% widening supplying the
                    // margin. This bounds overload needs the map to have been laid out already.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                } catch (JSONException | NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String err = error.toString();

                if (err.equals("com.android.volley.TimeoutError")) {
                    final AlertDialog.Builder alertDlg = new AlertDialog.Builder(MapsActivity.this);
                    alertDlg.setTitle("タイムアウト");
                    alertDlg.setMessage( "再度検索");
                    alertDlg.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );

                    // 表示
                    alertDlg.show();
                }
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                1.0f));

        queue.add(req);
    }

    /**
     * Requests coarse, low-power updates from the best enabled provider with no minimum time or
     * distance; the updates go to onLocationChanged.
     */
    void StartLocation() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // バッテリー消費	Criteria.Power_Low
        // 精度	Criteria.Accuracy_Courese or Criteria.Accuracy_Fine
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // バッテリー消費量
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        String provider = mLocationManager.getBestProvider(criteria, true);

        // 最小時間
        long mtime = 0;
        // 最小距離
        float mdistance = 0;

        mLocationManager.requestLocationUpdates(provider, mtime, mdistance, this);
    }


    /**
     * The two branches are independent and keyed on the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A stop chosen in the stop list (RESULT_OK with "return String") opens its info window
        // once getBustei has loaded the stops again.
        if (resultCode == RESULT_OK && intent != null && intent.hasExtra("list")) {
            mSid = intent.getStringExtra("return String");
            BusteiRosenHyouji();
        }
        // Any result other than RESULT_OK, such as RESULT_CANCELED from backing out, loads the
        // company and route stored in preferences.
        if (resultCode != RESULT_OK) {
            company = mSp.getString("company", "");
            route = mSp.getString("route", "");
            // The URL is set before the emptiness check. getRoute uses it, while the
            // existing-route branch replaces it in BusteiRosenHyouji.
            mUrlMap = String.format("http://busroute.example/Search/busRoute.php?company=%s&route=%s", Uri.encode(company), Uri.encode(route));
            // 会社名、路線名からバスルート取得
            if (company.length() > 0 && route.length() > 0) {
                // プリファレンス (public)
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                //	クリア
                prefs.edit().putString("company", "").commit();
                // Clearing both keys makes each stored pair load only once; a later non-OK result
                // with nothing stored does nothing.
                prefs.edit().putString("route", "").commit();

                mro = new routes();
                mro.naRoute = route;
                mro.naCompany = company;
                // The colour is stored as a decimal int string; Color.RED, for example, becomes
                // "-65536".
                String cc = String.format("%d", colors[colorCnt]);
                mro.color = cc;

                // 既に存在するか
                int cnt = mArrayRoutes.indexOf(mro);
                // indexOf relies on the equals of routes. A found entry is reused with its own
                // stored box and colour, and only its stops are reloaded, without redrawing its
                // line.
                if (cnt == -1) {
                    // 無い
                    mArrayRoutes.add(mro);
                    getRoute();
                } else {
                    // 有る
                    mro = mArrayRoutes.get(cnt);

                    BusteiRosenHyouji();
                }
            }
        }
    }

    /**
     * Searches stops by name around the device position, up to 100 sorted by distance. Each stop
     * becomes a marker and goes into mMakers and mShowMakers but not into markers, so DeleteMakers
     * removes them and DeleteMarker does not. No retry policy is set, so Volley's default applies.
     */
    void setKeyWord(final String key) {
        String minna = "http://busroute.example/Search/meisyoBusteiAndroid.php?meisyo=%s&start=%d&len=%d&sort=%s&lat=%f&lng=%f";
        String st = String.format(minna, Uri.encode(key), 0, 100, "distance", latitude, longitude);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                st, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONArray feature = response.getJSONArray("list");

                    for (int i = 0; i < feature.length(); i++) {
                        block blk = new block();
                        JSONObject coord = feature.getJSONObject(i);
                        // onInfoWindowClick takes the stop id from the map key, so blk.sid is left
                        // unset here.
                        String sid = coord.getString("sid"); // JSON
                        blk.name = coord.getString("name");
                        blk.lat = Double.valueOf(coord.getString("lat"));
                        blk.lng = Double.valueOf(coord.getString("lng"));
                        blk.distance = distance(latitude, longitude, blk.lat, blk.lng, 'K') * 1000;
                        blk.address = coord.getString("address");

                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(blk.lat, blk.lng));
                        options.title(blk.name);

                        // 画像生成
                        Bitmap bmp = BitmapFactory.decodeResource(
                                MapsActivity.this.getResources(), R.drawable.bus);

                        float density = mDensity * 1.6f / 3;

                        int width = (int) (48 * density);
                        int height = (int) (73 * density);

                        // Resize
                        Bitmap rSBmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                        options.icon(BitmapDescriptorFactory.fromBitmap(rSBmp));

                        Marker marker = mMap.addMarker(options);

                        blk.mid = marker.getId();

                        mMakers.put(sid, blk);
                        mShowMakers.put(sid, marker);
                    }
                } catch (JSONException | NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(req);
    }

    /**
     * Removes every marker in mShowMakers from the map and empties both stop maps. The markers
     * list still holds getBustei's removed markers until DeleteMarker runs next.
     */
    void DeleteMakers() {
        for (Iterator<String> it = mShowMakers.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            Marker kk = mShowMakers.get(key);
            kk.remove();
        }
        mShowMakers.clear();
        mMakers.clear();
    }
    /**
     * Points mUrlMap at the stop list for the current company and route fields, then loads the
     * stops; those fields keep whatever onActivityResult last read.
     */
    void BusteiRosenHyouji() {
        mUrlMap = String.format("http://busroute.example/Search/busTeiRoute.php?company=%s&route=%s", Uri.encode(company), Uri.encode(route));
        getBustei();
    }

    /**
     * Removes getBustei's markers and clears mMakers, while mShowMakers keeps its entries.
     */
    void DeleteMarker() {
        if (markers == null) return;
        for (int i = 0; i < markers.size(); i++) {
            Marker mm = markers.get(i);
            mm.remove();
        }
        markers.clear();
        mMakers.clear();
    }

    /**
     * Removes all route lines. colorCnt is not reset, so the next route takes the following
     * colour.
     */
    void DeletePolyline() {
        for (int i = 0; i < polylines.size(); i++) {
            Polyline p = polylines.get(i);
            p.remove();
        }
        polylines.clear();
    }
    /**
     * Starts LocationManager updates if fine location is granted; otherwise it asks for the
     * permission through requestLocationPermission.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            StartLocation();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Both branches request the permission with REQUEST_PERMISSION. Only when no rationale is due
     * does a toast first say that the app cannot run without it.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);

        } else {
            Toast toast = Toast.makeText(this,
                    "許可されないとアプリが実行できません",
                    Toast.LENGTH_SHORT);
            toast.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result on to requestPermissionLauncher.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StartLocation();
            }else {
                Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the fused provider's last known position once. A null location, meaning none is
     * cached, leaves latitude and longitude unchanged.
     */
    private void fusedLocation() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, location -> {
            if(location!=null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        });
    }
    /**
     * Receives the updates from StartLocation but does nothing with them; positions come only from
     * fusedLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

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
}
