// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): the view holder.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        // Looks the view up on each call, while the library caches it.
        TextView view = itemView.findViewById(viewId);
        view.setText(text);
        return this;
    }
}
