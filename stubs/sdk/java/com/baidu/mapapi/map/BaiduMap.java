// Stand-in for the Baidu map SDK's map controller. The real one drives a renderer; this one keeps
// what it is given (overlays, status, info window, "my location" data) and calls its listeners
// when the perform* methods report the taps that the renderer would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(null, 12f);
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) { this.view = view; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.build(this);
        overlays.add(o);
        return o;
    }

    void removeOverlay(Overlay o) { overlays.remove(o); }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        showInfoWindow(null);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        status = update.applyTo(old);
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(old);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Jumps at once and fires the three status callbacks together, while Baidu's map moves there
     * over an animation.
     */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
    public MapStatus getMapStatus() { return status; }

    /** Shows the window in place of the one shown; null hides it. */
    public void showInfoWindow(InfoWindow w) {
        infoWindow = w;
        view.showInfo(w);
    }

    /**
     * Ignored here; in Baidu's map this sets how the my-location layer is drawn.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration c) { }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationData(MyLocationData d) { locationData = d; }
    public MyLocationData getLocationData() { return locationData; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusListener = l; }

    // ---- for tests: what the map holds, and the taps its renderer would report ----

    /** The overlays on the map, oldest first (a copy). */
    public List<Overlay> getOverlays() { return new ArrayList<Overlay>(overlays); }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() { return infoWindow; }

    /** A tap on a marker on the map: what its listener returned, false without one. */
    public boolean performMarkerClick(Marker m) {
        return markerClickListener != null && overlays.contains(m) && markerClickListener.onMarkerClick(m);
    }

    /** A tap on the map at a point. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on a named place. */
    public boolean performMapPoiClick(MapPoi poi) {
        return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
    }

    /** A tap on the info window: true when it had a click listener, which was called. */
    public boolean performInfoWindowClick() {
        if (infoWindow == null || infoWindow.listener == null) return false;
        infoWindow.listener.onInfoWindowClick();
        return true;
    }
}
