// Stand-in for map2d's MarkerOptions (see AMap.java for why map2d is replaced): what a new marker
// is made of; AMap.addMarker copies it.
package com.amap.api.maps2d.model;

public class MarkerOptions {
	LatLng position;
	String title, snippet;
	BitmapDescriptorFactory.BitmapDescriptor icon;
	float anchorU = 0.5f, anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptorFactory.BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public BitmapDescriptorFactory.BitmapDescriptor getIcon() {
		return icon;
	}
}
