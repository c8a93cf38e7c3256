// Stand-in for Baidu's LocationClient (location is a device): on start, hands Android's last known location to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }

    /** Delivers nothing when Android knows no location (or location access is not granted). */
    public void start() {
        started = true;
        final Location last = lastKnown();
        if (last == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = new BDLocation();
                // These are Android's raw coordinates, and the option's coorType is never applied,
                // unlike Baidu's client, which returns positions in the coordinate type that was
                // set, such as bd09ll.
                location.latitude = last.getLatitude();
                location.longitude = last.getLongitude();
                if ("all".equals(option.addrType) && Geocoder.isPresent()) {
                    try {
                        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1);
                        if (found != null && !found.isEmpty()) {
                            Address address = found.get(0);
                            location.province = address.getAdminArea();
                            location.city = address.getLocality();
                            location.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                        }
                    } catch (IOException | IllegalArgumentException ignored) {
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) return;
                        for (BDLocationListener listener : new ArrayList<>(listeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        List<String> providers = new ArrayList<>();
        if (option.priority == LocationClientOption.GpsFirst && option.openGps) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (option.priority != LocationClientOption.GpsFirst && option.openGps) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return null;
    }
}
