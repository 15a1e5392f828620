/*
 * Shows the user's saved addresses and a switch for using the current location, then reports which
 * location the caller should show. Addresses come from Preference.getAndress and the switch state
 * is stored in PreferenceHelper under KEY_CURRENT_LOCATION, so reads go to storage rather than a
 * cache. Adding a place opens SearchLocationActivity under request code 115 and reloads the list
 * on success, and the edit icon flips a delete mode by rebuilding the adapter. Leaving by a row
 * tap, the toolbar arrow or the back key sets a result whose KEY_POSITION_LOCATION shifts address
 * indexes up by one when the current location is enabled.
 */
package com.obralix.weather.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obralix.weather.R;
import com.obralix.weather.adapters.AdapterMyLocation;
import com.obralix.weather.database.Preference;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.weather.ItemClickListener;

import java.util.ArrayList;

public class MyLocationActivity extends BaseActivity implements ItemClickListener,AdapterMyLocation.DeleteListener {

    private ImageView ivEditLocation;
    private LinearLayout llAddLocation;
    private ToggleButton tgCurrentLocation;
    private RecyclerView rvMyLocation;
    private AdapterMyLocation adapterMyLocation;
    private ArrayList<Address> arrAddress = new ArrayList<>();

    Toolbar toolbarEdit;
    /**
     * Delete mode is passed to each new adapter and toggled by editLocation.
     */
    private boolean isDelete = false;
    private boolean isCurrentLocation = false;
    /**
     * This is set when the switch is toggled or an address is deleted, and it makes onBack take
     * the validation path.
     */
    private boolean isCurrentLocationStateChanged = false;
    /**
     * This is set after a successful return from the search screen, and it makes onBack report the
     * newest address.
     */
    private boolean isAddLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_location);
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
        isCurrentLocationStateChanged = false;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        // A null or empty stored list is replaced by a new empty list, so the adapter is never
        // given null.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
            arrAddress = Preference.getAndress(this);
        else
            arrAddress = new ArrayList<>();
        toolbarEdit = (Toolbar) findViewById(R.id.toolbar_edit);
        llAddLocation = (LinearLayout) findViewById(R.id.ll_add_location);
        tgCurrentLocation = (ToggleButton) findViewById(R.id.tg_current_location);
        ivEditLocation = (ImageView) findViewById(R.id.iv_edit_location);
        rvMyLocation = (RecyclerView) findViewById(R.id.rv_my_location);
        // The adapter gets this screen as both its click listener and its delete listener.
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvMyLocation.setLayoutManager(mLayoutManager);
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
        toolbarEdit.setNavigationIcon(R.drawable.ic_back);
        isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        tgCurrentLocation.setChecked(isCurrentLocation);
        // Each toggle writes straight to storage and marks the state as changed, even when the
        // user switches back to the original value.
        tgCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCurrentLocationStateChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    isCurrentLocation=true;
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    isCurrentLocation=false;
                }
            }
        });
        toolbarEdit.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        ivEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLocation();
            }
        });
        llAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is matched in onActivityResult.
                startActivityForResult(intent, 115);
            }
        });
        // The edit icon is hidden when nothing is saved, so delete mode can't be entered on an
        // empty list.
        if (Preference.getAndress(this)!=null&&Preference.getAndress(this).size()!=0)
            ivEditLocation.setVisibility(View.VISIBLE);
        else ivEditLocation.setVisibility(View.GONE);

    }

    @Override
    public synchronized void back() {
        // The back key (through BaseActivity.onKeyDown) and the toolbar arrow both end up in
        // onBack, and BaseActivity's once-only guard is not used here.
        onBack();
    }

    private void onBack() {
        // The value is read again from storage because the switch handler writes storage on every
        // change.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        if (isCurrentLocationStateChanged) {
            // After a switch change or a deletion, leaving is allowed only if at least one address
            // remains or the current location is on; otherwise a toast is shown and the screen
            // stays open. When leaving is allowed, position 0 is returned.
            if (Preference.getAndress(getContext())!=null&&Preference.getAndress(getContext()).size()!=0 || isCurrentLocation) {
                int position = 0;
                Intent output = new Intent();
                setResult(RESULT_OK, output);
                output.putExtra("KEY_POSITION_LOCATION", position);
                finish();

            } else Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();

        } else {
            if (isAddLocation) {
                int position;
                if (Preference.getAndress(this)!= null&&Preference.getAndress(this).size()!=0) {
                    // The position points at the last stored address, shifted by one when the
                    // current location is on. Example: three stored addresses give 3 with the
                    // switch on and 2 with it off.
                    if (isCurrentLocation) position = Preference.getAndress(this).size();
                    else position = Preference.getAndress(this).size() - 1;
                } else position = 0;

                Intent output = new Intent();
                setResult(RESULT_OK, output);
                output.putExtra("KEY_STATE_LOCATION", isCurrentLocationStateChanged);
                output.putExtra("KEY_POSITION_LOCATION", position);
            }
            // If nothing changed and nothing was added, no result is set, so the caller receives
            // RESULT_CANCELED.
            finish();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 115) {
                isAddLocation = true;
                // Only a successful return from the search screen reloads the list. A duplicate
                // pick there closes without RESULT_OK, so nothing changes here.
                if (Preference.getAndress(this) !=null && Preference.getAndress(this).size() != 0)
                    arrAddress = Preference.getAndress(this);
                else
                    arrAddress = new ArrayList<>();
                // The new adapter is built with delete mode off, and the edit icon is reset to
                // match.
                adapterMyLocation = new AdapterMyLocation(this, arrAddress, false, this, this);
                rvMyLocation.setAdapter(adapterMyLocation);
                adapterMyLocation.notifyDataSetChanged();
                ivEditLocation.setImageResource(R.drawable.ic_edit);
                if (Preference.getAndress(this)!=null&&Preference.getAndress(this).size()!=0)
                ivEditLocation.setVisibility(View.VISIBLE);
                else ivEditLocation.setVisibility(View.GONE);
            }
        }
    }

    private void editLocation() {
        if (!isDelete) {
            isDelete = true;
            ivEditLocation.setImageResource(R.drawable.ic_check);
        } else {
            isDelete = false;
            ivEditLocation.setImageResource(R.drawable.ic_edit);

        }
        // A fresh adapter is created for each mode switch because the mode is a constructor
        // argument.
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_my_location:
                boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
                int indexLocation;
                // The tapped row is shifted past the current-location slot. For example, row 1
                // becomes 2 when the switch is on.
                if (isCurrentLocation) indexLocation=position+1;
                else indexLocation=position;
                Intent output = new Intent();
                output.putExtra("KEY_POSITION_LOCATION", indexLocation);
                output.putExtra("KEY_STATE_LOCATION", isCurrentLocationStateChanged);
                setResult(RESULT_OK, output);
                finish();

                break;
        }
    }

    @Override
    public void onDelete() {
        isCurrentLocationStateChanged = true;
        if (arrAddress.size() == 0) ivEditLocation.setVisibility(View.GONE);
        else ivEditLocation.setVisibility(View.VISIBLE);

    }
}
