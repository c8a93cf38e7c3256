/*
 * Shows the ringing screen for an incoming friend video call and decides how it ends. onCreate
 * wakes the display over the lock screen and calls startCall, which saves the audio state, loops
 * the bell on the speaker, wires the buttons, registers the hang-up receiver and the call-state
 * listener, and fetches the caller's profile. Agree passes the caller id to
 * PrepareFriendsVideoActivity. Cancel, Back, a remote disconnect or the hang-up broadcast rejects
 * or records the call before closing. finish undoes the audio changes and drops the listener, and
 * onDestroy unregisters the receiver registered in startCall.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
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
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.UUID;

public class AskVideoActivity extends CallActivity implements View.OnClickListener {
  View agreeView;
  ImageView cancelView;
  ImageView headView;

  protected AudioManager audioManager2;
  /**
   * Audio mode and speaker state that startCall captures and finish puts back, so the phone leaves
   * ringtone mode when this screen closes.
   */
  private int savedAudioMode = AudioManager.MODE_NORMAL;
  private boolean savedSpeakerOn;
  /**
   * Non-null while the bell plays, so finish uses it as the sign that audio still needs restoring;
   * after a successful release it is nulled, and a repeat finish then skips the restore.
   */
  MediaPlayer ringtonePlayer;
  protected HangUpReceiveBroadCast hangUpReceiver;
  EMCallStateChangeListener callStateListener;
  /**
   * Created with the activity on the main thread, so its posts run there; loadPeer uses it to
   * touch views from the network callback.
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
    // Looks up the profile by chat-service id. On error it only logs, peerUser keeps its old
    // value, and call records then carry no opposite-party attributes.
    CloudApi2.getUserByEmchatId(id, new ApiCallback<User>() {
      @Override
      public void onError(AVException e) {
        LogUtils.a("error", e.toString());
      }
      @Override
      public void onSuccess(final User user) {
        // Stored before the UI post so sendCallRecord can attach the caller's avatar, name and
        // object id.
        peerUser = user;
        handler.post(new Runnable() {
          @Override public void run() {
            // Random-match calls leave the tab_square title as it is; only friend calls show the
            // caller's nickname there.
            if (!getIntent().getBooleanExtra("isRandom", false)) {
              TextView textView = (TextView) findViewById(R.id.tab_square);
              textView.setText(user.getNickname());
            }
            ImageLoaderHelper.displayAskHeadImage(AskVideoActivity.this, headView, 500,
                user.getAvatarUrl());
          }
        });
      }
    });
  }
  @Override public void finish() {
    // Audio state is restored first, then the player is stopped and released; player exceptions
    // are only logged, so unregisterCallListener and super.finish still run.
    if (ringtonePlayer != null) {
      audioManager2.setMode(savedAudioMode);
      audioManager2.setSpeakerphoneOn(savedSpeakerOn);
      try {
        ringtonePlayer.stop();
        ringtonePlayer.release();
        ringtonePlayer = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Unregistering here covers each path that calls finish, including the agree button, so a
    // later disconnect event does not act on a closed screen.
    unregisterCallListener();
    super.finish();
  }

  public void startCall() {
    savedAudioMode = audioManager2.getMode();
    savedSpeakerOn = audioManager2.isSpeakerphoneOn();
    // Ringtone mode with the speaker forced on makes the bell audible without a headset.
    audioManager2.setMode(AudioManager.MODE_RINGTONE);
    audioManager2.setSpeakerphoneOn(true);
    ringtonePlayer = MediaPlayer.create(this, R.raw.bell_music);
    ringtonePlayer.setLooping(true);
    ringtonePlayer.start();

    agreeView = findViewById(R.id.iv_agree);
    cancelView = (ImageView) findViewById(R.id.iv_cancel);
    headView = (ImageView) findViewById(R.id.iv_ask_head);

    agreeView.setOnClickListener(this);
    cancelView.setOnClickListener(this);

    // 从id中获取fromId
    peerId = getIntent().getStringExtra("fromId");

    // 注册广播
    hangUpReceiver = new HangUpReceiveBroadCast();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ishangup");
    // Only senders that hold the app's CALL permission can deliver the ishangup action to this
    // receiver.
    registerReceiver(hangUpReceiver, intentFilter, Manifest.permission.CALL, null);

    loadPeer(peerId, false);

    callStateListener = new EMCallStateChangeListener() {

      @Override
      public void onCallStateChanged(CallState callState, CallError error) {
        switch (callState) {

          case DISCONNNECTED:
            // The SDK callback may arrive off the main thread, so the state change, the record and
            // finish are moved onto it.
            runOnUiThread(new Runnable() {
              @Override public void run() {
                AskVideoActivity.this.callState = CallingState.CANCED;
                // Declined or hung up here already: no cancel by the caller.
                if (!isFinishing()) {
                  // A fresh id, so this cancel record is stored as its own message.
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
    // rejectCall comes first inside the try: if it throws, the hang-up signal and the REFUESD
    // record are skipped, but the listener is still removed below.
    try {
      EMChatManager.getInstance().rejectCall();
      CallSignalSender.sendHangupCall(peerId);
      // An id that is already set is kept, because the cancel button assigns one before it calls
      // here.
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
          // Opens the preparation screen as an incoming call with the caller's fromId; the finish
          // that follows stops the bell and restores the audio state.
          startPrepareCall(AskVideoActivity.this, getIntent().getStringExtra("fromId"));
        }
        finish();

        break;
      case R.id.iv_cancel:
        messageId = UUID.randomUUID().toString();
        // Random-match calls are cancelled by broadcasting PassivityCallService's cancel intent;
        // friend calls go through onBackPressed, which rejects the call, signals the hang-up and
        // records the refusal.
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
    setContentView(R.layout.dialog_ask_video);
    callStarted = true;
    EventBus.getDefault().post(new PassivityCallService.CallStateEvent(false));
    // 设置通话界面不自动锁屏
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Must be set before startCall, which reads and changes the audio mode through it.
    audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    deviceId = DateUtils2.now();
    startCall();
  }

  /**
   * Handles the ishangup broadcast: it rejects the call, marks it REFUESD and closes. When no call
   * is active, that exception is only logged and the screen still finishes. Unlike onBackPressed,
   * it saves no call record.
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
    // The close is broadcast before teardown, and the receiver is released last.
    sendBroadcast(PassivityCallService.buildCloseIntent());
    super.onDestroy();
    unregisterReceiver(hangUpReceiver);
  }
}
