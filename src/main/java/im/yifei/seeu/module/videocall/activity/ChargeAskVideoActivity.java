/*
 * Shows the ringing screen for an incoming paid video call. It follows the AskVideoActivity flow
 * and adds a price line and a location line. onCreate wakes the display over the lock screen and
 * calls startCall, which saves the audio state, loops the bell, binds the buttons and the price
 * and address views, and registers the hang-up receiver and call-state listener. It then fetches
 * the caller's profile. Agree opens PrepareFriendsVideoActivity as an incoming call; cancel, Back,
 * a remote disconnect or the hang-up broadcast rejects or records the call and closes. finish
 * restores the audio and drops the listener, and onDestroy unregisters the receiver.
 */
package im.yifei.seeu.module.videocall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMNoActiveCallException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.Manifest;
import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import util.DateUtils2;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.service.PassivityCallService;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.UUID;

public class ChargeAskVideoActivity extends CallActivity implements View.OnClickListener {
  View agreeView;
  ImageView cancelView;
  ImageView headView;
  TextView priceView;
  TextView addressView;

  protected AudioManager audioManager3;
  /**
   * Captured by startCall and put back by finish, so ringtone mode and the forced speaker end with
   * this screen.
   */
  private int savedAudioMode = AudioManager.MODE_NORMAL;
  private boolean savedSpeakerOn;
  /**
   * Non-null while the bell plays, and finish restores audio only then; after a successful release
   * it is nulled so a second finish skips the restore.
   */
  MediaPlayer ringtonePlayer;
  protected HangUpReceiveBroadCast hangUpReceiver;
  EMCallStateChangeListener callStateListener;
  /**
   * Built on the main thread with the activity, so loadPeer can post view updates from the network
   * callback through it.
   */
  Handler handler = new Handler();
  String deviceId = "";


  public void startPrepareCall(final Context context, final String id) {
    ((Activity) context).startActivityForResult(
        new Intent(context, PrepareFriendsVideoActivity.class)
            .putExtra("fromId", id)
            .putExtra("isComingCall", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        FriendsVideoActivity.callRequestCode);
  }
  /**
   * 获得peer的用户名字和头像地址
   */
  public void loadPeer(String id, final boolean isPeer) {
    // Looks up the caller by chat-service id. On error it only logs, and peerUser and the price,
    // address and avatar views stay unset.
    CloudApi2.getUserByEmchatId(id, new ApiCallback<User>() {
      @Override
      public void onError(AVException e) {
        Log.e("error", e.toString());
      }
      @Override
      public void onSuccess(final User user) {
        // Stored first so sendCallRecord can attach the caller's attributes; the whole user is
        // also reported through Analytics.trackError.
        peerUser = user;
        Analytics.trackError("根据id获取资料返回数据", "" + user);
        handler.post(new Runnable() {
          @Override public void run() {
            if (!getIntent().getBooleanExtra("isRandom", false)) {
              TextView textView = (TextView) findViewById(R.id.tab_square);
              textView.setText(user.getNickname());
            }

            // The rate shown comes from the signed-in user's getChatPoints followed by the
            // per-minute points label, and the location joins the caller's province and city with
            // a dot.
            priceView.setText(User.getCurrentUser().getChatPoints() + "积分/每分钟");
            addressView.setText(user.getProvince() + "." + user.getCity());

            // The avatar is drawn only when the caller has an avatar file, using its 70 by 70
            // thumbnail; otherwise headView keeps what the layout set.
            if (user.getAVFile("avatar") != null) {
              ImageLoaderHelper.displayAskHeadImage(ChargeAskVideoActivity.this, headView, 500,
                  user.getAVFile("avatar").getThumbnailUrl(false, 70, 70));
            }
          }
        });
      }
    });
  }
  @Override public void finish() {
    // Audio is restored before the player is stopped and released; a player exception is logged so
    // the listener removal and super.finish still happen.
    if (ringtonePlayer != null) {
      audioManager3.setMode(savedAudioMode);
      audioManager3.setSpeakerphoneOn(savedSpeakerOn);
      try {
        ringtonePlayer.stop();
        ringtonePlayer.release();
        ringtonePlayer = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    unregisterCallListener();
    super.finish();
  }

  public void startCall() {
    savedAudioMode = audioManager3.getMode();
    savedSpeakerOn = audioManager3.isSpeakerphoneOn();
    // Ringtone mode with the speaker on lets the bell be heard without a headset.
    audioManager3.setMode(AudioManager.MODE_RINGTONE);
    audioManager3.setSpeakerphoneOn(true);
    ringtonePlayer = MediaPlayer.create(this, R.raw.bell_music);
    ringtonePlayer.setLooping(true);
    ringtonePlayer.start();

    agreeView = findViewById(R.id.iv_agree);
    cancelView = (ImageView) findViewById(R.id.iv_cancel);
    headView = (ImageView) findViewById(R.id.iv_ask_head);

    // These views must be bound before loadPeer runs, because its posted update writes to them.
    priceView = (TextView) findViewById(R.id.priceTV);
    addressView = (TextView) findViewById(R.id.addressTV);

    agreeView.setOnClickListener(this);
    cancelView.setOnClickListener(this);

    // 从id中获取fromId
    peerId = getIntent().getStringExtra("fromId");

    // 注册广播
    hangUpReceiver = new HangUpReceiveBroadCast();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ishangup");
    // Only senders holding the app's CALL permission can deliver ishangup here.
    registerReceiver(hangUpReceiver, intentFilter, Manifest.permission.CALL, null);

    loadPeer(peerId, false);

    callStateListener = new EMCallStateChangeListener() {

      @Override
      public void onCallStateChanged(CallState callState, CallError error) {
        switch (callState) {

          case DISCONNNECTED:
            // The listener may be called off the main thread, so the record and finish are posted
            // onto it.
            runOnUiThread(new Runnable() {
              @Override public void run() {
                ChargeAskVideoActivity.this.callState = CallingState.CANCED;
                // Declined or hung up here already: no cancel by the caller.
                if (!isFinishing()) {
                  messageId = UUID.randomUUID().toString();
                  sendCallRecord(1);
                }
                loadPeer(peerId, true);
                EventBus.getDefault().post(new PassivityCallService.CallStateEvent(true));
                finish();
              }
            });
            break;

          default:
            break;
        }
      }
    };
    registerCallListener();
  }

  void registerCallListener() {
    EMChatManager.getInstance().addCallStateChangeListener(callStateListener);
  }

  void unregisterCallListener() {
    EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
  }

  @Override
  public void onBackPressed() {
    try {
      // If rejectCall throws, the hang-up signal and the REFUESD record are skipped, while the
      // listener is still removed below.
      EMChatManager.getInstance().rejectCall();
      CallSignalSender.sendHangupCall(peerId);
      // Keeps the id the cancel button has already set.
      if (messageId == null) {
        messageId = UUID.randomUUID().toString();
      }
      callState = CallingState.REFUESD;
      sendCallRecord(1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    unregisterCallListener();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_agree:
        if (getIntent() == null) {
          startActivity(new Intent(this, VideoCallActivity.class));
        } else {
          startPrepareCall(ChargeAskVideoActivity.this, getIntent().getStringExtra("fromId"));
        }
        finish();

        break;
      case R.id.iv_cancel:
        messageId = UUID.randomUUID().toString();
        // Random-match calls are cancelled by broadcasting PassivityCallService's cancel intent;
        // other calls go through onBackPressed to reject, signal and record.
        if (getIntent().getBooleanExtra("isRandom", false)) {
          sendBroadcast(PassivityCallService.buildCancelIntent());
        } else {
          try {
            onBackPressed();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        unregisterCallListener();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_charge_ask_video);
    callStarted = true;
    EventBus.getDefault().post(new PassivityCallService.CallStateEvent(false));
    // 设置通话界面不自动锁屏
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Must be set before startCall, which uses it immediately.
    audioManager3 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    deviceId = DateUtils2.now();
    startCall();
  }

  /**
   * On ishangup it rejects the call, marks it REFUESD and finishes. A missing active call is only
   * logged, and no record is saved on this path.
   */
  public class HangUpReceiveBroadCast extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      try {
        EMChatManager.getInstance().rejectCall();
      } catch (EMNoActiveCallException e) {
        e.printStackTrace();
      }
      callState = CallingState.REFUESD;
      unregisterCallListener();
      finish();
    }
  }

  @Override protected void onDestroy() {
    // The close is broadcast before teardown, and the receiver from startCall is released last.
    sendBroadcast(PassivityCallService.buildCloseIntent());
    super.onDestroy();
    unregisterReceiver(hangUpReceiver);
  }
}
