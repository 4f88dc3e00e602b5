package com.tencent.lbssearch.object.param;

/**
 * Stand-in for Tencent's address-to-coordinates query: the address and the region to look in.
 */
public final class Address2GeoParam {
    public String address = "";
    public String region = "";

    public Address2GeoParam address(String address) {
        this.address = address;
        return this;
    }

    public Address2GeoParam region(String region) {
        this.region = region;
        return this;
    }
}
