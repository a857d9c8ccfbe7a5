// Stand-in for AMap's 2D map (com.amap.api:map2d). The served map2d 5.2.0 cannot show a map here:
// its tiles and key check come from AMap's servers, so under Robolectric its map never loads
// (OnMapLoadedListener is never called) and it reaches for hosts outside this machine. This plain
// map holds the markers (icon views on the MapView, placed by the camera), shows a marker's info
// window on a tap, and feeds a LocationSource's fixes to the my-location dot.
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public static class UiSettings {
		public void setMyLocationButtonEnabled(boolean enabled) {
		}
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private MyLocationStyle myLocationStyle = new MyLocationStyle();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Marker myLocation;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	OnMapLoadedListener onMapLoadedListener;
	CameraUpdateFactory.CameraUpdate camera;
	View infoWindow;
	Marker infoWindowMarker;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		activateLocation();
	}

	void activateLocation() {
		if (!myLocationEnabled || locationSource == null)
			return;
		locationSource.activate(new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
				LatLng at = new LatLng(location.getLatitude(), location.getLongitude());
				if (myLocation == null)
					myLocation = place(myLocationStyle.toMarkerOptions(at), false);
				else
					myLocation.setPosition(at);
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return place(options, true);
	}

	public void moveCamera(CameraUpdateFactory.CameraUpdate update) {
		camera = update;
		mapView.requestLayout();
	}

	private Marker place(MarkerOptions options, boolean clickable) {
		ImageView icon = new ImageView(mapView.getContext());
		if (options.getIcon() != null)
			icon.setImageResource(options.getIcon().getResId());
		final Marker marker = new Marker(icon, options, this::showInfoWindow);
		icon.setTag(marker);
		if (clickable)
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener that returns true has handled the tap itself.
					if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
						marker.showInfoWindow();
				}
			});
		mapView.addView(icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return marker;
	}

	/** The adapter's window, else the title and snippet, over the marker. */
	private void showInfoWindow(Marker marker) {
		View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (view == null) {
			TextView text = new TextView(mapView.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			view = text;
		}
		if (infoWindow != null)
			mapView.removeView(infoWindow);
		infoWindow = view;
		infoWindowMarker = marker;
		mapView.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
