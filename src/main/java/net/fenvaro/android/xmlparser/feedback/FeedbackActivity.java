/*
 * Builds the feedback page in code: a vertical layout with a multi-line text field and a send
 * button that sends the text through a system share chooser. The "style" extra picks the colours.
 * The text colour is the reverse of the background's, so it stays readable on either.
 */
package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.fenvaro.promotionsdk.R;

/**
 * The feedback page: the user writes a message and sends it with an app of their choice. Style 1 is a light page,
 * any other a dark one.
 */
public class FeedbackActivity extends Activity {

    public static void start(Context context, int style) {
        context.startActivity(new Intent(context, FeedbackActivity.class).putExtra("style", style));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 1, so a page started without start is light.
        boolean light = getIntent().getIntExtra("style", 1) == 1;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(getResources().getColor(light ? R.color.white : R.color.theme_01_bg));
        EditText message = new EditText(this);
        message.setHint(R.string.promotion_feedback_hint);
        message.setMinLines(5);
        message.setTextColor(getResources().getColor(light ? R.color.theme_01_bg : R.color.white));
        page.addView(message);
        Button send = new Button(this);
        send.setText(R.string.promotion_feedback_send);
        // The message is read when the button is tapped, not when the page is built, so the latest
        // typed text is sent. The subject is the app's name.
        send.setOnClickListener(v -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, message.getText().toString()), null)));
        page.addView(send);
        setContentView(page);
    }
}
