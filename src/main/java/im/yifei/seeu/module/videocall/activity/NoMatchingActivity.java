/*
 * Screen shown when no match is found, with two image buttons. Continue starts VideoCallActivity
 * as a non-incoming call and closes this screen, while go-main opens PrepareMainActivity. Every
 * close through finish, including via the back key, first sends PassivityCallService's broadcast.
 */
package im.yifei.seeu.module.videocall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.service.PassivityCallService;

/**
 * 匹配不到时的界面
 */
public class NoMatchingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 继续配对
     */
    ImageView continueMatchImage;

    /**
     * 返回主页
     */
    ImageView goMainImage;

    @Override
    public void finish() {
        // Sent before super.finish, so both the continue button and the back key trigger it.
        sendBroadcast(PassivityCallService.createBroadcastIntent());
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mImagContinueMatch: {
                Intent intent = new Intent(NoMatchingActivity.this, VideoCallActivity.class);
                intent.putExtra("isComingCall", false);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.mImagGoMain: {
                // No finish here, so this screen stays open and no broadcast is sent.
                PrepareMainActivity.start(this);
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_no_matching);

        continueMatchImage = (ImageView) findViewById(R.id.mImagContinueMatch);
        goMainImage = (ImageView) findViewById(R.id.mImagGoMain);

        // Both buttons share this activity as listener, and onClick tells them apart by view id.
        continueMatchImage.setOnClickListener(this);
        goMainImage.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false even after handling back, so no key is reported as consumed.
        return false;
    }
}
