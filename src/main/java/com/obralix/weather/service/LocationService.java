/*
 * A started Service that obtains a fresh device location and turns it into a stored, broadcast
 * address. onStartCommand reconnects a Google Play services client; once connected it requests a
 * single high-accuracy fix, which is kept in lastLocation and handed to FetchAddressIntentService.
 * AddressResultReceiver either stores that address or, on an error code or empty string, falls
 * back to an HTTP geocoding request whose JSON reply arrives in onAddressReceived. Both paths save
 * an Address under KEY_OBJECT_ADDRESS through PreferenceHelper and send the location broadcast;
 * several failure paths send the same broadcast without saving.
 */
package com.obralix.weather.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.CurrentLocation.AddressLocation;
import com.obralix.weather.models.CurrentLocation.Components;
import com.obralix.weather.models.CurrentLocation.CurrentLocation;
import com.obralix.weather.models.GeoPlace;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.network.NetworkRequest;
import com.obralix.weather.network.RequestType;
import com.obralix.weather.network.UrlHelper;
import com.obralix.weather.network.WeatherListener;
import com.obralix.weather.utils.GeoPlaceHelper;
import com.obralix.weather.utils.WeatherUtils;
import com.obralix.weather.widgets.WidgetsProvider;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationService extends Service implements Response.ErrorListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        LocationSource.OnLocationChangedListener, WeatherListener{

    /**
     * Set to the service itself in onCreate; buildClient and isGpsEnabled read it, so they depend
     * on onCreate having run.
     */
    Context context;
    // Location
    private GoogleApiClient apiClient;
    // Address
    protected Location lastLocation;
    /**
     * Set when an address lookup starts and cleared by the receiver when any result arrives;
     * onConnected repeats the lookup while it is still true.
     */
    protected boolean pendingAddress = false;
    private AddressResultReceiver addressReceiver;

    /**
     * Restarts this service when location providers change, which reaches onStartCommand and
     * reconnects the client.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                context.startService(new Intent(context, LocationService.class));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns null when the text is not valid JSON or does not map onto CurrentLocation; the error
     * is printed, not thrown.
     */
    private CurrentLocation parseCurrentLocation(String response) {
        CurrentLocation currentLocation = null;
        try {
            JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);

            Type type = new TypeToken<CurrentLocation>() {
            }.getType();
            currentLocation = new Gson().fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLocation;
    }

    /**
     * Builds the short address from the first-level administrative area and country components in
     * list order, e.g. a state then a country give "State, Country", while a country alone gives
     * ", Country"; any exception, such as a null component list, falls back to the full formatted
     * address.
     */
    private String formatAddress(AddressLocation addressLocation) {
        String short_address;
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> address_components = addressLocation.address_components;
            for (int i = 0; i < address_components.size(); i++) {
                if (address_components.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(address_components.get(i).long_name);
                }
                if (address_components.get(i).types.contains("country")) {
                    builder.append(", ").append(address_components.get(i).long_name);
                }
            }
            short_address = builder.toString().trim();
        } catch (Exception e) {
            DebugLog.logException(e);
            short_address = addressLocation.getFormatted_address();
        }
        return short_address;
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int fineLocationPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse location must be granted; either one alone returns false.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    void requestAddress(double latitude, double longitude) {
        // Without a network the request is skipped, so neither a save nor a broadcast follows.
        if (WeatherUtils.isNetworkAvailable(this)) {
            NetworkRequest request = new NetworkRequest();
            String url = UrlHelper.getAddressUrl(latitude, longitude);
            // This service is passed as the listener with RequestType.ADDRESS_DETAILS, the type
            // both listener callbacks below check for.
            request.execute(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
        }
    }

    /**
     * Connect to Client to get location
     */
    final void startLocationClient() {
        // Must disconnect old client
        disconnectClient();
        // Build client
        if (apiClient == null) {
            // Normally built in onCreate already; built here only if that attempt failed and left
            // apiClient null.
            buildClient();
        }
        if (apiClient != null) {
            // Connect client
            apiClient.connect();
        }
    }

    /**
     * Disconnect Client to get location
     */
    private void disconnectClient() {
        // Disconnect client
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public boolean isGpsEnabled() {
        final LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Send update broadcast to the widgets
     */
    private void sendWidgetUpdate() {
        Intent intentUpdate = new Intent(this, WidgetsProvider.class);
        intentUpdate.setAction("obralix.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(intentUpdate);
    }

    public void requestAddressUpdate() {
        // The flag is set before the lookup starts, so a reconnect repeats the lookup until the
        // receiver clears it.
        pendingAddress = true;
        // Start service to get address from lat lng
        startFetchService();
    }

    /**
     * Start IntentService for address
     */
    protected void startFetchService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The receiver calls back into this service on the thread of the Handler it was built
        // with.
        intent.putExtra("com.obralix.weather.RECEIVER", addressReceiver);
        intent.putExtra("com.obralix.weather.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }

    final void refreshAddress() {
        // Nothing to look up before the first fix has arrived.
        if (lastLocation != null) {
            requestAddressUpdate();
        }
    }

    /**
     * send broadcast for event receiver
     */
    private void sendLocationBroadcast() {
        // The intent carries no extras, so listeners cannot tell success from failure by the
        // intent alone.
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    protected synchronized void buildClient() {
        try {
            // Registers this service for connection callbacks and failures; if building throws,
            // apiClient keeps its previous value and listeners get the location broadcast instead.
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
            sendLocationBroadcast();
        }
    }

    @Override
    public void onAddressError(RequestType requestType, int errorCode, String errorMessage) {
        // Errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            sendLocationBroadcast();
        }
    }

    @Override
    public void onAddressReceived(RequestType requestType, String content) {
        // Null or empty content is ignored with no broadcast, unlike a parse failure or an empty
        // result list, which still broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && content != null && !content.isEmpty()) {
            CurrentLocation currentLocation = parseCurrentLocation(content);
            if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                String formatted_address = currentLocation.getResults().get(0).getFormatted_address();
                String short_address = formatAddress(currentLocation.getResults().get(0));

                // With the full-address setting off, the short form replaces the formatted one, so
                // the saved Address and the place's full_address_name both get the short text.
                if (!WeatherUtils.isFullAddressEnabled(context)) {
                    formatted_address = short_address;
                }

                // Coordinates are read from lastLocation when the reply arrives, so a fix received
                // after the request went out is the one stored.
                Geometry geometry = new Geometry(new com.obralix.weather.models.Location.Location(
                        lastLocation.getLatitude(), lastLocation.getLongitude()));
                Address addr = new Address();
                addr.setFormatted_address(formatted_address);
                addr.setGeometry(geometry);

                PreferenceHelper.saveObjectSPR(addr, "KEY_OBJECT_ADDRESS", context);
                sendLocationBroadcast();
                // send widgets update
                sendWidgetUpdate();
                // Save place
                DecimalFormat df = new DecimalFormat("#.####");
                GeoPlace place = new GeoPlace();
                // Same four-decimal pattern as FetchAddressIntentService, so both paths save
                // places under coordinate strings formatted the same way.
                place.latitude = df.format(lastLocation.getLatitude());
                place.longitude = df.format(lastLocation.getLongitude());
                place.full_address_name = formatted_address;
                place.short_address_name = short_address;

                GeoPlaceHelper.savePlace(this, place);
            } else {
                sendLocationBroadcast();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (hasLocationPermission(context)) {
            // Requests a single high-accuracy fix: setNumUpdates(1) ends updates after the first,
            // and the 10 s and 1 s intervals only bound how soon it arrives.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setNumUpdates(1);

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            // Without both permissions no fix is requested, but a pending lookup below still runs.
            DebugLog.logMessage("Location permission not granted");
        }

        // Repeats a lookup whose result had not arrived when the client reconnected.
        if (pendingAddress) {
            requestAddressUpdate();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is reported only through the location broadcast; no retry is scheduled here.
        disconnectClient();
        sendLocationBroadcast();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected then requests a new fix.
        apiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before buildClient, which passes context to the builder.
        context = this;
        // new Handler() binds to the looper of the thread running onCreate, so address results are
        // delivered on that thread.
        addressReceiver = new AddressResultReceiver(this, new Handler());
        buildClient();

        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Volley errors only broadcast; no address is saved.
        sendLocationBroadcast();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Stored before the lookup starts because startFetchService and the receiver both read
            // lastLocation.
            lastLocation = location;
            requestAddressUpdate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including restarts from providerReceiver, disconnects and reconnects the
        // client, which then requests a new fix.
        startLocationClient();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    static class AddressResultReceiver extends ResultReceiver {
        /**
         * Reference to the owning service, whose flag and lastLocation the receiver reads and
         * updates.
         */
        final LocationService service;

        public AddressResultReceiver(LocationService service, Handler handler) {
            super(handler);
            this.service = service;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared for every result, success or error, so onConnected stops repeating the
            // lookup.
            service.pendingAddress = false;
            String addressOutput = resultData.getString("com.obralix.weather.RESULT_DATA_KEY");
            // Without a fix, nothing is stored or requested.
            if (service.lastLocation != null) {
                if (resultCode == 0) {
                    // Code 0 with an empty string, such as a short form from two or fewer Geocoder
                    // lines, counts as no address and goes to the network lookup.
                    if (addressOutput != null && !addressOutput.isEmpty()) {
                        Address addressInfo = new Address();
                        addressInfo.setFormatted_address(addressOutput);
                        addressInfo.setGeometry(new Geometry(new com.obralix.weather.models.Location.Location(service.lastLocation.getLatitude(), service.lastLocation.getLongitude())));
                        // Unlike onAddressReceived, this path saves only the Address and
                        // broadcasts; it neither updates widgets nor saves a GeoPlace.
                        PreferenceHelper.saveObjectSPR(addressInfo, "KEY_OBJECT_ADDRESS", service.context);
                        Intent broadcast = new Intent("com.droidteam.weather.location.service");
                        service.sendBroadcast(broadcast);
                    } else {
                        // Request address from the network
                        service.requestAddress(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
                    }
                } else {
                    // Any non-zero code, such as the 1 sent when no address was found, also falls
                    // back to the network lookup.
                    DebugLog.logMessage("ERROR: " + addressOutput);
                    // Request address from the network
                    service.requestAddress(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
                }
            }
        }
    }
}
