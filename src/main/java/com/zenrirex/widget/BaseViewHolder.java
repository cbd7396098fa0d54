package com.zenrirex.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A RecyclerView holder that finds views inside its item view. */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Searches itemView on every call and returns null when the id is not inside it.
     */
    public View findView(int id) {
        return itemView.findViewById(id);
    }
}
