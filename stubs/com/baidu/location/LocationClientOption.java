// Stand-in for Baidu's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    boolean openGps;
    String coorType;
    String addrType;
    int priority = NetWorkFirst;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        // Never read here, unlike Baidu, which converts results to it.
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
