/*
 * Lets the user pick the app language from a spinner and applies the choice as soon as an item is
 * selected. Labels come from R.array.language_array and the codes passed to LocaleHelper come from
 * R.array.langauge_array_code, matched by position. The two arrays must therefore keep the same
 * length and order. Leaving through the back image or the system back key sends a local
 * "app_language_update" broadcast before finishing.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.utils.LocaleHelper;

public class LanguageActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.tv_header_title)
    TextView tvTitle;
    @BindView(R.id.sp_language)
    Spinner spLanguage;
    @BindView(R.id.tv_change_language)
    TextView tvChangeLanguage;

    /**
     * Stays 0, the first entry, when the current language code matches none in the code array.
     */
    private int selectedItem = 0;
    private String[] languageArrayCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ButterKnife.bind(this);
        tvTitle.setText(R.string.txt_language);

        languageArrayCode = getResources().getStringArray(R.array.langauge_array_code);
        String languageCode = LocaleHelper.getLanguage(this);
        for (int i = 0; i < languageArrayCode.length; i++) {
            if (languageCode.equals(languageArrayCode[i])) {
                selectedItem = i;
                break;
            }
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.language_array, R.layout.inflate_spinner_title);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLanguage.setAdapter(adapter);
        spLanguage.setSelection(selectedItem);
        spLanguage.setOnItemSelectedListener(this);
    }

    @OnClick(R.id.iv_back)
    public void onBackPress() {
        backPressed();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed() {
        Intent intent = new Intent("app_language_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        // The position indexes the code array directly. For example, picking the third label
        // applies languageArrayCode[2].
        updateViews(languageArrayCode[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context through LocaleHelper.onAttach lets the helper choose the
        // locale that the activity's resources start with.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void updateViews(String languageCode) {
        // The texts are reloaded from the Resources of the context that setLocale returns, not the
        // activity's own. This lets the two labels change without recreating the screen.
        Context context = LocaleHelper.setLocale(this, languageCode);
        Resources resources = context.getResources();

        tvTitle.setText(resources.getString(R.string.txt_language));
        tvChangeLanguage.setText(resources.getString(R.string.choose_language));
    }
}
