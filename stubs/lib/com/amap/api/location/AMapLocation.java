// Stand-in for the AMap location SDK's fix (not served by any registry): an android.location.Location
// with an error code (0 = a fix) and an address looked up with Android's Geocoder.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final LocException exception;
	private final String address;

	public AMapLocation(Location location, int errorCode, String address) {
		super(location);
		this.exception = new LocException(errorCode);
		this.address = address;
	}

	public LocException getAMapException() {
		return exception;
	}

	public String getAddress() {
		return address;
	}

	public static class LocException {
		private final int errorCode;

		LocException(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}
}
