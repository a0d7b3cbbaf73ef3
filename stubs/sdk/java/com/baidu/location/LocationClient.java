// Stand-in for the Baidu location SDK's client. Its fixes come from Android's LocationManager: the
// newest last-known fix of any provider on start() and requestLocation(), then the GPS and network
// providers' updates. The address comes from android.location.Geocoder when the option asks for
// one. Fixes reach the registered listeners on the main thread; there are no coordinates of its own.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static Context geoContext;
    private static Geocoder geocoder;

    /** The one Geocoder per application that the Baidu stand-ins ask; tests set its answers. */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geoContext != app) {
            geocoder = new Geocoder(app);
            geoContext = app;
        }
        return geocoder;
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private volatile int generation;

    private final LocationListener updates = new LocationListener() {
        @Override public void onLocationChanged(Location fix) {
            if (option.scanSpan < 1000) manager().removeUpdates(this); // under 1s: one fix only
            if (started) report(fix);
        }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    public void setLocOption(LocationClientOption o) {
        option = o;
        if (started) subscribe();
    }

    public void start() {
        if (!started) {
            started = true;
            subscribe();
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        generation++;
        main.removeCallbacksAndMessages(null);
        manager().removeUpdates(updates);
    }

    public boolean isStarted() { return started; }

    /** Reports the newest known fix again: 0 when it does, 1 when not started, 6 with no fix yet. */
    public int requestLocation() {
        if (!started) return 1;
        Location best = null;
        try {
            for (String p : manager().getAllProviders()) {
                Location l = manager().getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            // no permission: no fix
        }
        // Returns 6 when no provider has a fix, whereas Baidu's client uses 6 for requests made
        // too close together; it also never returns 2, which Baidu's client uses when there is no
        // listener.
        if (best == null) return 6;
        report(best);
        return 0;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void subscribe() {
        LocationManager lm = manager();
        lm.removeUpdates(updates);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.getAllProviders().contains(p)) lm.requestLocationUpdates(p, 0, 0f, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no permission: only last-known fixes
            }
        }
    }

    private void report(Location fix) {
        final int gen = generation;
        final BDLocation loc = new BDLocation(fix);
        if (option.needAddress) {
            try {
                Geocoder g = getGeocoder(context);
                if (Build.VERSION.SDK_INT >= 33) {
                    g.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                        @Override public void onGeocode(List<Address> found) {
                            if (!found.isEmpty()) loc.setAddress(found.get(0));
                            deliver(gen, loc);
                        }
                        @Override public void onError(String message) { deliver(gen, loc); }
                    });
                    return;
                }
                List<Address> found = g.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) loc.setAddress(found.get(0));
            } catch (Exception e) {
                // no answer: the fix goes without an address
            }
        }
        deliver(gen, loc);
    }

    private void deliver(final int gen, final BDLocation loc) {
        main.post(new Runnable() {
            @Override public void run() {
                if (gen == generation && started) for (BDLocationListener l : listeners) l.onReceiveLocation(loc);
            }
        });
    }
}
