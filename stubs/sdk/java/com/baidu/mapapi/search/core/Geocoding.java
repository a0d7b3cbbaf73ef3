// Stand-in for the Baidu search SDK (no such class in the real one): the searches are answered by
// android.location.Geocoder (the per-application one from LocationClient.getGeocoder, which tests
// configure), and the answers reach the listeners on the main thread.
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public final class Geocoding {
    /** Gets the addresses (null on failure), then runs the answer on the main thread. */
    public interface Answer {
        void on(List<Address> found);
    }

    /** Looks up addresses near a point (name == null) or by name. */
    public static void ask(String name, double lat, double lon, int max, final Answer answer) {
        Context c = SDKInitializer.getContext();
        if (c == null) {
            reply(answer, null);
            return;
        }
        Geocoder g = LocationClient.getGeocoder(c);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                Geocoder.GeocodeListener l = new Geocoder.GeocodeListener() {
                    @Override public void onGeocode(List<Address> found) { reply(answer, found); }
                    @Override public void onError(String message) { reply(answer, null); }
                };
                if (name == null) g.getFromLocation(lat, lon, max, l);
                else g.getFromLocationName(name, max, l);
            } else {
                reply(answer, name == null ? g.getFromLocation(lat, lon, max) : g.getFromLocationName(name, max));
            }
        } catch (Exception e) {
            reply(answer, null);
        }
    }

    private static void reply(final Answer answer, final List<Address> found) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { answer.on(found); }
        });
    }

    /** The one-line form of an address. */
    public static String line(Address a) {
        if (a.getMaxAddressLineIndex() >= 0) return a.getAddressLine(0);
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] {a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName()}) {
            if (s != null && sb.indexOf(s) < 0) sb.append(s);
        }
        return sb.toString();
    }
}
