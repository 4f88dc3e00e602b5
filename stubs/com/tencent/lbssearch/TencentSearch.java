package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;

import java.util.List;

/**
 * Stand-in for Tencent's search service (it talks only to Tencent's servers): address2geo hands on
 * to Android's Geocoder, with the region before the address; onFailure where it finds nothing.
 */
public final class TencentSearch {
    private final Context context;

    public TencentSearch(Context context) {
        this.context = context;
    }

    public void address2geo(Address2GeoParam param, HttpResponseListener listener) {
        List<Address> found;
        try {
            found = new Geocoder(context).getFromLocationName(param.region + param.address, 1);
        } catch (Exception e) {
            listener.onFailure(500, e.getMessage(), e);
            return;
        }
        if (found == null || found.isEmpty() || !found.get(0).hasLatitude()) {
            listener.onFailure(404, "address not found", null);
            return;
        }
        Address address = found.get(0);
        Address2GeoResultObject answer = new Address2GeoResultObject();
        answer.result = new Address2GeoResultObject.Result();
        answer.result.latLng = new Address2GeoResultObject.LatLng();
        answer.result.latLng.a = address.getLatitude();
        answer.result.latLng.b = address.getLongitude();
        answer.result.latLng.c = 0;
        listener.onSuccess(200, answer);
    }
}
