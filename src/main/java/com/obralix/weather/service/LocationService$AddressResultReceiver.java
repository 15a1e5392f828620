package com.obralix.weather.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.Geometry;
import com.obralix.weather.models.Location.Location;
import com.utility.DebugLog;

/**
 * Receiver for data sent from FetchAddressIntentService.
 */
class LocationService$AddressResultReceiver extends ResultReceiver {
    /**
     * Holds the service to read lastLocation and context, and to clear pendingAddress.
     */
    final LocationService service;

    public LocationService$AddressResultReceiver(LocationService location, Handler handler) {
        super(handler);
        this.service = location;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Cleared first, whatever the outcome, so onConnected stops repeating the lookup.
        service.pendingAddress = false;
        // FetchAddressIntentService always sends a bundle, so resultData is read without a null
        // check.
        String addressOutput = resultData.getString("com.obralix.weather.RESULT_DATA_KEY");
        // Results that arrive while the service has no location are dropped.
        if (service.lastLocation != null) {
            if (resultCode == 0) {
                // Code 0 with empty text, such as a short form built from two or fewer fragments,
                // falls back to the network lookup.
                if (addressOutput != null && !addressOutput.isEmpty()) {
                    Address addressInfo = new Address();
                    addressInfo.setFormatted_address(addressOutput);
                    // Uses the service's current lastLocation, which may be newer than the
                    // location that was geocoded.
                    addressInfo.setGeometry(new Geometry(new Location(service.lastLocation.getLatitude(), service.lastLocation.getLongitude())));
                    PreferenceHelper.saveObjectSPR(addressInfo, "KEY_OBJECT_ADDRESS", service.context);
                    Intent broadcast = new Intent("com.droidteam.weather.location.service");
                    service.sendBroadcast(broadcast);
                } else {
                    // Request address from the network
                    service.requestAddress(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
                }
            } else {
                DebugLog.logMessage("ERROR: " + addressOutput);
                // Request address from the network
                service.requestAddress(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
            }
        }
    }
}
