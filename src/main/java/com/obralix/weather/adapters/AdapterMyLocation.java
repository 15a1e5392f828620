/*
 * Shows saved addresses in a RecyclerView, one row per address with its formatted text and a
 * delete icon whose visibility depends on isDelete. Tapping a row passes its position to the
 * ItemClickListener. Tapping the delete icon opens a confirmation dialog. Confirming removes the
 * address from the list, calls Preference.removeDataBase with the same position, refreshes the
 * rows and then calls the DeleteListener. The constructor keeps the caller's list by reference, so
 * removals here also change that list.
 */
package com.obralix.weather.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.weather.R;
import com.obralix.weather.database.Preference;
import com.obralix.weather.models.Location.Address;
import com.obralix.weather.weather.ItemClickListener;

import java.util.ArrayList;

public class AdapterMyLocation extends RecyclerView.Adapter<AdapterMyLocation.ViewHolder> {
    private Context context;

    private ArrayList<Address> arrAddress = new ArrayList<>();

    private ItemClickListener itemClickListener;

    private DeleteListener deleteListener;

    /**
     * When true, every bound row shows the delete icon; when false the icon is set to GONE so it
     * takes no space in the row.
     */
    private boolean isDelete;

    public AdapterMyLocation(Context context, ArrayList<Address> arrAddress, boolean isDelete
            , ItemClickListener itemClickListener, DeleteListener deleteListener){
        this.context = context;
        this.arrAddress = arrAddress;
        this.isDelete = isDelete;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
    }

    /**
     * Called only after a confirmed delete has already changed the list and notified the adapter,
     * so the receiver sees the new size.
     */
    public interface DeleteListener{
        void onDelete();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvInfoLocation;
        private ImageView ivDelete;
        private LinearLayout llMyLocation;

        public ViewHolder(View view) {
            super(view);
            // đối tượng của layout mà bạn sẽ thao tác
            tvInfoLocation = (TextView) view.findViewById(R.id.tvInfoLocation);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            llMyLocation = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }

    // Tạo mới một View, được gọi bởi layout manager
    @Override
    public AdapterMyLocation.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(itemView);
    }

    // Thay thể các nội dung a view (được gọi bởi layout  manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // lấy một phần tử từ dataset với vị trí tương ứng.
        holder.tvInfoLocation.setText(arrAddress.get(position).getFormatted_address());
        if(isDelete){
            holder.ivDelete.setVisibility(View.VISIBLE);
        }else{
            holder.ivDelete.setVisibility(View.GONE);
        }

        // The position captured here is the one from this bind; it changes only when the row is
        // bound again.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });

        holder.llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is always false from this adapter.
                itemClickListener.onClick(v, position, false);
            }
        });
    }

    /**
     * Nothing is removed until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    private void showDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.dialog_delete_address);
        alertDialog.setMessage(R.string.dialog_msg_delete_address);
        alertDialog.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // removeItem runs first, so onDelete is called after the list and the row
                // notifications are already updated.
                removeItem(position);
                deleteListener.onDelete();
            }
        });
        alertDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        alertDialog.show();
    }

    private void removeItem(int position) {
        // Setting this keeps the delete icon visible on every row that is rebound after the
        // removal.
        isDelete = true;
        arrAddress.remove(position);
        //Xoa trong cua sharepreference
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so their click handlers capture the
        // shifted positions. For example, with 3 addresses, deleting index 1 leaves 2, and the
        // address that was at index 2 is rebound and now reports 1.
        notifyItemRangeChanged(position, arrAddress.size());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return arrAddress.size();
    }

}
