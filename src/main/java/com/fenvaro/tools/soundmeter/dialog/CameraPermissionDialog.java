/*
 * Shows a themed dialog that asks for camera and microphone access and, when confirmed, asks the
 * system for whichever of the two is still missing. The caller passes the current grant state, and
 * setupWindow hides the section for each permission already granted. applyTheme then picks a
 * colour set and hands it to applyColors, which paints the text, divider, tinted icons and button.
 * onClick turns the two flags into one of three requestPermissions calls against the supplied
 * activity and then dismisses, so the result goes to that activity, not to this class.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.DrawableTinter;

public class CameraPermissionDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    /**
     * Needed because ActivityCompat.requestPermissions takes an Activity, and the permission
     * result is delivered to it.
     */
    private final Activity activity;

    /**
     * Grant flags captured at construction and never refreshed, so they describe the state when
     * the dialog was built.
     */
    private boolean cameraGranted;
    private boolean micGranted;
    /**
     * Only values 1 to 4 restyle the dialog; any other value leaves the layout's own colours in
     * place.
     */
    private final int theme;

    private ConstraintLayout rootLayout;
    private TextView titleView;
    private ImageView micImage;
    private TextView micPermissionText;
    private TextView micPermissionDesc;
    private View divider;
    private ImageView cameraImage;
    private TextView cameraPermissionText;
    private TextView cameraPermissionDesc;
    private TextView authorizeButton;

    public CameraPermissionDialog(@NonNull Context context,
                                  @NonNull Activity activity,
                                  int theme,
                                  boolean cameraGranted,
                                  boolean micGranted) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.theme = theme;
        this.cameraGranted = cameraGranted;
        this.micGranted = micGranted;
    }

    private void setupWindow() {
        Window window = getWindow();
        // The transparent background leaves only the root layout's drawable visible; the width
        // rule is the same 86% of screen width, truncated to an int.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        window.setAttributes(layoutParams);

        // Each permission that is already granted hides its icon, label and description. The
        // divider separates the two sections, so it is hidden as soon as either section is hidden;
        // with both granted, only the title and button remain.
        if (micGranted) {
            micImage.setVisibility(View.GONE);
            micPermissionText.setVisibility(View.GONE);
            micPermissionDesc.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (cameraGranted) {
            cameraImage.setVisibility(View.GONE);
            cameraPermissionText.setVisibility(View.GONE);
            cameraPermissionDesc.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // Runs after bindViews, since applyColors dereferences every bound view, including the
        // hidden ones.
        applyTheme();
        authorizeButton.setOnClickListener(this);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.dialog_camera_permission_cl_root);
        titleView = findViewById(R.id.dialog_camera_permission_tv_title);
        micImage = findViewById(R.id.dialog_camera_permission_iv_mic);
        micPermissionText = findViewById(R.id.dialog_camera_permission_tv_mic_permission);
        micPermissionDesc = findViewById(R.id.dialog_camera_permission_tv_mic_permission_des);
        divider = findViewById(R.id.dialog_camera_permission_v_divide);
        cameraImage = findViewById(R.id.dialog_camera_permission_iv_camera);
        cameraPermissionText = findViewById(R.id.dialog_camera_permission_tv_camera_permission);
        cameraPermissionDesc = findViewById(R.id.dialog_camera_permission_tv_camera_permission_des);
        authorizeButton = findViewById(R.id.dialog_camera_permission_tv_authorize);
    }

    /**
     * permissionTitleColor is used for both permission labels and as the tint for both icons, so
     * labels and icons always match; textColor is used for the title and both descriptions.
     */
    private void applyColors(int rootBg,
                             int permissionTitleColor,
                             int textColor,
                             int okColor,
                             int dividerColor,
                             int authorizeBg) {
        rootLayout.setBackgroundResource(rootBg);
        titleView.setTextColor(textColor);

        micPermissionText.setTextColor(permissionTitleColor);
        micPermissionDesc.setTextColor(textColor);

        cameraPermissionText.setTextColor(permissionTitleColor);
        cameraPermissionDesc.setTextColor(textColor);

        authorizeButton.setTextColor(okColor);
        divider.setBackgroundColor(dividerColor);

        // Icons are loaded from resources and tinted at runtime, so one pair of drawables serves
        // every theme.
        Drawable micDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_permission_microphone, null);
        micImage.setImageDrawable(DrawableTinter.tint(micDrawable, permissionTitleColor));
        Drawable cameraDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_permission_camera, null);
        cameraImage.setImageDrawable(DrawableTinter.tint(cameraDrawable, permissionTitleColor));

        authorizeButton.setBackgroundResource(authorizeBg);
    }

    private void applyTheme() {
        if (theme == 1) {
            applyColors(R.drawable.dialog_theme_01_bg,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.dialog_theme_01_context_text),
                    context.getResources().getColor(R.color.dialog_theme_01_ok_text),
                    context.getResources().getColor(R.color.theme_01_divider_color),
                    R.drawable.theme_01_bottom_nav_bar_bg
            );
        } else if (theme == 2) {
            applyColors(R.drawable.dialog_theme_02_bg,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.dialog_theme_02_context_text),
                    context.getResources().getColor(R.color.dialog_theme_02_ok_text),
                    context.getResources().getColor(R.color.theme_02_divider_color),
                    R.drawable.theme_01_bottom_nav_bar_bg
            );
        } else if (theme == 3) {
            applyColors(R.drawable.dialog_theme_03_bg,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.dialog_theme_03_context_text),
                    context.getResources().getColor(R.color.dialog_theme_03_ok_text),
                    context.getResources().getColor(R.color.theme_03_divider_color),
                    R.drawable.theme_01_bottom_nav_bar_bg
            );
        } else if (theme == 4) {
            applyColors(R.drawable.dialog_theme_04_bg,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.dialog_theme_04_context_text),
                    context.getResources().getColor(R.color.dialog_theme_04_ok_text),
                    context.getResources().getColor(R.color.theme_04_divider_color),
                    R.drawable.theme_01_bottom_nav_bar_bg
            );
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_camera_permission_tv_authorize) {
            if (!cameraGranted && !micGranted) {
                // When both are missing, one request covers both permissions; the request code 103
                // is the value the activity receives in its permission-result callback.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 103);
            } else if (!cameraGranted) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 103);
            } else if (!micGranted) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 103);
            }
        }
        // Dismisses on every click, including after a request, so this dialog never sees the
        // outcome.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView, bindViews and setupWindow must run in this order, because each step
        // relies on views made available by the one before.
        setContentView(R.layout.dialog_camera_permission);
        bindViews();
        setupWindow();
    }
}
