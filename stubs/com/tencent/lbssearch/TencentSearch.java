package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.List;

/**
 * Stand-in for Tencent's search service (it talks only to Tencent's servers): address2geo hands on
 * to Android's Geocoder (the one TencentLocationManager holds), with the region before the
 * address; onFailure where it finds nothing.
 */
public final class TencentSearch {
    private final Context context;

    public TencentSearch(Context context) {
        this.context = context;
    }

    public void address2geo(Address2GeoParam param, final HttpResponseListener listener) {
        String name = param.region + param.address;
        Geocoder geocoder = TencentLocationManager.getInstance(context).geocoder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found, listener);
                }

                @Override
                public void onError(String message) {
                    listener.onFailure(500, message, null);
                }
            });
            return;
        }
        try {
            answer(geocoder.getFromLocationName(name, 1), listener);
        } catch (Exception e) {
            listener.onFailure(500, e.getMessage(), e);
        }
    }

    private static void answer(List<Address> found, HttpResponseListener listener) {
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
