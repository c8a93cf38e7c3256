/*
 * Shows an invitation QR code built from AppConfig.pendingPhone and sized to two thirds of the
 * screen's short side. The code is generated on a worker thread and posted to the image view on
 * the UI thread. Window brightness is forced to full while the screen is open and handed back to
 * the system setting in onDestroy. The exit image just finishes.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import util.AppConfig;
import util.BitmapUtils;

/**
 * 准备扫码
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView existButton;
    private ImageView completeImage;

    public static void start2(Context from) {
        Intent intent = new Intent(from, QrCodeActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        ((Activity) from).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    RelativeLayout existLayout;

    public void initViews() {
        existButton = (ImageView) findViewById(R.id.iv_qr_exsit);
        existLayout = (RelativeLayout) findViewById(R.id.relative_exist);
        completeImage = (ImageView) findViewById(R.id.iv_complete);
        existButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qr_exsit:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepare_qrcode);
        initViews();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1 means full brightness. onDestroy sets -1, which returns control to the user's
        // brightness setting.
        params.screenBrightness = 1;
        getWindow().setAttributes(params);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Division runs before multiplication, so with integer math a short side of 1000
                // gives 333 * 2 = 666 pixels.
                final Bitmap qrBitmap = BitmapUtils.createQrCode("http://invite.example/yaoqing/?user_id=" + AppConfig.pendingPhone, AppConfig.shortSide / 3 * 2, AppConfig.shortSide / 3 * 2);
                // Only the finished bitmap crosses to the UI thread; views are touched there
                // alone.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeImage.setImageBitmap(qrBitmap);
                    }
                });
            }
        });
        thread.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = -1;
        getWindow().setAttributes(params);
    }

}
