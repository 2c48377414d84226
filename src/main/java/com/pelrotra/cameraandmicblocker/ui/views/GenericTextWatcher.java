/*
 * Attached to one of the three location fields. It maps the field's id to a slot of the shared
 * FileUtils.appState array and stores the new text there. It then writes the whole array to the
 * state file and broadcasts the slot and text locally. A watcher on any other view id does
 * nothing.
 */
package com.pelrotra.cameraandmicblocker.ui.views;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

/**
 * Saves the latitude, longitude or radius field to StateFile.txt on each change and tells the
 * location service through "lat_lon_changed".
 */
public class GenericTextWatcher implements TextWatcher {

    private final EditText editText;

    public GenericTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every keystroke, so partial input such as "12." is saved and broadcast as
        // typed; nothing here checks that it is a number.
        int index;
        switch (editText.getId()) {
            case R.id.et_latitude:
                index = 2;
                break;
            case R.id.et_longitude:
                index = 3;
                break;
            case R.id.et_radius:
                index = 4;
                break;
            default:
                return;
        }
        String value = editable.toString();
        FileUtils.appState[index] = value;
        FileUtils.getInstance().updateStateTxtFile(editText.getContext(), FileUtils.appState);

        Intent intent = new Intent("lat_lon_changed");
        // The extra is a two-element array holding the slot index as text and the new value; for
        // example, a radius of 250 sends {"4", "250"}.
        intent.putExtra("appStateChanged", new String[]{String.valueOf(index), value});
        LocalBroadcastManager.getInstance(editText.getContext()).sendBroadcast(intent);
    }
}
