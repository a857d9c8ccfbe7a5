// Stand-in for map2d's CameraUpdateFactory (see AMap.java for why map2d is replaced): a camera is
// either a box to fit with padding or a centre with a zoom level.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng center, float zoom) {
		return new CameraUpdate(null, 0, center, zoom);
	}

	public static class CameraUpdate {
		final LatLngBounds bounds;
		final int padding;
		final LatLng center;
		final float zoom;

		CameraUpdate(LatLngBounds bounds, int padding, LatLng center, float zoom) {
			this.bounds = bounds;
			this.padding = padding;
			this.center = center;
			this.zoom = zoom;
		}
	}
}
