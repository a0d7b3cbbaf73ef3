// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding answered by
// android.location.Geocoder, delivered to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Geocoding;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        if (destroyed || p == null) return false;
        Geocoding.ask(null, p.latitude, p.longitude, 1, new Geocoding.Answer() {
            @Override public void on(List<Address> found) {
                if (destroyed || listener == null) return;
                ReverseGeoCodeResult r;
                // Every lookup failure comes out as NETWORK_ERROR here, including a missing SDK
                // context; the Baidu SDK gives other codes for other failures.
                if (found == null) r = new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null, p);
                else if (found.isEmpty()) r = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, p);
                else r = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, Geocoding.line(found.get(0)), p);
                listener.onGetReverseGeoCodeResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
