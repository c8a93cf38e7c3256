/*
 * Shows a title, a message and one button as a screen of its own, started through show with the
 * texts as intent extras. onCreate fills the dialog_prompt layout from those extras, and the
 * button closes the screen.
 */
package im.yifei.seeu.module.videocall.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

/**
 * PromptDialog as a dialog-styled screen, so it can be shown from any context, also after the
 * calling screen is gone.
 */
public class PromptDialogActivity extends BaseActivity {

    public static void show(Context context, String title, String content) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
        // service or the application.
        context.startActivity(new Intent(context, PromptDialogActivity.class)
                .putExtra("title", title)
                .putExtra("content", content)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        String title = getIntent().getStringExtra("title");
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so either one
        // hides the title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.cry).setVisibility(View.VISIBLE);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
