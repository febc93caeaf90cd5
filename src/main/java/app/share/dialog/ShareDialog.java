/*
 * Shows a share dialog that offers photo or audio sharing plus a close icon, and reports the
 * choice through ShareListener. onCreate sets the layout, initID looks up the views, and initView
 * then sizes the window, applies a colour scheme picked by the theme number and registers this
 * dialog for clicks. A tap on either option notifies the listener, and any click dismisses the
 * dialog.
 */
package app.share.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.util.DisplayUtils;
import app.util.DrawableTinter;

import com.fenvaro.tools.soundmeter.R;

public class ShareDialog extends AlertDialog implements View.OnClickListener {
    private final ShareListener listener;

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView photoShareView;
    private TextView audioShareView;
    private ImageView closeView;
    private final int theme;
    private final Context context;

    public interface ShareListener {
        void onPhotoShare();

        void onAudioShare();
    }

    public ShareDialog(Context context, int theme, ShareListener listener) {
        // The theme number is not passed to AlertDialog. It only selects colours in selectTheme.
        super(context);
        this.context = context;
        this.theme = theme;
        this.listener = listener;
    }

    private void initView() {
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the root layout's own background resource
            // serve as the visible frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 86% of the screen, truncated: a 1080-pixel screen gives 928.8, which is
            // stored as 928.
            lp.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86f);
            window.setAttributes(lp);
        }
        selectTheme();
        photoShareView.setOnClickListener(this);
        audioShareView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void initID() {
        rootLayout = findViewById(R.id.ll_root);
        titleView = findViewById(R.id.tv_title);
        photoShareView = findViewById(R.id.tv_photo_share);
        audioShareView = findViewById(R.id.tv_audio_share);
        closeView = findViewById(R.id.iv_close);
    }

    private void configWidgetColor(int backgroundResId, int textColor) {
        rootLayout.setBackgroundResource(backgroundResId);
        titleView.setTextColor(textColor);
        photoShareView.setTextColor(textColor);
        audioShareView.setTextColor(textColor);
        Drawable cancelDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_nav_cancel, null);
        closeView.setImageDrawable(DrawableTinter.tint(cancelDrawable, textColor));
    }

    private void selectTheme() {
        // Values 1 to 3 pick their matching scheme, and any other number, such as 0 or 5, falls
        // through to scheme 04.
        if (theme == 1) {
            configWidgetColor(R.drawable.dialog_theme_01_bg, context.getResources().getColor(R.color.theme_01_default_text));
        } else if (theme == 2) {
            configWidgetColor(R.drawable.dialog_theme_02_bg, context.getResources().getColor(R.color.theme_02_default_text));
        } else if (theme == 3) {
            configWidgetColor(R.drawable.dialog_theme_03_bg, context.getResources().getColor(R.color.theme_03_default_text));
        } else {
            configWidgetColor(R.drawable.dialog_theme_04_bg, context.getResources().getColor(R.color.theme_04_default_text));
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon matches neither branch, so it only dismisses the dialog.
        if (v == photoShareView) {
            listener.onPhotoShare();
        } else if (v == audioShareView) {
            listener.onAudioShare();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initID, or findViewById finds nothing. initID must
        // also run before initView, which uses the views it looks up.
        setContentView(R.layout.dialog_share);
        initID();
        initView();

    }
}
