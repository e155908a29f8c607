package com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the list library's view holder (not served by any registry): a plain
 * RecyclerView.ViewHolder that adapters subclass to keep their row's views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
