/*
 * Lets the user type a place name, sends a geocoding request on each non-empty edit and lists the
 * returned addresses. Requests go through GsonRequest on the shared BaseRequestQueue with this
 * screen as the callback. onSuccess parses the raw response into ResultSearch and replaces the
 * list adapter. Tapping a result stores it through Preference.addDataBase, unless an address with
 * the same formatted text is already saved, and returns it to the caller with RESULT_OK.
 */
package com.obralix.weather.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.R;
import com.obralix.weather.adapters.AdapterSearch;
import com.obralix.weather.database.Preference;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.models.Location.ResultSearch;
import com.obralix.weather.network.BaseRequestQueue;
import com.obralix.weather.network.GsonRequest;
import com.obralix.weather.network.TaskType;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.ItemClickListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchLocationActivity extends BaseActivity implements ItemClickListener {
    private ImageView ivClose;
    private EditText etSearch;
    private ListView lvSearchLocation;
    private AdapterSearch adapterSearch;
    private ArrayList<Address> arrSearchLocation = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(null);
        // This replaces the handler for every thread in the process, not only for this screen.
        // Uncaught errors are logged, then handed on to the handler that was in place.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException( final Thread thread, final Throwable throwable)
            {
                Log.e("ERROR zzz: " + Thread.currentThread().getStackTrace()[2], throwable.getLocalizedMessage());
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
        // The layout is set before init, which looks up its views.
        setContentView(R.layout.activity_search_location);

        init();

    }

    private void init() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        etSearch = (EditText) findViewById(R.id.et_search_location);
        lvSearchLocation = (ListView) findViewById(R.id.lv_search_location);
        adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
        lvSearchLocation.setAdapter(adapterSearch);
        adapterSearch.notifyDataSetChanged();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon first clears a non-empty query, and it closes the screen only
                // when the field is already empty.
                if (etSearch.getText().toString().isEmpty())
                    finish();
                else
                    etSearch.setText("");
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field fires this with empty text, which sends no request, so the
                // previous results stay listed.
                if (!s.toString().isEmpty()) {
                    // One request is sent per keystroke, and each response that reaches onSuccess
                    // replaces the list.
                    autocompleteLocationRequest(s.toString());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void autocompleteLocationRequest(String newText) {

        try {
            String searchUrl;
            // The query is URL-encoded as UTF-8; for example, "New York" becomes "New+York".
            String cityName = URLEncoder.encode(newText, "UTF-8");
            searchUrl = "http://maps.googleapis.com/maps/api/geocode/json?address=" + cityName + "";

            GsonRequest request = new GsonRequest<ResultSearch>(Request.Method.GET, searchUrl, ResultSearch.class, this, TaskType.LOCATION_REQUEST, this);
            // Without a connection, only a toast is shown and the request is dropped.
            if (Utils.isNetworkConnected(this))
                BaseRequestQueue.getInstance().addToRequestQueue(request);
            else
                Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        super.onSuccess(taskType, response);
        if (taskType.equals(TaskType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseJsonResult(response);
            // The list field is replaced here, so the position in onClick indexes the same list
            // that the new adapter shows.
            arrSearchLocation = resultSearch.getResults();
            adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
            lvSearchLocation.setAdapter(adapterSearch);
            adapterSearch.notifyDataSetChanged();
        }
    }

    private ResultSearch parseJsonResult(String response) {
        try {
            Gson gson = new Gson();
            // The response is parsed into a JsonObject first and then mapped onto ResultSearch.
            // Any exception is printed and null is returned.
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type type = new TypeToken<ResultSearch>() {

            }.getType();
            return gson.fromJson(jsonObject, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFailure(TaskType taskType, int errorcode, String errorMsg) {
        super.onFailure(taskType, errorcode, errorMsg);
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_item_search:
                // An address counts as already saved when a stored entry has a non-null formatted
                // address equal to the tapped one, ignoring case.
                boolean isExistAddress = false;
                if (Preference.getAndress(this) != null) {
                    for (int i = 0; i < Preference.getAndress(this).size(); i++) {
                        Address address;
                        address = Preference.getAndress(this).get(i);
                        boolean hasFormattedAddress = address.getFormatted_address() != null;
                        if (arrSearchLocation.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address()) & hasFormattedAddress) {
                            isExistAddress = true;
                            break;
                        }
                    }
                }
                if (!isExistAddress) {
                    // Only a new address is stored and returned with RESULT_OK. For a duplicate,
                    // the screen just closes, so the caller gets RESULT_CANCELED and does not
                    // reload.
                    Preference.addDataBase(this, arrSearchLocation.get(position));

                    Intent output = new Intent();
                    setResult(RESULT_OK, output);
                    output.putExtra("KEY_ADD_ADDRESS_SEARCH", arrSearchLocation.get(position));
                }
                finish();
                break;
            default:
                break;
        }

    }
}
