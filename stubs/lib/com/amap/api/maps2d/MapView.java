// Stand-in for map2d's MapView (see AMap.java for why map2d is replaced): a plain view group that
// places the markers' icons and the info window by the camera (an even lng/lat grid), and calls
// OnMapLoadedListener after its first layout.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

/**
 * Lays out each child from AMap's last camera: an icon with its anchor on the marker's position,
 * and the info window centred above it, two of its own heights up. The loaded callback is posted
 * once, at the first layout of non-zero size.
 */
public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private boolean loaded, paused;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onResume() {
		if (paused)
			map.activateLocation();
		paused = false;
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left, h = bottom - top;
		// the camera: centre (lng, lat) and pixels per degree
		double lng = 0, lat = 0, scale = 256 * Math.pow(2, 12) / 360;
		CameraUpdateFactory.CameraUpdate camera = map.camera;
		if (camera != null && camera.center != null) {
			lng = camera.center.longitude;
			lat = camera.center.latitude;
			scale = 256 * Math.pow(2, camera.zoom) / 360;
		} else if (camera != null && camera.bounds != null && camera.bounds.southwest != null) {
			LatLng sw = camera.bounds.southwest, ne = camera.bounds.northeast;
			lng = (sw.longitude + ne.longitude) / 2;
			lat = (sw.latitude + ne.latitude) / 2;
			double span = Math.max(ne.longitude - sw.longitude, ne.latitude - sw.latitude);
			if (span > 0)
				scale = (Math.min(w, h) - 2 * camera.padding) / span;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Marker marker = child == map.infoWindow ? map.infoWindowMarker : (Marker) child.getTag();
			if (marker == null || marker.getPosition() == null)
				continue;
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int x = (int) (w / 2 + (marker.getPosition().longitude - lng) * scale);
			int y = (int) (h / 2 - (marker.getPosition().latitude - lat) * scale);
			if (child == map.infoWindow)
				child.layout(x - cw / 2, y - 2 * ch, x + cw / 2, y - ch);
			else
				child.layout((int) (x - marker.anchorU * cw), (int) (y - marker.anchorV * ch), (int) (x - marker.anchorU * cw) + cw, (int) (y - marker.anchorV * ch) + ch);
		}
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (map.onMapLoadedListener != null)
						map.onMapLoadedListener.onMapLoaded();
				}
			});
		}
	}
}
