/*
 * Fills a RecyclerView with one row per hourly forecast entry, showing the time of day, a small
 * weather icon and the rounded temperature. Temperatures are shown as given when
 * isCheckTemperature is true and are passed through Utils.convertFtoC otherwise. Each row reports
 * clicks to the OnMenuClickListener when one is set. It also reports every touch, together with
 * the row position, to the OnMenuTouchListener.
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
import com.obralix.weather.models.Weather.DataHour;
import com.obralix.weather.utils.Utils;
import com.obralix.weather.weather.OnMenuClickListener;
import com.obralix.weather.weather.OnMenuTouchListener;

import java.util.ArrayList;

public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.ViewHolder> {
    protected Context mContext;
    private ArrayList<DataHour> arrData;
    private String mTimeZone;
    boolean isCheckTemperature;
    private OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherHour(Context context, ArrayList<DataHour> arrData, String mTimeZone,
                              boolean isCheckTemperature, OnMenuClickListener onMenuClickListener
            , OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;

        this.mTimeZone = mTimeZone;

        this.arrData = arrData;

        this.isCheckTemperature = isCheckTemperature;

        this.onMenuClickListener = onMenuClickListener;

        this.onMenuTouchListener = onMenuTouchListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHour, tvTemperature;
        public ImageView ivIconHourly;
        private LinearLayout llHour;

        public ViewHolder(View view) {
            super(view);
            // đối tượng của layout mà bạn sẽ thao tác
            tvHour = (TextView) view.findViewById(R.id.tvHourItem);
            tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
            ivIconHourly = (ImageView) view.findViewById(R.id.ivIconHourly);
            llHour = (LinearLayout) view.findViewById(R.id.ll_hour);
        }
    }

    // Tạo mới một View, được gọi bởi layout manager
    @Override
    public AdapterWeatherHour.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new ViewHolder(itemView);
    }

    // Thay thể các nội dung a view (được gọi bởi layout  manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // lấy một phần tử từ dataset với vị trí tương ứng.
        final DataHour mDataHourly = arrData.get(position);
        // Formats the entry's time in mTimeZone with the same Utils.getHourAndMutine helper the
        // slider uses for sunrise and sunset.
        holder.tvHour.setText(Utils.getHourAndMutine(mDataHourly.getTime(), mTimeZone));

        holder.ivIconHourly.setImageResource(Utils.getIconWeatherMin(mDataHourly.getIcon()));
        // Both branches round to a whole number, so for example 58.4 is shown as "58".
        if (isCheckTemperature) {
            holder.tvTemperature.setText("" + Math.round(mDataHourly.getTemperature()));
        } else {
            holder.tvTemperature.setText("" + Math.round(Utils.convertFtoC(mDataHourly.getTemperature())));
        }

        holder.llHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May be null; the check skips the call in that case, and the listener receives
                // only the view and false, with no position.
                if (onMenuClickListener != null) {
                    onMenuClickListener.onClick(v,false);
                }
            }
        });

        holder.llHour.setOnTouchListener(new View.OnTouchListener() {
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
        return arrData.size();
    }
}
