package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's location (its SDK does not load here): a position and its address.
 */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getAddress();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();

    String getStreet();
}
