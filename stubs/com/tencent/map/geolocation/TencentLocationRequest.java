package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's location request (its SDK does not load here): how much address detail
 * is asked for (level 3 or more: the address parts) and the update interval.
 */
public final class TencentLocationRequest {
    public int requestLevel;
    public long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
