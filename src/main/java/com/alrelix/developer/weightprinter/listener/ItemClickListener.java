package com.alrelix.developer.weightprinter.listener;

import android.view.View;

/**
 * Told when a row of a list is tapped: its view, position and item, and which list it came from.
 */
public interface ItemClickListener {
    void onItemClick(View v, int position, Object object, int from);
}
