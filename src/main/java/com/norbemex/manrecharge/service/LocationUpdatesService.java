package com.norbemex.manrecharge.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import session.AppSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Bound by the screens that send a location: asks the platform for location updates and keeps
 * the last fix in the session.
 */
public class LocationUpdatesService extends Service implements LocationListener {

    /** Hands the bound screen this service. */
    public class LocalBinder extends Binder {

        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts updates from every enabled provider; the permission was granted by the caller. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 10000, 0, this, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        new AppSession(this).saveLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
}
