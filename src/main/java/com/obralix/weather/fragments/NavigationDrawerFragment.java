/*
 * Drives the navigation drawer: it builds the item rows and the settings toggles, forwards row
 * taps to the host through NavigationDrawerCallbacks, and attaches an ActionBarDrawerToggle to the
 * host's DrawerLayout. The temperature and distance toggles store string preferences and then
 * notify the Const publishers that BaseFragment instances observe. The lock-screen toggle starts
 * ServiceLockScreen, or stops it after a confirmation dialog. The notification toggle schedules or
 * cancels three daily AlarmService alarms. The host must implement NavigationDrawerCallbacks
 * (checked in onAttach) and be a MainActivity (cast in onCreate), and it must call
 * setUpNavigationDrawer before the drawer can close or lock.
 */
package com.obralix.weather.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.obralix.weather.MainActivity;
import com.obralix.weather.R;
import com.obralix.weather.database.PreferenceHelper;
import com.obralix.weather.models.Settings;
import com.obralix.weather.service.AlarmService;
import com.obralix.weather.service.ServiceLockScreen;
import com.obralix.weather.utils.NotificationUtils;
import com.obralix.weather.weather.Const;
import com.obralix.weather.weather.OnStateLockScreenListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, OnStateLockScreenListener {

    /**
     * Bundle key under which mCurrentSelectedPosition is saved in onSaveInstanceState and restored
     * in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Default SharedPreferences flag, written as true the first time the drawer is opened.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerCallbacks mCallbacks;

    /**
     * These are static, so the last setUpNavigationDrawer call made by any instance sets them;
     * they stay null until then.
     */
    private static ActionBarDrawerToggle mDrawerToggle;
    public static DrawerLayout mDrawerLayout;
    public static View mFragmentContainerView;

    /**
     * Starts at 1, the same position the Home row selects.
     */
    private int mCurrentSelectedPosition = 1;
    private boolean mUserLearnedDrawer;

    private ToggleButton tgLockScreen;
    private ToggleButton tgNotifi;

    private String tag;

    /**
     * Set through addListenerSateLockScreen; the lock toggle and the dialog call it without a null
     * check, so it must be set before either can fire.
     */
    private OnStateLockScreenListener onStateLockScreenListener;
    private NotificationUtils notificationsUtils;


    /**
     * Passed with each onStateLock call from this fragment to mark the drawer settings as the
     * source of the change.
     */
    private static final String LOCK_SETTINGS = "LOCK_SETTINGS";

    private MainActivity home;
    private View view;

    public NavigationDrawerFragment() {
    }

    public void addListenerSateLockScreen(OnStateLockScreenListener onStateLockScreenListener) {
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so the toggles match changes made while paused. setChecked fires
        // the change listener only when the state actually flips, so a changed notification value
        // here also starts or cancels the alarms.
        tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        // Programmatic changes like this one are ignored by the lock listener, because the touch
        // flag it checks is set only by a real tap.
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the BaseActivity context that getContext returns here.
        notificationsUtils = new NotificationUtils(getContext());
        // Read at creation; onDrawerOpened sets the field and persists it the first time the
        // drawer opens.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // The cast throws if the host is not a MainActivity; home is used in onCreateView, which
        // runs after this.
        home = (MainActivity) getActivity();

        setHasOptionsMenu(true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initDrawer();
        // Registers this fragment with the activity so that lock-state changes made elsewhere
        // reach onStateLock.
        home.addLockHomeListener(this);
        return view;
    }


    /**
     * Khoi tao drawer
     */
    public void initDrawer() {
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);

        try {
            // Any failure while reading package info is swallowed, which leaves the version text
            // as the layout defines it.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String res = getResources().getString(R.string.app_version) + " " + pInfo.versionName;
            tvVersion.setText(res);
        } catch (Exception e) {
            // Ignore this
        }

        LinearLayout llNavigation = (LinearLayout) view.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) view.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) view.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) view.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) view.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);

        final ToggleButton tgTemperature = (ToggleButton) view.findViewById(R.id.tgTemperature);

        final ToggleButton tgDistance = (ToggleButton) view.findViewById(R.id.tgDistance);
        tgLockScreen = (ToggleButton) view.findViewById(R.id.tg_lock_screen);
        tgNotifi = (ToggleButton) view.findViewById(R.id.tg_alarm);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);

        // The TypeToken captures the Settings type for the generic object reader.
        Type type = new TypeToken<Settings>() {
        }.getType();
        final Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getContext());

        // Read once per initDrawer and captured by the listeners below, so a later change to
        // KEY_REMEMBER takes effect only when the view is rebuilt.
        final boolean isRememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Clickability is decided once, when the view is created, from whether NotificationUtils
        // reports notifications as enabled.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifi.setClickable(true);
        } else {
            tgNotifi.setClickable(false);
        }

        // With remembering on, the toggles come from the individual preference keys; otherwise
        // they come from the stored Settings object.
        if (isRememberSettings) {
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getActivity())));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            // Because the listeners are attached only after these setChecked calls, restoring the
            // initial states saves nothing and schedules no alarms.
            tgTemperature.setChecked(settings.isTemperature);
            tgDistance.setChecked(settings.isDistance);
            tgNotifi.setChecked(settings.isNotifi);
            tgLockScreen.setChecked(settings.isLockScreen);
        }

        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With remembering off, toggling changes only the UI: nothing is saved and no
                // observer is notified.
                if (isRememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", getActivity());
                    }
                    // The value is saved before observers are notified, because observers read it
                    // back through isStatusTemperature.
                    Const.publisherTemPerature.notifyObservers();
                }
            }
        });

        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "false", getActivity());
                    }
                    // Same order as for temperature: save first, because observers read the value
                    // back through isStatusDistance.
                    Const.publisherDistance.notifyObservers();
                }
            }
        });


        tgLockScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the next check change as coming from the user; returning false leaves
                // normal touch handling in place, so the toggle still flips.
                Const.isCheckTgLockScreen = true;
                return false;
            }
        });

        tgLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Const.isCheckTgLockScreen) {
                    // Cleared at once, so the dialog's setChecked calls and any other programmatic
                    // change are not treated as user actions.
                    Const.isCheckTgLockScreen = false;
                    // Unchecking does not stop anything by itself; showMenuKeepLock makes the
                    // decision.
                    if (!isChecked) {
                        //Huy dich vu
                        showMenuKeepLock();
                    } else {
                        //Khoi dong dich vu
                        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getActivity(), ServiceLockScreen.class);
                        getActivity().startService(i);
                        // The boolean is stored before listeners are told, so anything that reads
                        // KEY_LOCK_SCREEN in response already sees true.
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        onStateLockScreenListener.onStateLock(true, LOCK_SETTINGS);
                    }
                }
            }
        });

        tgNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked again on every change; when notifications are disabled only the toast is
                // shown, and no alarm or preference is touched.
                if (notificationsUtils.isNotificationEnabled()) {
                    if (isChecked) {
                        // Alarms are scheduled before the preference is written.
                        startNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());

                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick either turn off or keep; each button
     * sets the toggle's final state.
     */
    private void showMenuKeepLock() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setMessage(R.string.txt_off_lock_screen);

        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                onStateLockScreenListener.onStateLock(false, LOCK_SETTINGS);
                // The toggle is already unchecked from the tap and the touch flag is cleared, so
                // this raises no new lock action.
                tgLockScreen.setChecked(false);
            }
        });

        // Setting negative "Keep" button
        alertDialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Re-checks the toggle; the lock listener ignores it because the touch flag is
                // already cleared, so the service keeps running and no preference changes.
                tgLockScreen.setChecked(true);
            }
        });

        alertDialog.setCancelable(false);
        // Showing Alert Message
        alertDialog.show();
    }


    private void closeDraw() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation:
                closeDraw();
                // Choosing location also locks the drawer closed; nothing in this class unlocks
                // it.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                // selectItem with true already closes the drawer when one is set.
                selectItem(1, true);
                closeDraw();
                break;
            case R.id.llShare:
                closeDraw();
                shareApps();
                break;
            case R.id.llRate:
                closeDraw();
                rateApps();
                break;
            case R.id.llMoreApp:
                closeDraw();
                moreApps();
                break;
            default:
                break;
        }
    }

    /**
     * Rate app
     */
    private void rateApps() {
        try {
            // Opens the store app by its scheme; when no activity can handle that, the web page is
            // opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obralix.weather")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.weather")));
        }
    }

    /**
     * More apps
     */
    private void moreApps() {
        try {
            // Same fallback from the store scheme to the web page as rateApps, here for the
            // developer listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
        }
    }

    /**
     * Share apps
     */
    private void shareApps() {
        // Builds one targeted send intent for each keyword that matches an installed handler. The
        // first becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS; with
        // matches for "line" and "gmail", for example, "line" is the main intent and "gmail" is
        // the one extra. If nothing matches, no chooser is shown.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        String[] appsToShare = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};

        for (String anAppsToShare : appsToShare) {
            Intent intent = getShareIntent(anAppsToShare);

            if (intent != null) {
                targetedShareIntents.add(intent);
            }
        }

        if (targetedShareIntents.isEmpty()) {
            return;
        }

        Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Share app");

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

        startActivity(chooser);
    }

    /**
     * Get intent của các app cần share
     */
    private Intent getShareIntent(String appKeyword) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        // The gmail intent uses a wildcard type because an image stream is attached below; every
        // other keyword sends plain text.
        if (appKeyword.equals("gmail")) {
            share.setType("*/*");
        } else {
            share.setType("text/plain");
        }

        // gets the list of activities that can handle the intent.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Takes the first handler whose lower-cased package or activity class name
                // contains the keyword as a substring, so "plus" matches any such name that
                // contains "plus".
                if (info.activityInfo.packageName.toLowerCase().contains(appKeyword) || info.activityInfo.name.toLowerCase().contains(appKeyword)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.obralix.weather");

                    if (appKeyword.equals("gmail")) {
                        share.putExtra(Intent.EXTRA_STREAM, Const.SHARE_IMG);
                    }

                    // Pinning the package sends the intent straight to the matched app instead of
                    // to a system picker.
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // Returns null both when no handler matches the keyword and, below, when no handler
            // exists at all; shareApps skips nulls.
            if (!found) {
                return null;
            }
            return share;
        }
        return null;
    }

    public void setUpNavigationDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Both are stored in the static fields that closeDraw, selectItem and the location row
        // use.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null, so they stop early.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Persisted only on the first open; apply writes asynchronously.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted so syncState runs after the layout has restored its drawer state; the indicator
        // is disabled before syncing.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the callbacks fails here, at attach time, with an
            // explicit message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that selectItem skips the callback once the fragment is detached.
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to consume the item, such as the home button.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Khi các item được chọn
     */
    public void selectItem(int position, boolean closeDraw) {
        // The drawer is closed only when a layout is set and closeDraw is true; the callback is
        // skipped while detached.
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null && closeDraw) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onStateLock(boolean isState, String TAG) {
        // Driven from outside, so the lock listener ignores the resulting change event; the source
        // tag is kept in tag.
        tgLockScreen.setChecked(isState);
        tag = TAG;
    }


    private void startNotification() {
        // Request codes 111, 112 and 113 keep the three otherwise identical AlarmService intents
        // apart, for 06:00, 12:00 and 18:00; cancelNotification uses the same three codes.
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    /**
     * Khi bật thông báo thì sẽ gọi trình chờ đặt lịch 1 ngày 1 lần
     */
    private void startANotif(int requestCode, int hour, int min, int sec) {

        Intent myIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this request code before
        // creating the new one.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode,
                myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // This is today's date with only hour, minute and second set, so milliseconds carry over.
        // A start time already past moves to tomorrow. For example, if enabled at 14:00, the 06:00
        // and 12:00 alarms first fire tomorrow, then every INTERVAL_DAY.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device, then the alarm repeats every
        // INTERVAL_DAY from the computed start.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * Khi tắt thông báo thì sẽ hủy trình chờ hẹn ngày
     */
    private void cancelNotification() {
        // Rebuilds intents with the same three request codes and AlarmService target that
        // startNotification uses, and passes each one to AlarmManager.cancel.
        Intent notificationIntent = new Intent(getActivity(), AlarmService.class);

        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        am.cancel(PendingIntent.getService(getActivity(), 111,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        am.cancel(PendingIntent.getService(getActivity(), 112,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        am.cancel(PendingIntent.getService(getActivity(), 113,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
