/*
 * CustomActivityOnCrash shows this screen after a crash. It reads the error details and the
 * restart target from the intent that launched it. The details are shown only when that intent
 * allows it. Tapping restart relaunches the app at the given activity, or closes the app when none
 * is given.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import im.yifei.seeu.R;

/**
 * 崩溃界面：显示错误信息，点击重新启动
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        TextView detailsText = (TextView) findViewById(R.id.tv_error_details);
        if (CustomActivityOnCrash.isShowErrorDetailsFromIntent(getIntent())) {
            detailsText.setText(CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));
        } else {
            detailsText.setVisibility(View.GONE);
        }
        // The class is read once here, so the click listener uses the one from this intent. Null
        // means no restart activity was set, and the tap then closes the app.
        final Class<? extends Activity> restartClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());
        findViewById(R.id.tv_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restartClass != null) {
                    CustomActivityOnCrash.restartApplicationWithIntent(ErrorActivity.this,
                            new Intent(ErrorActivity.this, restartClass));
                } else {
                    CustomActivityOnCrash.closeApplication(ErrorActivity.this);
                }
            }
        });
    }
}
