/*
 * Screen for choosing one of four themes. It colours itself with the current theme and ticks that
 * theme's row. On a tap it stores the new choice and restarts MainActivity with it. NAMES and
 * TICKS are parallel arrays, so position i in both belongs to theme i + 1.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.base.BaseActivity;

import app.util.DrawableTinter;

/**
 * The four themes, the chosen one ticked. A choice is stored under "theme" and handed to
 * MainActivity, which takes it on ("is_switch_theme").
 */
public class ThemeActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] NAMES = {R.id.theme_tv_theme_default, R.id.theme_tv_theme_simplicity,
            R.id.theme_tv_theme_three, R.id.theme_tv_theme_four};
    private static final int[] TICKS = {R.id.theme_iv_selected_theme_one, R.id.theme_iv_selected_theme_two,
            R.id.theme_iv_selected_theme_three, R.id.theme_iv_selected_theme_four};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        Toolbar toolbar = findViewById(R.id.theme_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Themes are numbered 1 to 4, and 1 is used when none was stored.
        int theme = preferences.getInt("theme", 1);
        applyTheme(theme, findViewById(R.id.theme_ll_root), toolbar);
        // Only theme 2 tints the navigation icon black and uses its own text colour. The other
        // themes keep white text.
        if (theme == 2) {
            toolbar.setNavigationIcon(DrawableTinter.tint(toolbar.getNavigationIcon(), getResources().getColor(R.color.black)));
        }
        int text = getResources().getColor(theme == 2 ? R.color.theme_02_default_text : R.color.white);
        for (int i = 0; i < NAMES.length; i++) {
            TextView name = findViewById(NAMES[i]);
            name.setTextColor(text);
            name.setOnClickListener(this);
            // Theme 3 shows only the third tick, and a stored value outside 1 to 4 shows none.
            findViewById(TICKS[i]).setVisibility(i + 1 == theme ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A view that is not in NAMES keeps theme 1.
        int theme = 1;
        for (int i = 0; i < NAMES.length; i++) {
            if (view.getId() == NAMES[i]) {
                theme = i + 1;
            }
        }
        preferences.edit().putInt("theme", theme).apply();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_switch_theme", true);
        intent.putExtra("theme", theme);
        startActivity(intent);
        // Finishing keeps this screen off the back stack behind the restarted MainActivity.
        finish();
    }
}
