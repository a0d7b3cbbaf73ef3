// Stand-in for the Baidu location SDK: the request options. Only two change what the stand-in does:
// whether an address is wanted, and the scan span (under 1000 ms: one fix).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean needAddress;
    int scanSpan;

    public void setOpenGps(boolean open) { }
    /**
     * Ignored: fixes keep Android's coordinates, while Baidu's client converts them to the named
     * system.
     */
    public void setCoorType(String type) { }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    /** The older form of setIsNeedAddress: "all" asks for the address. */
    public void setAddrType(String type) { needAddress = "all".equals(type); }
    public void setScanSpan(int millis) { scanSpan = millis; }
    public void setNeedDeviceDirect(boolean need) { }
    public void setLocationMode(LocationMode mode) { }
}
