/*
 * Reacts to location provider changes by obtaining one location fix and publishing its address
 * while the app has none yet. onReceive checks that AppConstants lacks an address or a coordinate,
 * that fine location permission is granted and that GPS or network is on. It then connects a
 * Google Play services client, and onConnected requests high-accuracy fused updates every ten
 * seconds. The first fix stops the updates and is reverse-geocoded through LocationAddress, and
 * GeoCoderHandler stores the result in AppConstants and sends the com.ixsavel.workapp.Location
 * broadcast.
 */
package com.ixsavel.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public class LocationEnableBroadcastReceiver extends BroadcastReceiver implements
        LocationListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.location.LocationListener, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    private LocationManager locManager = null;
    private Context context = null;
    /**
     * Zero means no fix yet: onLocationChanged accepts a location only while either coordinate is
     * still zero.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept because the client callbacks, the geocoding and the final broadcast all run after
        // onReceive returns and need a context.
        this.context = context;
        // if GPS is enabled or disabled
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            // if no location is known yet
            if ((AppConstants.locationAddress.length() <= 0)
                    || (AppConstants.latitude == 0)
                    || (AppConstants.longitude == 0)) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
                    // Nothing starts while both the GPS and network providers are off; the next
                    // provider change tries again.
                    if (enableProvider()) {
                        startFindingLocation();
                    }
                }
            }
        }
    }

    // check network or GPS provider enabled
    public boolean enableProvider() {
        // A SecurityException from the provider query counts as no provider enabled.
        try {
            boolean isNetworkEnabled =
                    locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled =
                    locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {
                return true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Either coordinate being exactly zero counts as unset, so after a fix with latitude 0 the
        // next fix is processed as well.
        if ((latitude == 0) || (longitude == 0)) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            String latLong = latitude + ", " + longitude;
            // Updates are stopped before geocoding so that later fixes start no more lookups. The
            // result comes back to a new GeoCoderHandler, bound to the looper of the thread
            // running this callback.
            stopFindLocation();
            Log.e(AppConstants.TAG, latLong);
            try {
                LocationAddress locationAddress = new LocationAddress();
                locationAddress.getAddressFromLocation(location.getLatitude(), location.getLongitude(),
                        context.getApplicationContext(), new GeoCoderHandler());
                locManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        // The default implementation forwards each location to the single-location overload, where
        // only the first one passes the zero check.
        LocationListener.super.onLocationChanged(locations);
    }

    public void startFindingLocation() {
        // A new search takes the first location it gets, also on a receiver that found one before.
        latitude = 0.0d;
        longitude = 0.0d;
        // Connecting is asynchronous: updates are requested only from onConnected, and
        // onConnectionFailed only logs, leaving no search running.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {

        // The interval and the fastest interval are both 10000 ms; the first fix delivered ends
        // the search.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(10 * 1000);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(AppConstants.TAG, "Connection Suspended");
        // Reconnects after a suspension so that onConnected requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(AppConstants.TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    public void stopFindLocation() {
        try {
            // Only a connected client is torn down; clearing the fields makes repeated calls do
            // nothing.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
                mLocationRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class GeoCoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // LocationAddress always sends code 1, so this branch runs: it stores the address
                // and coordinates globally before sending the broadcast.
                case 1:
                    Bundle bundle = message.getData();
                    AppConstants.locationAddress = bundle.getString("address");
                    AppConstants.latitude = bundle.getDouble("latitude");
                    AppConstants.longitude = bundle.getDouble("longitude");
                	/* Broadcast location event */
                    Intent intent = new Intent();
                    intent.setAction("com.ixsavel.workapp.Location");
                    context.sendBroadcast(intent);
                    break;
                // Any other code clears the address, so the next provider change starts a new
                // search.
                default:
                    AppConstants.locationAddress = "";
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
