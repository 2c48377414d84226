/*
 * Feeds the navigation drawer's rows from two parallel arrays, KEYS and LABELS, matched by
 * position. A row's click reports its key, not its label, to the IASCommon callback, so the
 * receiving screen decides what each entry opens.
 */
package com.pelrotra.cameraandmicblocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.interfaces.IASCommon;

/**
 * The drawer's items. A tap calls onResponse("left_menu", key) with the item's key.
 */
public class LeftMenuAdapter extends BaseAdapter {

    /**
     * KEYS and LABELS must keep the same length and order. getCount uses only KEYS.length, so a
     * missing label throws ArrayIndexOutOfBoundsException in getView.
     */
    private static final String[] KEYS = {"about", "settings", "share", "language", "password", "whitelist"};
    private static final int[] LABELS = {R.string.txt_about, R.string.action_settings, R.string.txt_share,
            R.string.txt_language, R.string.txt_password, R.string.txt_whitelist};

    private final Context context;
    private final IASCommon iasCommon;

    public LeftMenuAdapter(Context context, IASCommon iasCommon) {
        this.context = context;
        this.iasCommon = iasCommon;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The row layout's root must be a TextView or the cast
        // fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_left_menu, parent, false));
        view.setText(LABELS[position]);
        // The listener is replaced on every bind, so a recycled row reports the key of its current
        // position; for example, position 4 sends "password".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iasCommon.onResponse("left_menu", KEYS[position]);
            }
        });
        return view;
    }
}
