/*
 * Shows whitelist candidates as checkboxes bound to a caller-owned list of WhiteListAppBean, which
 * is held by reference, not copied. A tap writes the new state into the bean and saves it through
 * DatabaseUtil. It then pins or disables the app's shortcut through AppUtils. Last, it passes the
 * 1/0 state and the bean to the IASCommon callback.
 */
package com.pelrotra.cameraandmicblocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.interfaces.IASCommon;
import com.pelrotra.cameraandmicblocker.model.WhiteListAppBean;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.DatabaseUtil;

import java.util.List;

/**
 * One checkable row per app. A toggle stores the selection, pins or removes the app's shortcut
 * and reports onResponse(isSel, bean).
 */
public class WhiteListAppListAdapter extends RecyclerView.Adapter<WhiteListAppListAdapter.ViewHolder> {

    private final Context context;
    private final List<WhiteListAppBean> list;
    private final IASCommon iasCommon;

    public WhiteListAppListAdapter(Context context, List<WhiteListAppBean> list, IASCommon iasCommon) {
        this.context = context;
        this.list = list;
        this.iasCommon = iasCommon;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_white_list_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WhiteListAppBean bean = list.get(position);
        holder.checkBox.setText(bean.getName());
        // The state is restored before the listener is set again. Only clicks are listened to, so
        // setting a recycled box's state never triggers a save.
        holder.checkBox.setChecked(bean.getIsSel() == 1);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                // The stored 1 or 0 then picks the shortcut branch and goes to the callback.
                bean.setIsSel(holder.checkBox.isChecked() ? 1 : 0);
                // The row is saved before the shortcut call, so a failure in the shortcut step
                // leaves the database already updated.
                DatabaseUtil.getInstance(context).updateWhiteListApp(bean);
                if (bean.getIsSel() == 1) {
                    AppUtils.getInstance().createShortCut(context, bean.getPackageName(), bean.getName());
                } else {
                    AppUtils.getInstance().deleteShortCut(context, bean.getPackageName(), bean.getName());
                }
                iasCommon.onResponse(bean.getIsSel(), bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's only looked-up view, the cb_app checkbox, which shows both the app name and
     * its state.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_app);
        }
    }
}
