/*
 * Backs a list view of search results, showing each result's formatted address and passing row
 * taps with their position to the ItemClickListener. Rows are recycled. A row is inflated, and its
 * ViewHolder stored as its tag, only when no convertView is supplied. Otherwise the holder stored
 * on the recycled view is reused.
 */
package com.obralix.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.weather.R;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.weather.ItemClickListener;

import java.util.ArrayList;

public class AdapterSearch extends BaseAdapter {
    private Context context;

    private ArrayList<Address> arrAddress;

    private ItemClickListener itemClickListener;

    public AdapterSearch(Context context, ArrayList<Address> arrAddress
            , ItemClickListener itemClickListener){
        this.context = context;
        this.arrAddress = arrAddress;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return arrAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return arrAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id belongs to a position rather than to a
        // particular address.
        return position;
    }

    public class ViewHolder{
        TextView tvAddress;
        LinearLayout llItemSearch;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so the layout root is not attached here and gets no
            // layout params from the list.
            convertView = inflater.inflate(R.layout.item_search_location, null);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            viewHolder.llItemSearch = (LinearLayout) convertView.findViewById(R.id.ll_item_search);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Address address = arrAddress.get(position);
        viewHolder.tvAddress.setText(address.getFormatted_address());

        // A new listener is set on every call, so a recycled row reports the position it now
        // shows, not the one it was created for.
        viewHolder.llItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is always false from this adapter.
                itemClickListener.onClick(v, position, false);
            }
        });

        return convertView;
    }
}
