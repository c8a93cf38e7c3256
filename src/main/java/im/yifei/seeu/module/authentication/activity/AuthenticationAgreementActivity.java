/*
 * Displays a bundled HTML agreement: onCreate loads the asset through readAsset and renders its
 * markup into a single TextView with Html.fromHtml.
 */
package im.yifei.seeu.module.authentication.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AuthenticationAgreementActivity extends BaseActivity{

    /**
     * Returns the asset's full text with line terminators dropped, because readLine strips them
     * and lines are appended directly; if opening or reading throws, the error is printed and an
     * empty string is returned, since result is only assigned after the loop completes.
     */
    public String readAsset(String name) {
        String result = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getResources().getAssets().open(name));
            bufReader = new BufferedReader(inputReader);
            String line = "";

            StringBuilder strBuffer = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                strBuffer.append(line);
            result = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so it is released whether reading succeeded or
            // failed.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_agreement);
        TextView textView = (TextView) findViewById(R.id.tv);
        String htmlContent = readAsset("auth.html");
        textView.setText(Html.fromHtml(htmlContent));
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
