/*
 * Builds a fixed two-page slider of current weather details. Page 0 shows humidity, precipitation
 * intensity, apparent temperature and sunrise. Page 1 shows dew point, visibility, pressure and
 * sunset. Both pages show the icon for the current conditions. Each page view is inflated afresh
 * in instantiateItem, added to the container, returned as the page key and removed again in
 * destroyItem. Two flags choose the units: isStatusTemperature decides whether temperatures go
 * through Utils.convertFtoC, and isStatusDistance picks kilometres or miles for visibility.
 */
package com.obralix.weather.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.weather.R;
import com.obralix.weather.models.Weather.Currently;
import com.obralix.weather.models.Weather.WeatherEntity;
import com.obralix.weather.utils.Utils;

public class AdapterSlideHome extends PagerAdapter {
    /**
     * Fixed page count; instantiateItem builds the left page for 0 and the right page for any
     * other position.
     */
    private int numberPage = 2;
    private Context context;
    private LayoutInflater inflater;
    private Currently currently;
    private WeatherEntity weatherEntity;
    private String timezone;
    private boolean isStatusDistance;
    private boolean isStatusTemperature;

    public AdapterSlideHome(Context context, WeatherEntity weatherEntity, boolean isStatusTemperature,
                            boolean isStatusDistance, String timezone){
        this.weatherEntity = weatherEntity;
        this.isStatusDistance = isStatusDistance;
        this.isStatusTemperature = isStatusTemperature;
        this.timezone = timezone;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return numberPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a key matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertview;
        // Read again on every call, so each page shows whatever weatherEntity holds at the moment
        // the page is built.
        currently = weatherEntity.getCurrently();
        if(position == 0){
            ViewHolder holder = new ViewHolder();
            convertview = inflater.inflate(R.layout.item_home_left, container, false);
            assert convertview != null;
            holder.ivWeather =(ImageView) convertview.findViewById(R.id.iv_Weather_Left);
            holder.tvHumidity = (TextView) convertview.findViewById(R.id.tvHumidity);
            holder.tvPrecipitation = (TextView) convertview.findViewById(R.id.tvPrecipitation);
            holder.tvWindChill = (TextView) convertview.findViewById(R.id.tvWill);
            holder.tvSunrise = (TextView) convertview.findViewById(R.id.tvSunrise);

            holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            // Humidity arrives as a fraction; for example 0.634 becomes 63.4 after scaling, rounds
            // to 63 and is shown as "63%".
            holder.tvHumidity.setText(Math.round(currently.getHumidity() * 100) + "%");
            holder.tvPrecipitation.setText(currently.getPrecipIntensity() + " in");
            // Sunrise comes from the first entry of the daily data and is formatted in the given
            // timezone.
            holder.tvSunrise.setText(""+ Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime()
                    , timezone));
            // When true the value is shown as given; otherwise it is passed through
            // Utils.convertFtoC before rounding.
            if(isStatusTemperature){
                holder.tvWindChill.setText(""+Math.round(currently.getApparentTemperature()));
            }else{
                holder.tvWindChill.setText(""+Math.round(Utils.convertFtoC(currently.getApparentTemperature())));
            }
        }else{
            ViewHolder holder = new ViewHolder();
            assert position != 0;
            convertview = inflater.inflate(R.layout.item_home_right, container, false);
            holder.ivWeather =(ImageView) convertview.findViewById(R.id.iv_Weather);
            holder.tvDewPoint = (TextView) convertview.findViewById(R.id.tvDewPoint);
            holder.tvVisibility = (TextView) convertview.findViewById(R.id.tvVisibility);
            holder.tvPressure = (TextView) convertview.findViewById(R.id.tvPressure);
            holder.tvSunset = (TextView) convertview.findViewById(R.id.tvSunset);

            holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            holder.tvPressure.setText(Math.round(currently.getPressure()) + " mbar");
            holder.tvSunset.setText(""+Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime()
                    , timezone));
            if(isStatusTemperature){
                holder.tvDewPoint.setText(""+Math.round(currently.getDewPoint()));
            }else{
                holder.tvDewPoint.setText(""+Math.round(Utils.convertFtoC(currently.getDewPoint())));
            }
            if(isStatusDistance){
                // When true visibility is converted with Utils.convertMitoKm and rounded;
                // otherwise the raw value is shown unrounded with " mi".
                holder.tvVisibility.setText(Math.round(Utils.convertMitoKm(currently.getVisibility()))+ " km");
            }else{
                holder.tvVisibility.setText(currently.getVisibility()+ " mi");
            }
        }
        container.addView(convertview);
        return convertview;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it is given, so pages are always
        // rebuilt from the current fields.
        return null;
    }

    /**
     * Holds the views of one page; the left page fills only its four fields and the right page
     * fills only the other four.
     */
    public class ViewHolder{
        ImageView ivWeather;
        TextView tvHumidity, tvPrecipitation, tvWindChill, tvSunrise;
        TextView tvDewPoint, tvVisibility, tvPressure, tvSunset;
    }
}
