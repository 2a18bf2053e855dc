package com.mivonia.professionalFrench.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager without predictive item animations. The shortcut list calls
 * notifyDataSetChanged and notifyItemMoved/notifyItemRemoved together, which a predictive layout
 * pass cannot reconcile.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
