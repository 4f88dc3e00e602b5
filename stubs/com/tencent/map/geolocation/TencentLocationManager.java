package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent's location manager: Tencent's SDK fails to load here (old bytecode), so
 * this hands on to Android's LocationManager for the last known position and to its Geocoder for
 * the address parts. The answer comes on the main thread; error code 404 when no provider knows a
 * position.
 */
public final class TencentLocationManager {
    public static final int ERROR_NO_LOCATION = 404;

    private static TencentLocationManager instance;
    private final Context context;
    /** The device's geocoder, which the address parts come from (TencentSearch uses it too). */
    public final Geocoder geocoder;
    private final List<TencentLocationListener> listeners = new ArrayList<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                Location location = lastKnown();
                if (location == null) {
                    listener.onLocationChanged(null, ERROR_NO_LOCATION, "no known position");
                } else {
                    listener.onLocationChanged(new Position(location, request.requestLevel >= 3 ? address(location) : null), 0, "OK");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private Address address(Location location) {
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A position, with the Geocoder's address where it has one. */
    private static final class Position implements TencentLocation {
        private final Location location;
        private final Address address;

        Position(Location location, Address address) {
            this.location = location;
            this.address = address;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public String getAddress() {
            return address == null ? "" : String.valueOf(address.getAddressLine(0));
        }

        @Override
        public String getNation() {
            return address == null ? "" : address.getCountryName();
        }

        @Override
        public String getProvince() {
            return address == null ? "" : address.getAdminArea();
        }

        @Override
        public String getCity() {
            return address == null ? "" : address.getLocality();
        }

        @Override
        public String getDistrict() {
            return address == null ? "" : address.getSubLocality();
        }

        @Override
        public String getStreet() {
            return address == null ? "" : address.getThoroughfare();
        }
    }
}
