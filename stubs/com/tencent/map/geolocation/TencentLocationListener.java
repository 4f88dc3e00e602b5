package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's location listener (its SDK does not load here).
 */
public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int errorCode, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
