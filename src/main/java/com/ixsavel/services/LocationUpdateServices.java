/*
 * Finds the device's position once and stores its address and coordinates in static AppConstants
 * fields. onHandleIntent requires fine-location permission and an enabled GPS or network provider,
 * then connects a GoogleApiClient; once connected, it requests high-accuracy fused updates. The
 * first fix stops the updates, disconnects the client and passes the coordinates to
 * LocationAddress with a GeoCoderHandler, which writes the result into AppConstants. The methods
 * share myContext, locManager, mGoogleApiClient and mLocationRequest, so each one relies on the
 * earlier steps in that chain having set them.
 */
package com.ixsavel.services;

import android.Manifest;
import android.app.IntentService;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.LocationAddress;
import com.ixsavel.utils.Logger;

import java.util.List;

public class LocationUpdateServices extends IntentService implements GoogleApiClient.ConnectionCallbacks,
                                                                    LocationListener, com.google.android.gms.location.LocationListener,
                                                                       GoogleApiClient.OnConnectionFailedListener {

   /**
    * Set at the start of onHandleIntent; every later method reads it, so none of them can run
    * before onHandleIntent.
    */
   private Context myContext;

   /**
    * IntentService uses this name for its worker thread, on which onHandleIntent runs.
    */
   public LocationUpdateServices() {
      super("LocationUpdateServices");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      myContext = this;
      // Only ACCESS_FINE_LOCATION is checked at this stage; without it the intent ends with no
      // request and no change to AppConstants.
      TakeLocationPermission();
   }

   public void TakeLocationPermission() {
      if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
          PackageManager.PERMISSION_GRANTED) {
         updateLocation();
      }
   }

   /**
    * Assigned in updateLocation and read by enableProvider and onLocationChanged, so it must be
    * set before either runs.
    */
   private LocationManager locManager = null;

   public void updateLocation() {
      // Must come before enableProvider, which dereferences locManager.
      locManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
      if (enableProvider()) {
         startFindingLocation();
      }
   }

   // True when either the GPS or the network provider is enabled
   public boolean enableProvider() {
      boolean gps_enabled = false;
      boolean network_enabled = false;
      // Each provider is queried in its own try, so an exception from one counts as disabled
      // without hiding the other; for example, GPS throwing and network enabled still returns
      // true.
      try {
         try {
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
         } catch (Exception ex) {
         }

         try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
         } catch (Exception ex) {
         }
         if (gps_enabled || network_enabled) {
            return true;
         }
         return false;
      } catch (SecurityException e) {
         e.printStackTrace();
      }
      return false;
   }

   private GoogleApiClient mGoogleApiClient;
   private LocationRequest mLocationRequest;

   public void startFindingLocation() {
      // The client reports back through this object's callbacks: onConnected on success,
      // onConnectionFailed otherwise.
      mGoogleApiClient = new GoogleApiClient.Builder(myContext).addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
      locManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
      // connect() returns at once; updates are requested only later, from onConnected.
      mGoogleApiClient.connect();
      Logger.errorLog("Started Location Update");
   }

   @Override
   public void onConnected(Bundle bundle) {
      // Without permission the client is disconnected here, as no updates can be requested.
      if (ActivityCompat.checkSelfPermission(myContext,
                                             Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
          ActivityCompat.checkSelfPermission(myContext,
                                             Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
         // The client is connected at this point, so stopFindLocation's guard passes and it
         // disconnects and clears the client.
         stopFindLocation();
         return;
      }
      startLocationUpdates();
   }

   @Override
   public void onConnectionSuspended(int i) {

      Log.i(AppConstants.TAG, "Connection Suspended");
      // Reconnects; a successful reconnect runs onConnected again, which requests updates again.
      mGoogleApiClient.connect();
   }

   @Override
   public void onConnectionFailed(ConnectionResult connectionResult) {

      // The failure is only logged; no reconnect is attempted, so no location is stored for this
      // run.
      Log.i(AppConstants.TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
   }

   protected void startLocationUpdates() {
      Logger.errorLog("client Connected ");
      try {
         // Both intervals are 10 * 1000 = 10000 ms, so fixes are requested every 10 seconds and
         // never delivered faster than that.
         mLocationRequest = LocationRequest.create()
             .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
             .setInterval(10 * 1000)
             .setFastestInterval(10 * 1000);

         // Either fine or coarse permission is enough; with neither, the method returns and the
         // client stays connected with no updates.
         if (ActivityCompat.checkSelfPermission(myContext,
                                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
             ActivityCompat.checkSelfPermission(myContext,
                                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
         }
         // This object is passed as the Play services listener, so fixes arrive in
         // onLocationChanged(Location).
         LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                                                  mLocationRequest,
                                                                  this);
         Log.d("reque", "--->>>>");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void stopFindLocation() {
      try {
         // The guard makes repeated calls harmless: after the first call the client is null, so
         // later calls do nothing.
         if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            // Clearing the client and the request means another search must go through
            // startFindingLocation to build a new client.
            mGoogleApiClient = null;
            mLocationRequest = null;
            Logger.errorLog(" Location Update Stop ");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onLocationChanged(Location location) {
      // Stopping on the first fix means only one location is handled for each run of the service.
      stopFindLocation();
      try {

         LocationAddress locationAddress = new LocationAddress();
         // The address result comes back as a Message to the new GeoCoderHandler and not as a
         // return value.
         locationAddress.getAddressFromLocation(location.getLatitude(),
                                                location.getLongitude(),
                                                getApplicationContext(),
                                                new GeoCoderHandler());
         locManager.removeUpdates(this);
         Logger.errorLog("get Location ");
      } catch (SecurityException e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onLocationChanged(List<Location> locations) {
      // Uses the interface's default behaviour, which passes each location in the list to
      // onLocationChanged(Location).
      LocationListener.super.onLocationChanged(locations);
   }

   @Override
   public void onProviderEnabled(String provider) {

   }

   @Override
   public void onProviderDisabled(String provider) {

   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {

   }

   /**
    * message.what 1 carries "address", "latitude" and "longitude" in its data Bundle; any other
    * value only blanks the address.
    */
   private class GeoCoderHandler extends Handler {

      @Override
      public void handleMessage(Message message) {
         String locationAddress = null;
         switch (message.what) {
            case 1:
               Bundle bundle = message.getData();
               locationAddress = bundle.getString("address");
               // Results are published through static fields and not returned, so readers see
               // whatever the last handled message wrote.
               AppConstants.locationAddress = locationAddress;
               AppConstants.latitude = bundle.getDouble("latitude");
               AppConstants.longitude = bundle.getDouble("longitude");
               Logger.errorLog(" Location set in AppConstant ");
               break;
            default:
               // Latitude and longitude are left unchanged here and keep their previous values.
               AppConstants.locationAddress = "";
         }

      }
   }
}
