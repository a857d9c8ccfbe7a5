// Stand-in for the AMap location SDK's manager (not served by any registry): hands the device's
// android.location.LocationManager fixes to AMapLocationListeners as AMapLocation ("lbs" is the
// network provider; setGpsEnable(true) adds the GPS provider).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final List<Request> requests = new ArrayList<Request>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A proxy of its own for each caller, which destory() ends. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(listener, minTime, minDistance);
		requests.add(request);
		request.start("gps".equals(provider) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
	}

	public void setGpsEnable(boolean enable) {
		for (Request request : requests)
			if (enable && !request.gps) {
				request.gps = true;
				request.start(LocationManager.GPS_PROVIDER);
			}
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (int i = requests.size() - 1; i >= 0; i--)
			if (requests.get(i).listener == listener)
				manager.removeUpdates(requests.remove(i));
	}

	public void destory() {
		for (Request request : requests)
			manager.removeUpdates(request);
		requests.clear();
	}

	private String address(Location location) {
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null)
				return found.get(0).getAddressLine(0);
		} catch (IOException | RuntimeException e) {
			// no geocoder here: the coordinates stand for the address
		}
		return String.format(Locale.US, "%.6f,%.6f", location.getLongitude(), location.getLatitude());
	}

	private class Request implements LocationListener {
		final AMapLocationListener listener;
		final long minTime;
		final float minDistance;
		boolean gps;

		Request(AMapLocationListener listener, long minTime, float minDistance) {
			this.listener = listener;
			this.minTime = minTime;
			this.minDistance = minDistance;
		}

		void start(String provider) {
			if (manager == null || !manager.getAllProviders().contains(provider))
				return;
			try {
				manager.requestLocationUpdates(provider, minTime, minDistance, this, Looper.getMainLooper());
				Location last = manager.getLastKnownLocation(provider);
				if (last != null)
					onLocationChanged(last);
			} catch (SecurityException e) {
				// location permission refused: no fixes
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			// Every fix reaches the listener with error code 0. A refused location permission or a
			// missing provider gives no callback at all, unlike the AMap SDK, which reports a
			// failed fix through a nonzero error code.
			listener.onLocationChanged(new AMapLocation(location, 0, address(location)));
		}
	}
}
