// Stand-in for the Baidu location SDK: one fix, from an android.location.Location, with the address
// fields from an android.location.Address when one was found.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    private final double latitude, longitude;
    private final float radius;
    private String addrStr, city, district, street, streetNumber;

    BDLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
    }

    void setAddress(Address a) {
        city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
        district = a.getSubLocality();
        street = a.getThoroughfare();
        streetNumber = a.getSubThoroughfare();
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] {a.getAdminArea(), city, district, street, streetNumber})
            if (s != null && sb.indexOf(s) < 0) sb.append(s);
        addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : sb.length() > 0 ? sb.toString() : null;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public String getAddrStr() { return addrStr; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
}
