/*
 * Shows a terms screen. start() launches it with a slide-in animation. onCreate inflates the
 * layout and calls initViews, which loads "term.html" from assets through readAssetText and
 * renders it as HTML in a TextView. Tapping the close icon finishes the screen.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeIcon;

    /**
     * The context is cast to Activity for overridePendingTransition, so callers must pass an
     * Activity. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance instead
     * of stacking a new copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * Lines are joined with no separator because readLine drops line endings, so "a\nb" becomes
     * "ab". text is assigned only after the whole loop, so any exception returns "". The finally
     * block closes the reader on both paths.
     */
    public String readAssetText(String file) {
        String text = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(file));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                builder.append(line);
            text = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    public void initViews() {
        closeIcon = (ImageView) findViewById(R.id.iv_about_exist);
        closeIcon.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv);
        // The asset text is treated as HTML markup, so tags become styled text rather than literal
        // characters.
        title.setText(Html.fromHtml(readAssetText("term.html")));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_about_exist:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initViews();
    }
}
