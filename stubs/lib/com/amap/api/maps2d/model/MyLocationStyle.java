// Stand-in for map2d's MyLocationStyle (see AMap.java for why map2d is replaced): the icon and
// anchor of the my-location dot.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
	private BitmapDescriptorFactory.BitmapDescriptor icon;
	private float anchorU = 0.5f, anchorV = 0.5f;

	public MyLocationStyle myLocationIcon(BitmapDescriptorFactory.BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/** The dot as marker options (icon and anchor) at a position. */
	public MarkerOptions toMarkerOptions(LatLng position) {
		return new MarkerOptions().icon(icon).anchor(anchorU, anchorV).position(position);
	}
}
