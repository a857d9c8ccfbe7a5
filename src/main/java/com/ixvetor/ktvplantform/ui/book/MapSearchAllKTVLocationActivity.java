/*
 * Shows KTV venues, cinemas and restaurants as markers on an AMap 2D map, together with the
 * device's own position. When the map reports it has loaded, the intent's "type" extra picks one
 * category or all three. Each category is drawn from the application's cached list. If that list
 * is empty, the GetKtvInfo task fetches it, fills the cache and draws that category again.
 * Location fixes arrive through the LocationSource callbacks, move a "我的位置" marker and set the
 * center used by later searches; tapping an info window's button opens BookDetailsActivity for the
 * place whose name matches the marker title.
 */
package com.ixvetor.ktvplantform.ui.book;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.BookDetails;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KTV信息搜索
 *
 */
public class MapSearchAllKTVLocationActivity extends BaseActivity implements
		LocationSource, AMapLocationListener,SensorEventListener,AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,AMap.OnMapLoadedListener{
	private AMap aMap;
	private MapView mapView;

	/**
	 * Marker for the device position, added on the first accepted fix and moved on every later
	 * one.
	 */
	private Marker mGPSMarker;

	/**
	 * Only checked against null, so the GPS marker is added once per activity instance.
	 */
	private MarkerOptions myLocationMarker = null;

	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * Given by the map in activate and cleared in deactivate; while it is null, incoming fixes are
	 * ignored.
	 */
	private OnLocationChangedListener mListener;

	private LocationManagerProxy mAMapLocationManager;
	private PoiSearch poiSearch;

	/**
	 * Shared by the three marker methods and by location updates. Each camera fit covers every
	 * point included since the builder was last replaced, so when all three categories are drawn
	 * in one pass, the last fit spans all of them.
	 */
	private LatLngBounds.Builder bounds = null;
	/**
	 * From the intent's "type" extra. Null or empty draws all three categories; a value other than
	 * "KTV", "电影院" or "餐饮" draws nothing.
	 */
	private String type = null;

	private String url = null,key = null;
	
	/**
	 * Sent as the tableid query parameter, one per category.
	 */
	private String ktvTableId = null, cinemaTableId = null, repastTableId = null;
	
	private static double defaultLocationLog = 120.219375,defaultLocationLat = 30.259244;//杭州默认中心
	
	/**
	 * Copies of the application's cached lists, cleared and refilled each time their category is
	 * drawn.
	 */
	public List<BookDetails> ktvList = new ArrayList<BookDetails>();
	public List<BookDetails> cinemaList = new ArrayList<BookDetails>();
	public List<BookDetails> repastList = new ArrayList<BookDetails>();

	/**
	 * Static, so the last fix outlives this activity and becomes the search center when it is
	 * opened again; addMarkersToMap falls back to the default center while these are null.
	 */
	private static String  locationLongitude  = null,locationLatitude = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_out_no_anim);
		setContentView(R.layout.activity_book_locationsensorsource);
		type = getIntent().getStringExtra("type");
		url = getString(R.string.url_ktvlist);
		key = getString(R.string.key);
		ktvTableId = getString(R.string.ktv_tableid);
		cinemaTableId = getString(R.string.cinema_tableid);
		repastTableId = getString(R.string.repast_tableid);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Orientation sensor, registered in onResume and unregistered in deactivate; its readings
		// are not used.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Guards against setting up the map twice if init is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.anchor(0.5f, 0.5f);
		aMap.setMyLocationStyle(myLocationStyle);        //设置我的位置样式start
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapLoadedListener(this);
	}
	
	/**
	 * Starts a fresh bounds builder, so points from an earlier draw do not widen this draw's
	 * camera fit.
	 */
	private void addMarkersToMap() {
		bounds = new LatLngBounds.Builder();
		// With no fix yet, searches center on the default point, sent as the strings "120.219375"
		// and "30.259244".
		if (locationLatitude == null || locationLongitude == null) {
			locationLatitude = String.valueOf(defaultLocationLat);
			locationLongitude = String.valueOf(defaultLocationLog);
		}
		if (TextUtils.isEmpty(type)) {
			addKtvMarkersToMap();
			addCinemaMarkersToMap();
			addRepastMarkersToMap();
		}else if (type.equals("KTV")) {
			addKtvMarkersToMap();
		}else if (type.equals("电影院")) {
			addCinemaMarkersToMap();
		}else if (type.equals("餐饮")) {
			addRepastMarkersToMap();
		}
		
	}
	
	/**
	 * Adds one centre-anchored marker per cached KTV, titled with its name and carrying its
	 * address as snippet, then fits the camera to the bounds with 10 pixels of padding. locationY
	 * is passed as the latitude and locationX as the longitude.
	 */
	private void addKtvMarkersToMap(){
		if (application.ktvList != null && application.ktvList.size() > 0) {
			ktvList.clear();
			ktvList.addAll(application.ktvList);
			for(BookDetails ktvInfo:ktvList){
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_map_ktv));
				markerOption.anchor(0.5f, 0.5f);
				markerOption.position(new LatLng(ktvInfo.locationY, ktvInfo.locationX));
				bounds.include(new LatLng(ktvInfo.locationY, ktvInfo.locationX));
				Marker marker = aMap.addMarker(markerOption);
				marker.setTitle(ktvInfo.name);
				marker.setSnippet(ktvInfo.address);
			}
		}else {
			// The argument order must match the indexes read in doInBackground: 0 keywords, 1
			// city, 2 and 3 the center as longitude then latitude, 4 the radius, 5 the category
			// tag, and 6 the table id. With no place yet, the camera is fitted when the result
			// runs this again.
			new GetKtvInfo().execute("", "杭州", locationLongitude, locationLatitude, "50000", "KTV", ktvTableId);
			return;
		}
		LatLngBounds bound = bounds.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 10));
	}
	
	/**
	 * Same steps as addKtvMarkersToMap, using the cinema icon, cache and table id; the "电影院" tag
	 * sent to the task routes its result back here.
	 */
	private void addCinemaMarkersToMap() {
		if (application.cinemaList != null && application.cinemaList.size() > 0) {
			cinemaList.clear();
			cinemaList.addAll(application.cinemaList);
			for(BookDetails ktvInfo:application.cinemaList){
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_map_cinema));
				markerOption.anchor(0.5f, 0.5f);
				markerOption.position(new LatLng(ktvInfo.locationY, ktvInfo.locationX));
				bounds.include(new LatLng(ktvInfo.locationY, ktvInfo.locationX));
				Marker marker = aMap.addMarker(markerOption);
				marker.setTitle(ktvInfo.name);
				marker.setSnippet(ktvInfo.address);
			}
		}else {
			new GetKtvInfo().execute("", "杭州", locationLongitude, locationLatitude, "50000", "电影院", cinemaTableId);
			return;
		}
		LatLngBounds bound = bounds.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 10));
	}
	
	/**
	 * Same steps as addKtvMarkersToMap, using the restaurant icon, cache and table id; the "餐饮"
	 * tag routes the fetched result back here.
	 */
	private void addRepastMarkersToMap() {
		if (application.repastList != null && application.repastList.size() > 0) {
			repastList.clear();
			repastList.addAll(application.repastList);
			for(BookDetails ktvInfo:application.repastList){
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_map_repast));
				markerOption.anchor(0.5f, 0.5f);
				markerOption.position(new LatLng(ktvInfo.locationY, ktvInfo.locationX));
				bounds.include(new LatLng(ktvInfo.locationY, ktvInfo.locationX));
				Marker marker = aMap.addMarker(markerOption);
				marker.setTitle(ktvInfo.name);
				marker.setSnippet(ktvInfo.address);
			}
		}else {
			new GetKtvInfo().execute("", "杭州", locationLongitude, locationLatitude, "50000", "餐饮", repastTableId);
			return;
		}
		LatLngBounds bound = bounds.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 10));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Paired with the unregister call in deactivate, which onPause runs.
		registerSensorListener();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Also stops location requests and drops the map's listener while the screen is hidden.
		deactivate();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	

	/**
	 * Platform LocationListener callbacks are left empty; fixes are handled by the AMapLocation
	 * overload below.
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

	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only fixes with error code 0 are used, and only while the map holds an active listener.
		if (mListener != null && aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			
				this.locationLatitude = String.valueOf(aLocation.getLatitude());//获取纬度
				this.locationLongitude = String.valueOf(aLocation.getLongitude());//获取经度
				
				// Replacing the builder with only the device position means a category drawn after
				// this fix fits the camera around the user as well as the places.
				bounds = new LatLngBounds.Builder();
				bounds.include(new LatLng(Double.valueOf(this.locationLatitude), Double.valueOf(this.locationLongitude)));
				
				if (myLocationMarker == null) {
					myLocationMarker = new MarkerOptions();
					mGPSMarker = aMap.addMarker(myLocationMarker);
				}
				mGPSMarker.setPosition(new LatLng(Double.valueOf(this.locationLatitude), Double.valueOf(this.locationLongitude)));
				mGPSMarker.setTitle("我的位置");
				mGPSMarker.setSnippet(aLocation.getAddress());
		}
	}

	/**
	 * Converts the display rotation to degrees: 0, 90, 180, and -90 for ROTATION_270; any other
	 * value gives 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		final Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;

		case Surface.ROTATION_90:
			return 90;

		case Surface.ROTATION_180:
			return 180;

		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}


	/**
	 * 开始进行poi搜索
	 */
	public void doSearchPoiDetail(String poiId) {
		// Starts a search only when a PoiSearch exists and an id is given; otherwise nothing
		// happens.
		if (poiSearch != null && poiId != null) {
			poiSearch.searchPOIDetailAsyn(poiId);
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// The whole window comes from getInfoWindow, so no separate content view is built.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Kept final so the click listener below can match places against the marker title.
		final String titleText = marker.getTitle();
		// A new view is inflated for each call and filled from the marker's title and snippet.
		View view = getLayoutInflater().inflate(R.layout.poikeywordsearch_uri, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(titleText);

		TextView snippet = (TextView) view.findViewById(R.id.snippet);
		snippet.setText(marker.getSnippet());
		ImageButton button = (ImageButton) view.findViewById(R.id.start_amap_app);
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The KTV, cinema and restaurant lists are searched in that order; the first entry
				// whose name equals the marker title is opened.
				List<BookDetails> allList = new ArrayList<BookDetails>(application.ktvList);
				allList.addAll(application.cinemaList);
				allList.addAll(application.repastList);
				for(BookDetails ktvInfo : allList){
					if (ktvInfo.name.equals(titleText)) {
						Intent intent = new Intent(MapSearchAllKTVLocationActivity.this, BookDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", ktvInfo.name);
						bundle.putString("address", ktvInfo.address);
						bundle.putString("phone", ktvInfo.phone);
						bundle.putString("image", ktvInfo.imgUrl);
						bundle.putDouble("locationX", ktvInfo.locationX);
						bundle.putDouble("locationY", ktvInfo.locationY);
						bundle.putString("distance", ktvInfo.distance);
						intent.putExtras(bundle);
						startActivity(intent);
						// Closes this map with the exit animation once the details screen is
						// started; break stops at the first match.
						onBackPressed();
						break;
					}
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.setTheAnimation(this);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to the map's default handling.
		return false;
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The proxy is created once per activation. Because deactivate nulls it, the next activate
		// builds a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// The 50000 and 10 are the minimum time in milliseconds and the minimum distance in
			// metres between updates.
			mAMapLocationManager.requestLocationData(
					"lbs", 50000, 10, this);
			mAMapLocationManager.setGpsEnable(true);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
		unRegisterSensorListener();
	}
	
	
	private class GetKtvInfo extends AsyncTask<String, Integer, List<BookDetails>> {
	
		/**
		 * reqType keeps the category tag so that onPostExecute knows which cache to refill and
		 * which drawer to call.
		 */
		String reqType = null,response = null;
		List<BookDetails> list = null;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<BookDetails> doInBackground(String... values) {
			reqType = values[5];
			StringBuilder sb = new StringBuilder();
			// Gives, for a KTV search with no fix, url + "key=<key>&tableid=<ktv
			// id>&keywords=&city=杭州&center=120.219375,30.259244&radius=50000".
			sb.append(url).append("key=").append(key)
			  .append("&tableid=").append(values[6])
			  .append("&").append("keywords=").append(values[0])
			  .append("&city=").append(values[1])
			  .append("&center=").append(values[2]).append(",").append(values[3])
			  .append("&radius=").append(values[4]);
			
			response = HttpUtils.getHttpRequest(sb.toString());
			
			try {
				if(response != null){
					JSONObject jsonObj = new JSONObject(response);
					if(jsonObj.has("datas")){
						JSONArray jsonArr = jsonObj.getJSONArray("datas");
						int jsonArrLength = jsonArr.length();
						// The list is created only for a non-empty "datas" array, so a null
						// response or a missing or empty array returns null. A JSONException
						// partway through returns the entries parsed before it.
						if(jsonArrLength > 0)list = new ArrayList<BookDetails>();
						for (int i= 0;i<jsonArrLength;i++) {
							JSONObject obj= jsonArr.getJSONObject(i);
							BookDetails ktvInfo = new BookDetails();
							if(obj.has("_id")){
								ktvInfo.id = obj.getString("_id");
							}
							if(obj.has("_name")){
								ktvInfo.name = obj.getString("_name");
							}
							if(obj.has("_address")){
								ktvInfo.address = obj.getString("_address");
							}
							if(obj.has("phone")){
								ktvInfo.phone = obj.getString("phone");
							}
							// "_location" is split at its first comma into longitude then
							// latitude: "120.21,30.25" gives locationX 120.21 and locationY 30.25.
							if(obj.has("_location")){
								String location = obj.getString("_location");
								String locationX = location.substring(0, location.indexOf(","));
								String locationY = location.substring(location.indexOf(",") + 1, location.length());
								
								ktvInfo.locationX = Double.valueOf(locationX);
								ktvInfo.locationY = Double.valueOf(locationY);
							}
							if(obj.has("_distance")){
								ktvInfo.distance = obj.getString("_distance");
							}
							// Only the first image's "_url" is kept; an empty array leaves imgUrl
							// unset.
							if(obj.has("_image")){
								JSONArray arr = obj.getJSONArray("_image");
								if(arr.length() > 0){
									JSONObject imgObj = arr.getJSONObject(0);
									if(imgObj.has("_url")){
										ktvInfo.imgUrl = imgObj.getString("_url");
									}
								}
							}
							list.add(ktvInfo);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}	
			return list;
		}

		@Override
		protected void onPostExecute(List<BookDetails> result) {
			closeProgressDialog();
			// A null or empty result changes nothing: the category stays undrawn and is not
			// fetched again. A non-empty result refills the cache, so the redraw takes the marker
			// branch instead of starting another fetch.
			if(result != null && result.size() != 0){
				if (reqType.equals("KTV")) {
					application.ktvList.clear();
					application.ktvList.addAll(result);
					addKtvMarkersToMap();
				}else if (reqType.equals("电影院")) {
					application.cinemaList.clear();
					application.cinemaList.addAll(result);
					addCinemaMarkersToMap();
				}else if (reqType.equals("餐饮")) {
					application.repastList.clear();
					application.repastList.addAll(result);
					addRepastMarkersToMap();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	/**
	 * Orientation readings are received but ignored.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {}
	
	public void registerSensorListener(){
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}

	@Override
	public void onMapLoaded() {
		// The only caller of addMarkersToMap, so no markers are drawn before the map has loaded.
		addMarkersToMap();
	}
}
