/*
 * An IntentService that turns a Location from its intent into an address string and reports it to
 * a ResultReceiver also taken from the intent. It first asks the platform Geocoder for one
 * address; if that gives nothing, or the main block throws, it falls back to
 * GeoPlaceHelper.getPlace for the same rounded coordinates. A Geocoder match is sent and also
 * saved as a GeoPlace through GeoPlaceHelper.savePlace. Result code 0 carries an address and 1
 * means none was found; a user setting picks the full or short form.
 */
package com.obralix.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.obralix.weather.models.GeoPlace;
import com.obralix.weather.utils.GeoPlaceHelper;
import com.obralix.weather.utils.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {
    /**
     * Replaced from each handled intent; sendResult drops the result without error while it is
     * null.
     */
    protected ResultReceiver receiver;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void sendResult(int resultCode, String message) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.obralix.weather.RESULT_DATA_KEY", message);
            receiver.send(resultCode, bundle);
        }
    }

    private void deliverLocationAddress(Location location) {
        // Four-decimal rounding, the same pattern used when onHandleIntent and LocationService
        // save places; for example 51.507351 formats as 51.5074.
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace place = GeoPlaceHelper.getPlace(this, df.format(location.getLatitude()),
                df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }
        } else {
            sendResult(1, "No address found");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Location location;
            try {
                // If reading the location extra throws, handling ends with no result sent.
                location = intent.getParcelableExtra("com.obralix.weather.LOCATION_DATA_EXTRA");
            } catch (Exception ignored) {
                return;
            }
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // Create Receiver
                receiver = intent.getParcelableExtra("com.obralix.weather.RECEIVER");
                // Initial list addresses.
                List<Address> addresses = null;
                // Checked only after the receiver is read; a null location returns with nothing
                // sent.
                if (location == null) {
                    return;
                }
                // Get Address from lat and lng
                try {
                    // Asks for at most one address; I/O and invalid-coordinate errors are
                    // swallowed, leaving addresses null so the fallback below runs.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException ignored) {
                } catch (IllegalArgumentException exception) {
                }
                DecimalFormat df = new DecimalFormat("#.####");
                // Handle case where no address was found.
                if (addresses == null || addresses.size() == 0) {
                    // With no Geocoder match the answer comes from GeoPlaceHelper, and nothing new
                    // is saved.
                    deliverLocationAddress(location);
                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    // If reading a line throws, the lines collected so far are still used.
                    try {
                        // Fetch the address lines using getAddressLine,
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception ignored) {
                    }

                    List<String> short_address = new ArrayList<>();
                    // The short form is the last two address lines, e.g. lines [street, city,
                    // country] give "city, country"; with two or fewer lines it stays empty, yet
                    // code 0 is still sent.
                    if (addressFragments.size() > 2) {
                        short_address.add(addressFragments.get(addressFragments.size() - 2));
                        short_address.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String fullAddress = TextUtils.join(", ", addressFragments);
                    String shortAddress = TextUtils.join(", ", short_address);

                    if (!WeatherUtils.isFullAddressEnabled(this)) {
                        sendResult(0, shortAddress);
                    } else {
                        sendResult(0, fullAddress);
                    }

                    // Both forms and the rounded coordinates are saved, whichever form was sent.
                    GeoPlace place = new GeoPlace();
                    place.latitude = df.format(location.getLatitude());
                    place.longitude = df.format(location.getLongitude());
                    place.full_address_name = fullAddress;
                    place.short_address_name = shortAddress;

                    GeoPlaceHelper.savePlace(this, place);
                }
            } catch (Exception e) {
                // Any exception in the main path retries through the GeoPlaceHelper lookup; a
                // second failure is dropped.
                try {
                    deliverLocationAddress(location);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
