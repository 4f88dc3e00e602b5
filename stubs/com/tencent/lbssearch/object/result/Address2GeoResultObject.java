package com.tencent.lbssearch.object.result;

/**
 * Stand-in for Tencent's address-to-coordinates answer; latLng keeps the field names the code
 * reads: a latitude, b longitude, c altitude.
 */
public final class Address2GeoResultObject {
    public Result result;

    public static final class Result {
        public LatLng latLng;
    }

    public static final class LatLng {
        public double a;
        public double b;
        public double c;
    }
}
