/*
 * RecyclerView adapter over a list of search-result POIs, one row each. The rows show the text
 * fields, and the two buttons hand either the POI's coordinates and name or its phone number to
 * one listener set by the host.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.belvalin.android.healthcity_wonders.R;

import java.util.List;
import java.util.Locale;

/**
 * List rows of a POI search: number and name, address, distance and phone, with buttons to
 * navigate there and to call.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {

    public interface OnPoiItemClickListener {
        void onNavigate(double latitude, double longitude, String name);

        void onCall(String mobile);
    }

    private final Context context;
    /**
     * Held by reference, not copied; changes to the list show only after the host calls a notify
     * method.
     */
    private final List<PoiItem> poiItems;
    /**
     * Must be set before any button is tapped, because the click handlers call it without a null
     * check.
     */
    private OnPoiItemClickListener onPoiItemClickListener;

    public PoiAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    public void setOnPoiItemClickListener(OnPoiItemClickListener listener) {
        this.onPoiItemClickListener = listener;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches it later.
        return new PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {
        PoiItem item = poiItems.get(position);
        // Numbered like the overlay's markers: row 1 is poi_marker_1.
        holder.txtName.setText((position + 1) + ". " + item.getTitle());
        holder.txtAddress.setText(item.getSnippet());
        // Distances under 1000 m show in whole metres and longer ones in kilometres with one
        // decimal: 850 gives "850m" and 12600 gives "12.6km". Locale.US keeps the dot as the
        // decimal separator.
        holder.txtDistance.setText(item.getDistance() < 1000 ? item.getDistance() + "m"
                : String.format(Locale.US, "%.1fkm", item.getDistance() / 1000.0));
        holder.txtPhone.setText(item.getTel());
        LatLonPoint point = item.getLatLonPoint();
        // Each bind sets fresh listeners that capture this row's item, so a recycled row never
        // acts on an earlier POI.
        holder.btnNavigate.setOnClickListener(v -> onPoiItemClickListener.onNavigate(point.getLatitude(), point.getLongitude(), item.getTitle()));
        holder.btnCall.setOnClickListener(v -> onPoiItemClickListener.onCall(item.getTel()));
    }

    @Override
    public int getItemCount() {
        return poiItems.size();
    }

    static class PoiViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtAddress;
        final TextView txtDistance;
        final TextView txtPhone;
        final Button btnNavigate;
        final Button btnCall;

        PoiViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_poi_name);
            txtAddress = itemView.findViewById(R.id.txt_poi_address);
            txtDistance = itemView.findViewById(R.id.txt_poi_distance);
            txtPhone = itemView.findViewById(R.id.txt_poi_phone);
            btnNavigate = itemView.findViewById(R.id.btn_navigate);
            btnCall = itemView.findViewById(R.id.btn_call);
        }
    }
}
