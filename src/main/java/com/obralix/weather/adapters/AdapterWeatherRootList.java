/*
 * Fills a list with either hourly or daily weather rows, with native ad views mixed into the same
 * item list. Which kind it shows depends on whether sTAG equals the day-list tag. getCount and
 * getItem pick the backing list by that same test, and getItemViewType asks Utils.isNativeAds
 * which positions are ad rows. getView then inflates or reuses a Viewholder for that kind of row
 * and fills it. The two unit flags, fixed at construction, decide Fahrenheit versus Celsius and
 * miles versus kilometres for every weather row.
 */
package com.obralix.weather.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.obralix.weather.R;
import com.obralix.weather.models.Weather.DataDay;
import com.obralix.weather.models.Weather.DataHour;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.Const;

import java.util.ArrayList;

public class AdapterWeatherRootList extends BaseAdapter {
    private Context mContext;
    /**
     * Both lists hold Object because ad rows (NativeExpressAdView) sit in the same list as the
     * DataHour or DataDay entries; only the list chosen by sTAG is read for counts and items.
     */
    private ArrayList<Object> arrHourly, arrDay;
    private String mTimeZone, sTAG;
    private boolean isDistance, isCheckTemperature;

    public AdapterWeatherRootList(Context context,
                                  ArrayList<Object> arrHourly,
                                  ArrayList<Object> arrDay,
                                  String mTimezone,
                                  String sTAG,
                                  boolean isCheckTemperature,
                                  boolean isDistance) {
        super();
        this.mContext = context;
        this.arrHourly = arrHourly;
        this.arrDay = arrDay;
        this.mTimeZone = mTimezone;
        this.sTAG = sTAG;
        this.isCheckTemperature = isCheckTemperature;
        this.isDistance = isDistance;

    }

    @Override
    public int getCount() {
        //kiem tra fragment nao se hien ra
        int n_count = 0;
        // Any tag other than the day-list tag falls back to the hourly list, and getItem makes the
        // same choice, so counts and items always come from one list.
        if (sTAG.equals(Const.TAG_WeatherListDayFragment)) {
            n_count = arrDay.size();
        } else {
            n_count = arrHourly.size();
        }
        return n_count;
    }

    @Override
    public Object getItem(int position) {
        // lấy đối tượng ở List
        Object obj = null;
        if (sTAG.equals(Const.TAG_WeatherListDayFragment)) {
            obj = arrDay.get(position);
        } else {
            obj = arrHourly.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // lấy vị trí hiện tại
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an ad row and 0 a weather row; which positions are ads is left to
        // Utils.isNativeAds, given the position and the current count.
        return Utils.isNativeAds(position, getCount()) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list only hands back a
        // recycled view of the same row kind and the Viewholder read from its tag was built for
        // that kind.
        return 2;
    }

    @SuppressWarnings("unused")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            Viewholder viewholder = null;
            if (convertView == null) {
                viewholder = new Viewholder();
                // Inflated against the parent with attachToRoot false, so the parent's layout
                // parameters apply but the list itself adds the returned view.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.native_ads_layout, parent, false);
                viewholder.adsContainer = (ViewGroup) convertView.findViewById(R.id.ll_ads_container);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // A recycled ad row drops the ad it showed for its earlier position.
            viewholder.adsContainer.removeAllViews();
            NativeExpressAdView nativeAdView = (NativeExpressAdView) getItem(position);
            // A View can have only one parent, so the ad is first detached from whatever container
            // held it; addView would otherwise throw IllegalStateException.
            if (nativeAdView.getParent() != null)
                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            viewholder.adsContainer.addView(nativeAdView);

            // The ad row takes its background from the weather entry one position above it. This
            // requires that the ad is not at position 0 and that the entry before it is a DataHour
            // or DataDay. For example, an ad at position 4 in the hourly list is tinted by the
            // icon of arrHourly.get(3).
            if (sTAG.equals(Const.TAG_WeartherListHourFragment)) {
                DataHour dataHour = (DataHour) arrHourly.get(position - 1);
                viewholder.adsContainer.setBackgroundResource(Utils.getBackGroundItemDetailsWeather(dataHour.getIcon()));
            } else {
                DataDay dataDay = (DataDay) arrDay.get(position - 1);
                viewholder.adsContainer.setBackgroundResource(Utils.getBackGroundItemDetailsWeather(dataDay.getIcon()));
            }

        } else {
            Viewholder viewholder = null;
            if (convertView == null) {
                viewholder = new Viewholder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root, so layout parameters on the item layout's root
                // element are not applied; the InflateParams lint warning is suppressed for this.
                convertView = inflater.inflate(R.layout.item_list_details_wethear, null);
                // chuyển đổi đối tưọng view để lấy từ id ở layout
                viewholder.tvTimeHour = (TextView) convertView.findViewById(R.id.tvTimeHour);
                viewholder.tvHumidity = (TextView) convertView.findViewById(R.id.tvHumidity);
                viewholder.tvPrecipitation = (TextView) convertView.findViewById(R.id.tvPrecipitation);
                viewholder.tvWindSpeed = (TextView) convertView.findViewById(R.id.tvWidSpeed);
                viewholder.tvWillChill = (TextView) convertView.findViewById(R.id.tvWillChill);
                viewholder.tvDewPoit = (TextView) convertView.findViewById(R.id.tvDewPoint);
                viewholder.tvVisibility = (TextView) convertView.findViewById(R.id.tvVisibility);
                viewholder.tvPressure = (TextView) convertView.findViewById(R.id.tvPressure);
                viewholder.ivWeather = (ImageView) convertView.findViewById(R.id.ivWeather);
                viewholder.tvTemperature = (TextView) convertView.findViewById(R.id.tvTemperature);

                viewholder.tvMinTemperature = (TextView) convertView.findViewById(R.id.tvMinTemperature);
                viewholder.tvMaxTemperature = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
                viewholder.tvWindDect = (TextView) convertView.findViewById(R.id.tvWindDrect);
                viewholder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
                viewholder.tvTypeTemperature = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
                viewholder.llTemperature = (LinearLayout) convertView.findViewById(R.id.llTemperature);
                viewholder.llMinMaxTemperature = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            DataHour dataHour;
            DataDay dataDay;

            // Hour and day rows share one layout, so each branch sets the visibility of tvDay,
            // llTemperature and llMinMaxTemperature every time, because a recycled view may come
            // from the other kind of row.
            if (sTAG.equals(Const.TAG_WeartherListHourFragment)) {
                dataHour = (DataHour) arrHourly.get(position);
                convertView.setBackgroundResource(Utils.getBackGroundItemDetailsWeather(dataHour.getIcon()));
                viewholder.tvDay.setVisibility(View.GONE);
                viewholder.llTemperature.setVisibility(View.VISIBLE);
                viewholder.llMinMaxTemperature.setVisibility(View.GONE);

                // Temperatures from the model are treated as Fahrenheit. With isCheckTemperature
                // they are shown as they are; otherwise they pass through convertFtoC first.
                if (isCheckTemperature) {
                    viewholder.tvDewPoit.setText(Math.round(dataHour.getDewPoint()) + "");
                    viewholder.tvWillChill.setText(Math.round(dataHour.getApparentTemperature()) + "");
                    viewholder.tvTemperature.setText(Math.round(dataHour.getTemperature()) + "");
                    viewholder.tvTypeTemperature.setText("F");

                } else {
                    viewholder.tvDewPoit.setText(Math.round(Utils.convertFtoC(dataHour.getDewPoint())) + "");
                    viewholder.tvWillChill.setText(Math.round(Utils.convertFtoC(dataHour.getApparentTemperature())) + "");
                    viewholder.tvTemperature.setText(Math.round(Utils.convertFtoC(dataHour.getTemperature())) + "");
                    viewholder.tvTypeTemperature.setText("C");
                }

                if (isDistance) {
                    // With isDistance, a wind speed of 10 goes through convertMitoKm and is
                    // rounded before " km/h" is added; without it the row reads "10 mi/h".
                    viewholder.tvWindSpeed.setText(Math.round(Utils.convertMitoKm(dataHour.getWindSpeed())) + " km/h");
                    viewholder.tvVisibility.setText(Math.round(Utils.convertMitoKm(dataHour.getVisibility())) + " km");
                } else {
                    viewholder.tvWindSpeed.setText(Math.round(dataHour.getWindSpeed()) + " mi/h");
                    viewholder.tvVisibility.setText(Math.round(dataHour.getVisibility()) + " mi");
                }

                viewholder.tvTimeHour.setText(Utils.getHourAndMutine(dataHour.getTime(), mTimeZone));
                // Humidity arrives as a fraction and is scaled to percent and rounded: 0.634
                // becomes 63.4, shown as "63 %".
                viewholder.tvHumidity.setText(Math.round((dataHour.getHumidity() * 100.0)) + " %");

                // Precipitation is printed as the raw double, with no rounding or unit conversion.
                viewholder.tvPrecipitation.setText(dataHour.getPrecipIntensity() + " in");
                viewholder.tvPressure.setText(Math.round(dataHour.getPressure()) + "mbar");
                viewholder.ivWeather.setImageResource(Utils.getIconWeatherDay(dataHour.getIcon()));

                viewholder.tvWindDect.setText(Utils.windDirectionFromDegress(dataHour.getWindBearing(), mContext));

            }
            // Checked on its own rather than as an else of the hourly test; only the day-list tag
            // fills a day row.
            if (sTAG.equals(Const.TAG_WeatherListDayFragment)) {
                dataDay = (DataDay) arrDay.get(position);
                viewholder.tvDay.setVisibility(View.VISIBLE);
                viewholder.llTemperature.setVisibility(View.GONE);
                viewholder.llMinMaxTemperature.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(Utils.getBackGroundItemDetailsWeather(dataDay.getIcon()));

                if (isCheckTemperature) {
                    // Day rows put the daily maximum apparent temperature in the feels-like field,
                    // and they fill the min and max pair instead of a single temperature.
                    viewholder.tvWillChill.setText(Math.round(dataDay.getApparentTemperatureMax()) + "");
                    viewholder.tvDewPoit.setText(Math.round(dataDay.getDewPoint()) + "");
                    viewholder.tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
                    viewholder.tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                } else {
                    viewholder.tvWillChill.setText(Math.round(Utils.convertFtoC(dataDay.getApparentTemperatureMax())) + "");
                    viewholder.tvDewPoit.setText(Math.round(Utils.convertFtoC(dataDay.getDewPoint())) + "");
                    viewholder.tvMaxTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())) + "");
                    viewholder.tvMinTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())) + "");
                }

                if (isDistance) {
                    viewholder.tvWindSpeed.setText(Math.round(Utils.convertMitoKm(dataDay.getWindSpeed())) + " km/h");
                    viewholder.tvVisibility.setText(Math.round(Utils.convertMitoKm(dataDay.getVisibility())) + " km");
                } else {
                    viewholder.tvWindSpeed.setText(Math.round(dataDay.getWindSpeed()) + " mi/h");
                    viewholder.tvVisibility.setText(Math.round(dataDay.getVisibility()) + " mi");
                }


                // The weekday name follows the day-and-month text in tvTimeHour, so it is prefixed
                // with " - ".
                viewholder.tvDay.setText(" - " + Utils.getDayOfWeekString(dataDay.getTime(), mTimeZone, mContext));
                viewholder.tvTimeHour.setText(Utils.getDayAndMonth(dataDay.getTime(), mTimeZone));
                viewholder.tvHumidity.setText(Math.round((dataDay.getHumidity() * 100.0)) + " %");
                viewholder.tvPrecipitation.setText(dataDay.getPrecipIntensity() + " in");
                viewholder.tvPressure.setText(Math.round(dataDay.getPressure()) + "mbar");
                // Day rows hide the single temperature field, because the min and max values in
                // llMinMaxTemperature carry the day's range.
                viewholder.tvTemperature.setVisibility(View.GONE);
                viewholder.ivWeather.setImageResource(Utils.getIconWeatherDay(dataDay.getIcon()));

                viewholder.tvWindDect.setText(Utils.windDirectionFromDegress(dataDay.getWindBearing(), mContext));
            }

        }
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs only on inflation; ad rows
     * use only adsContainer, and weather rows use the rest.
     */
    public class Viewholder {
        TextView tvTimeHour, tvHumidity, tvPrecipitation, tvWindSpeed, tvWillChill, tvDewPoit, tvVisibility, tvPressure, tvTemperature, tvMinTemperature, tvMaxTemperature, tvTypeTemperature, tvWindDect, tvDay;
        ImageView ivWeather;
        LinearLayout llTemperature, llMinMaxTemperature;
        // ad container for native ad rows
        ViewGroup adsContainer;
    }

}
