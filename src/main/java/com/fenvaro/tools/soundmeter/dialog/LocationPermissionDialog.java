/*
 * Shows a themed prompt about missing location access, and on its one authorize action it asks for
 * the location permission, starts location updates or opens the system location settings. onCreate
 * inflates the layout, bindViews then finds the views, and setupWindow sizes the window and calls
 * applyTheme, which passes one colour set to applyColors. This order matters because each step
 * uses views found by the step before it. The two int fields fixed at construction choose the
 * colours (dialogTheme) and the branch taken on click (permissionType). The click path writes the
 * static LocationHelper.permissionRequested flag before it hands control to LocationHelper.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.location.LocationHelper;

import app.util.DisplayUtils;
import app.util.DrawableTinter;

import java.lang.ref.WeakReference;

/**
 * 定位权限申请提示框
 */
public class LocationPermissionDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    /**
     * Selects the colour scheme, and only 1 to 4 are matched. Any other value leaves the layout's
     * own background and text colours untouched.
     */
    private final int dialogTheme;
    /**
     * 1 is the branch for a missing permission and 2 the branch for a disabled device location
     * service. With any other value the authorize button only closes the dialog.
     */
    private final int permissionType;

    private ConstraintLayout rootLayout;
    private ImageView locationIcon;
    private TextView titleText;
    private TextView descText;
    private TextView authorizeText;

    /**
     * The superclass and the context field both read the same referent, so it must still be alive
     * here. onClick later casts this context to Activity, so it has to be an Activity or that cast
     * throws.
     */
    public LocationPermissionDialog(WeakReference weakReference,int dialogTheme, int permissionType) {
        super((Context) weakReference.get());
        this.context = (Context) weakReference.get();
        this.dialogTheme = dialogTheme;
        this.permissionType = permissionType;
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog takes 86% of the screen width, truncated to int, so a 1080 px wide screen
        // gives 928 px.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        window.setAttributes(layoutParams);

        applyTheme();
        // Authorize is the only view wired to onClick.
        authorizeText.setOnClickListener(this);
    }

    private void bindViews() {
        rootLayout = this.findViewById(R.id.dialog_location_permission_cl_root);
        locationIcon = this.findViewById(R.id.dialog_location_permission_iv_location);
        titleText = this.findViewById(R.id.dialog_location_permission_tv_location_permission);
        descText = this.findViewById(R.id.dialog_location_permission_tv_location_permission_des);
        authorizeText = this.findViewById(R.id.dialog_location_permission_tv_authorize);
    }

    private void applyColors(int bgRes, int titleColor,int desColor, int authorizeColor) {
        rootLayout.setBackgroundResource(bgRes);
        titleText.setTextColor(titleColor);
        descText.setTextColor(desColor);
        authorizeText.setTextColor(authorizeColor);
        Drawable src = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_permission_location, null);
        // The location icon is tinted with the title colour, so it follows the chosen theme
        // without its own colour parameter.
        locationIcon.setImageDrawable(DrawableTinter.tint(src, titleColor));
    }

    private void applyTheme() {
        if (dialogTheme == 1) {
            applyColors(R.drawable.dialog_theme_01_bg, context.getResources().getColor(R.color.theme_01_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_01_context_text),context.getResources().getColor(R.color.dialog_theme_01_ok_text));
        } else if (dialogTheme == 2) {
            applyColors(R.drawable.dialog_theme_02_bg, context.getResources().getColor(R.color.theme_02_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_02_context_text),context.getResources().getColor(R.color.dialog_theme_02_ok_text));
        } else if (dialogTheme == 3) {
            applyColors(R.drawable.dialog_theme_03_bg, context.getResources().getColor(R.color.theme_03_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_03_context_text),context.getResources().getColor(R.color.dialog_theme_03_ok_text));
        } else if (dialogTheme == 4) {
            applyColors(R.drawable.dialog_theme_04_bg, context.getResources().getColor(R.color.theme_04_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_04_context_text),context.getResources().getColor(R.color.dialog_theme_04_ok_text));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_location_permission_tv_authorize) {
            dismiss();
            if (permissionType == 1) { // 权限不足
                // shouldShowRequestPermissionRationale is false before the first request and after
                // the user has chosen not to be asked again. In that case the permission is
                // requested. Otherwise location updates are started directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)){
                    // The shared static flag is set just before each call that sends the user to a
                    // system screen.
                    LocationHelper.permissionRequested = true;
                    LocationHelper.requestLocationPermission(context);
                } else {
                    LocationHelper.startLocationUpdates(context);
                }
            } else if (permissionType == 2) { // 设备位置信息未开启
                // If location is already on, the click only closes the dialog.
                if (!LocationHelper.isLocationEnabled(context)){
                    LocationHelper.permissionRequested = true;
                    LocationHelper.openLocationSettings(context);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById only returns views from
        // the inflated content.
        setContentView(R.layout.dialog_location_permission);
        bindViews();
        setupWindow();

    }
}
