// Stand-in for the Baidu search SDK's PoiSearch: "keyword in city" answered by
// android.location.Geocoder's name search (places with coordinates), paged as asked, delivered
// on the main thread.
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Geocoding;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) {
        listener = l;
    }

    public boolean searchInCity(PoiCitySearchOption o) {
        if (destroyed || o.keyword == null || o.keyword.isEmpty() || o.pageNum < 0 || o.pageCapacity <= 0) return false;
        final int from = o.pageNum * o.pageCapacity, to = from + o.pageCapacity;
        String query = o.city != null ? o.city + " " + o.keyword : o.keyword;
        // It asks the geocoder for all results up to the end of the page and keeps only that page,
        // so later pages ask for more; the Baidu SDK asks its server for the one page.
        Geocoding.ask(query, 0, 0, to, new Geocoding.Answer() {
            @Override public void on(List<Address> found) {
                if (destroyed || listener == null) return;
                if (found == null) {
                    listener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
                    return;
                }
                List<PoiInfo> page = new ArrayList<PoiInfo>();
                int n = 0;
                for (Address a : found) {
                    if (!a.hasLatitude() || !a.hasLongitude() || n++ < from || page.size() == to - from) continue;
                    PoiInfo p = new PoiInfo();
                    p.address = Geocoding.line(a);
                    p.name = a.getFeatureName() != null ? a.getFeatureName() : p.address;
                    p.city = a.getLocality();
                    p.location = new LatLng(a.getLatitude(), a.getLongitude());
                    page.add(p);
                }
                listener.onGetPoiResult(page.isEmpty() ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                        : new PoiResult(SearchResult.ERRORNO.NO_ERROR, page));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
