/*
 * Fills a RecyclerView with one row per daily forecast entry, showing the date label, a small
 * weather icon, and the rounded minimum and maximum temperatures. Temperatures are shown as given
 * when isCheckTemperature is true and are passed through Utils.convertFtoC otherwise. Each row
 * reports clicks to the OnMenuClickListener when one is set. It also reports every touch, together
 * with the row position, to the OnMenuTouchListener.
 */
package com.obralix.weather.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.weather.R;
import com.obralix.weather.models.Weather.DataDay;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.OnMenuClickListener;
import com.obralix.weather.weather.OnMenuTouchListener;

import java.util.ArrayList;

public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.ViewHolder> {
    protected Context mContext;
    private ArrayList<DataDay> arrDataDay;
    private String mTimeZone;
    private boolean isCheckTemperature;
    /**
     * May be null; the click handler checks for null before calling it.
     */
    OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherDay(Context context, ArrayList<DataDay> arrDataDay, String mTimezone,
                             boolean isCheckTemperature,OnMenuClickListener onMenuClickListener
            , OnMenuTouchListener onMenuTouchListener){
        this.mContext = context;
        this.arrDataDay = arrDataDay;
        this.mTimeZone = mTimezone;
        this.isCheckTemperature = isCheckTemperature;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDay, tvMinTemperature, tvMaxTemperature;
        public LinearLayout llDay;
        public ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);
            // đối tượng của layout mà bạn sẽ thao tác
            tvDay = (TextView) view.findViewById(R.id.tvDayItem);
            tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            llDay = (LinearLayout) view.findViewById(R.id.ll_day);
            ivIcon = (ImageView) view.findViewById(R.id.ivIconDay);
        }
    }

    // Tạo mới một View, được gọi bởi layout manager
    @Override
    public AdapterWeatherDay.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_view, parent, false);
        return new ViewHolder(itemView);
    }

    // Thay thể các nội dung a view (được gọi bởi layout  manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // lấy một phần tử từ dataset với vị trí tương ứng.
        final DataDay mDataDay = arrDataDay.get(position);

        // The label depends on mTimeZone as well as the entry's time, since both are passed to
        // Utils.getDayAndMonth.
        holder.tvDay.setText(Utils.getDayAndMonth(mDataDay.getTime(), mTimeZone));
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(mDataDay.getIcon()));

        if(isCheckTemperature){
            // Math.round gives a whole number, so for example 71.6 is shown as "72"; the same
            // rounding applies to the converted values below.
            holder.tvMinTemperature.setText(""+ Math.round(mDataDay.getTemperatureMin()));
            holder.tvMaxTemperature.setText(""+ Math.round(mDataDay.getTemperatureMax()));
        }else{
            holder.tvMinTemperature.setText(""+Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin())));
            holder.tvMaxTemperature.setText(""+Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax())));
        }

        holder.llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) {
                    // The click carries no position: the listener gets only the view and false.
                    onMenuClickListener.onClick(v,false);
                }
            }
        });

        holder.llDay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every touch event on the row, such as press, move and release, so one
                // tap can call the listener several times with the same position.
                onMenuTouchListener.onTouch(v, position);
                // Returning false leaves the event unconsumed, so the row's own touch handling
                // still runs and the click listener set above can fire.
                return false;
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return arrDataDay.size();
    }
}
