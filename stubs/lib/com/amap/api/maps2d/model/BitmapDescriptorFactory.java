// Stand-in for map2d's BitmapDescriptorFactory (see AMap.java for why map2d is replaced): an icon
// is a drawable resource of the app.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}

	public static class BitmapDescriptor {
		private final int resId;

		BitmapDescriptor(int resId) {
			this.resId = resId;
		}

		public int getResId() {
			return resId;
		}
	}
}
