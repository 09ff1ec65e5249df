/*
 * Robolectric replaces GoogleApiClient.Builder and the fused location API with these classes. The
 * builder notes whether the location API was added and collects its connection callbacks; if so,
 * build returns a Client that shares that same callback list and reports onConnected on the main
 * looper. FusedLocation registers a platform listener on the GPS provider for each Play listener,
 * posts the device's last known fix, and keeps the pair in a static map so removal can find the
 * platform listener again. Location delivery needs no connected client, since the client argument
 * is never read.
 */
package com.ixsavel;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' location, which is part of the device and absent under Robolectric (shadows
 * named in robolectric.properties). A GoogleApiClient for the location API connects at once; the fused location provider hands each
 * listener the fix that the device's LocationManager holds and every fix that it gets after, until it is removed.
 */
public final class PlayServicesLocation {

    /**
     * Never instantiated; the class only groups the nested classes.
     */
    private PlayServicesLocation() {
    }

    /** GoogleApiClient.Builder: a client for the location API is connected by the device's Play services. */
    @Implements(GoogleApiClient.Builder.class)
    public static class Builder {
        @RealObject
        private GoogleApiClient.Builder realBuilder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean location;

        @Implementation
        protected GoogleApiClient.Builder addApi(Api api) {
            // The compound OR keeps the flag true once the location API was added, whatever APIs
            // follow.
            location |= api == LocationServices.API;
            // Going through Direct runs the real builder's method instead of re-entering this one,
            // so the real builder still records the API and returns itself for chaining.
            return reflector(Direct.class, realBuilder).addApi(api);
        }

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            // This is the same list object that build hands to the Client, so it also holds
            // callbacks the client registers later.
            callbacks.add(listener);
            return reflector(Direct.class, realBuilder).addConnectionCallbacks(listener);
        }

        @Implementation
        protected GoogleApiClient build() {
            // With no location API the real build runs, so other clients behave as usual.
            return location ? new Client(callbacks) : reflector(Direct.class, realBuilder).build();
        }

        /** The builder's own methods. */
        @ForType(GoogleApiClient.Builder.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            GoogleApiClient.Builder addApi(Api api);

            @org.robolectric.util.reflector.Direct
            GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener);

            @org.robolectric.util.reflector.Direct
            GoogleApiClient build();
        }
    }

    /** FusedLocationApi (the class LocationServices makes it of). */
    @Implements(className = "com.google.android.gms.internal.location.zzz")
    public static class FusedLocation {
        /**
         * Static, so it is shared by every fused-location instance. It maps each Play listener to
         * the platform listener registered for it, because removeUpdates needs that exact object.
         */
        private static final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // Each call makes a new listener object, so the identity check in the posted fix can
            // tell this request from a later one for the same Play listener.
            android.location.LocationListener forward = listener::onLocationChanged;
            requests.put(listener, forward);
            // Minimum distance 0: every fix the manager gets is forwarded, no more often than the
            // request's interval, on the main looper.
            device.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
            Location fix = device.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Posting delivers the stored fix after this call has returned, as an asynchronous
            // provider would. If the listener is removed before the post runs, get returns null,
            // which is not forward, so nothing is delivered.
            if (fix != null) new Handler(Looper.getMainLooper()).post(() -> {
                if (requests.get(listener) == forward) listener.onLocationChanged(fix);
            });
            return null;
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // A listener never registered gives null here, and nothing is unregistered.
            android.location.LocationListener forward = requests.remove(listener);
            if (forward != null)
                ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            return null;
        }
    }

    /** A client that connects at once, telling its callbacks on the main thread. */
    private static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            // Set before the post, so isConnected is already true when connect returns, while
            // onConnected comes only once the main looper runs.
            connected = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Iterating a copy lets a callback unregister itself without breaking the loop.
                // The flag is read for each callback, so a disconnect before the post runs, or
                // inside an earlier callback, skips the rest.
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) if (connected) callback.onConnected((Bundle) null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Never true, because connect makes the client connected at once.
            return false;
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Reports success at once, but onConnected still arrives later through the main
            // looper.
            connect();
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            // Success for any API, whether or not the client is connected.
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // Any API counts as connected while the client is.
            return connected;
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            return null;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.remove(listener);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            return callbacks.contains(listener);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
