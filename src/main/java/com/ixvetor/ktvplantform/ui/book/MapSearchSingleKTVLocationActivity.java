/*
 * Shows one place on an AMap 2D map. The coordinates, name, address and optional distance come
 * from the launching intent. A single marker is placed, its info window opened and the camera
 * centered on it at zoom 16. The activity's lifecycle calls are forwarded to the MapView so the
 * map is created, saved, resumed, paused and destroyed along with the screen.
 */
package com.ixvetor.ktvplantform.ui.book;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.ActivityUtils;

/**
 * 单个KTV位置：地图上标出详情页传来的KTV
 */
public class MapSearchSingleKTVLocationActivity extends BaseActivity {
	private AMap aMap;
	private MapView mapView;
	private Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate fills width, height and the shared fields and calls create(),
		// which this class leaves empty, so the layout is set here afterwards.
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_out_no_anim);
		setContentView(R.layout.activity_book_locationsensorsource);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		addMarkerToMap(getIntent());
	}

	/**
	 * locationX为经度，locationY为纬度
	 */
	private void addMarkerToMap(Intent intent) {
		// LatLng takes latitude first, so locationY goes first; a missing extra defaults to 0.
		LatLng latLng = new LatLng(intent.getDoubleExtra("locationY", 0), intent.getDoubleExtra("locationX", 0));
		String distance = intent.getStringExtra("distance");
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_map_ktv));
		// Centers the icon on the point rather than pinning its bottom edge there.
		markerOption.anchor(0.5f, 0.5f);
		markerOption.position(latLng);
		markerOption.title(intent.getStringExtra("name"));
		// With address "X" and distance "350" the snippet is "X 350m"; a missing or empty distance
		// leaves only the address.
		markerOption.snippet(TextUtils.isEmpty(distance) ? intent.getStringExtra("address") : intent.getStringExtra("address") + " " + distance + "m");
		marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished the activity, so the exit transition applies
		// to this close.
		ActivityUtils.setTheAnimation(this);
	}
}
