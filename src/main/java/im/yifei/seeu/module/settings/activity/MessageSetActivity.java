/*
 * Shows and changes five message settings: notifications, sound, vibration, speaker, and whether
 * random video matches are received. Each setting is drawn as a pair of image views, an "open" one
 * visible when it is on and a "close" one when it is off, and tapping the visible one flips the
 * setting. The first four are read from PrefsHelper in onCreate and kept in boolean fields. On
 * each change they are written to PrefsHelper and to the EMChatOptions object, which is then
 * passed back to EMChatManager. The random-match setting lives only in PrefsHelper and is
 * announced with a broadcast built by PassivityCallService.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.service.PassivityCallService;
import util.ToastUtils;

/**
 * 消息设置界面
 */
public class MessageSetActivity extends BaseActivity implements View.OnClickListener {
  private ImageView backView;
  private ImageView openNotificationSwitch;
  private ImageView closeNotificationSwitch;
  private ImageView openVoiceSwitch;
  private ImageView closeVoiceSwitch;
  private ImageView openVibrationSwitch;
  private ImageView closeVibrationSwitch;
  private ImageView openSpeakerSwitch;
  private ImageView closeSpeakerSwitch;
  private ImageView openMatchSwitch;
  private ImageView closeMatchSwitch;
  /**
   * Fetched once in onCreate before any click can happen; every toggle changes this same instance
   * and passes it back to setChatOptions.
   */
  EMChatOptions chatOptions;

  /**
   * Mirror the stored preferences; initViews depends on them already being loaded, which onCreate
   * ensures by reading them first.
   */
  boolean notificationEnabled;
  boolean voiceEnabled;
  boolean vibrationEnabled;
  boolean speakerEnabled;

  /**
   * The context must be an Activity, because it is cast to one to apply the slide-in transition.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, MessageSetActivity.class);
    // With CLEAR_TOP, an existing instance in the task is brought forward by removing the
    // activities above it, instead of a second copy being stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
    ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
  }

  private void initViews() {
    backView = (ImageView) findViewById(R.id.iv_back);
    openNotificationSwitch = (ImageView) findViewById(R.id.iv_switch_open_notification);
    closeNotificationSwitch = (ImageView) findViewById(R.id.iv_switch_close_notification);
    openVoiceSwitch = (ImageView) findViewById(R.id.iv_switch_open_voice);
    closeVoiceSwitch = (ImageView) findViewById(R.id.iv_switch_close_voice);
    openVibrationSwitch = (ImageView) findViewById(R.id.iv_switch_open_vibration);
    closeVibrationSwitch = (ImageView) findViewById(R.id.iv_switch_close_vibration);
    openSpeakerSwitch = (ImageView) findViewById(R.id.iv_switch_open_speaker);
    closeSpeakerSwitch = (ImageView) findViewById(R.id.iv_switch_close_speaker);
    openMatchSwitch = (ImageView) findViewById(R.id.iv_switch_open_match);
    closeMatchSwitch = (ImageView) findViewById(R.id.iv_switch_close_match);

    backView.setOnClickListener(this);
    openNotificationSwitch.setOnClickListener(this);
    closeNotificationSwitch.setOnClickListener(this);
    openVoiceSwitch.setOnClickListener(this);
    closeVoiceSwitch.setOnClickListener(this);
    openVibrationSwitch.setOnClickListener(this);
    closeVibrationSwitch.setOnClickListener(this);
    openSpeakerSwitch.setOnClickListener(this);
    closeSpeakerSwitch.setOnClickListener(this);
    openMatchSwitch.setOnClickListener(this);
    closeMatchSwitch.setOnClickListener(this);


    // Only one image of each pair is visible at a time; the visible one shows the current state,
    // and tapping it switches the setting.
    if (notificationEnabled) {
      openNotificationSwitch.setVisibility(View.VISIBLE);
      closeNotificationSwitch.setVisibility(View.INVISIBLE);
    } else {
      openNotificationSwitch.setVisibility(View.INVISIBLE);
      closeNotificationSwitch.setVisibility(View.VISIBLE);
    }

    if (voiceEnabled) {
      openVoiceSwitch.setVisibility(View.VISIBLE);
      closeVoiceSwitch.setVisibility(View.INVISIBLE);
    } else {
      openVoiceSwitch.setVisibility(View.INVISIBLE);
      closeVoiceSwitch.setVisibility(View.VISIBLE);
    }

    if (vibrationEnabled) {
      openVibrationSwitch.setVisibility(View.VISIBLE);
      closeVibrationSwitch.setVisibility(View.INVISIBLE);
    } else {
      openVibrationSwitch.setVisibility(View.INVISIBLE);
      closeVibrationSwitch.setVisibility(View.VISIBLE);
    }

    if (speakerEnabled) {
      openSpeakerSwitch.setVisibility(View.VISIBLE);
      closeSpeakerSwitch.setVisibility(View.INVISIBLE);
    } else {
      openSpeakerSwitch.setVisibility(View.INVISIBLE);
      closeSpeakerSwitch.setVisibility(View.VISIBLE);
    }

    // Read straight from PrefsHelper rather than from a field, because random matching has no
    // EMChatOptions counterpart.
    if (PrefsHelper.isRandom(this)) {
      openMatchSwitch.setVisibility(View.VISIBLE);
      closeMatchSwitch.setVisibility(View.GONE);
    } else {
      openMatchSwitch.setVisibility(View.GONE);
      closeMatchSwitch.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.iv_switch_open_notification:
        // Tapping the "open" image turns the setting off: the field, the stored preference and the
        // SDK options all get false, then the pair swaps visibility.
        notificationEnabled = false;
        chatOptions.setNotificationEnable(notificationEnabled);
        PrefsHelper.saveNotificationEnabled(this, notificationEnabled);
        // setChatOptions is called after every change so the chat manager holds the updated
        // options object.
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openNotificationSwitch.setVisibility(View.GONE);
        closeNotificationSwitch.setVisibility(View.VISIBLE);
        break;
      case R.id.iv_switch_close_notification:
        // Reverse of the case above: turns notifications on and shows the open image.
        notificationEnabled = true;
        PrefsHelper.saveNotificationEnabled(this, notificationEnabled);
        chatOptions.setNotificationEnable(notificationEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openNotificationSwitch.setVisibility(View.VISIBLE);
        closeNotificationSwitch.setVisibility(View.GONE);
        break;
      case R.id.iv_switch_open_voice:
        // Sound follows the same off/on pattern as notifications, through saveNoticeBySound and
        // setNoticeBySound.
        voiceEnabled = false;
        PrefsHelper.saveNoticeBySound(this, voiceEnabled);
        chatOptions.setNoticeBySound(voiceEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openVoiceSwitch.setVisibility(View.GONE);
        closeVoiceSwitch.setVisibility(View.VISIBLE);
        break;
      case R.id.iv_switch_close_voice:
        voiceEnabled = true;
        PrefsHelper.saveNoticeBySound(this, voiceEnabled);
        chatOptions.setNoticeBySound(voiceEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openVoiceSwitch.setVisibility(View.VISIBLE);
        closeVoiceSwitch.setVisibility(View.GONE);
        break;
      case R.id.iv_switch_open_vibration:
        // Vibration follows the same pattern, through saveNoticeByVibrate and setNoticedByVibrate.
        vibrationEnabled = false;
        PrefsHelper.saveNoticeByVibrate(this, vibrationEnabled);
        chatOptions.setNoticedByVibrate(vibrationEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openVibrationSwitch.setVisibility(View.GONE);
        closeVibrationSwitch.setVisibility(View.VISIBLE);
        break;
      case R.id.iv_switch_close_vibration:
        vibrationEnabled = true;
        PrefsHelper.saveNoticeByVibrate(this, vibrationEnabled);
        chatOptions.setNoticedByVibrate(vibrationEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openVibrationSwitch.setVisibility(View.VISIBLE);
        closeVibrationSwitch.setVisibility(View.GONE);
        break;
      case R.id.iv_switch_open_speaker:
        // Speaker follows the same pattern, through saveUseSpeak and setUseSpeaker.
        speakerEnabled = false;
        PrefsHelper.saveUseSpeak(this, speakerEnabled);
        chatOptions.setUseSpeaker(speakerEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openSpeakerSwitch.setVisibility(View.GONE);
        closeSpeakerSwitch.setVisibility(View.VISIBLE);
        break;
      case R.id.iv_switch_close_speaker:
        speakerEnabled = true;
        PrefsHelper.saveUseSpeak(this, speakerEnabled);
        chatOptions.setUseSpeaker(speakerEnabled);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        openSpeakerSwitch.setVisibility(View.VISIBLE);
        closeSpeakerSwitch.setVisibility(View.GONE);
        break;
      case R.id.iv_switch_open_match:
        // Turning random matching off sends a broadcast carrying false, then saves the preference
        // and swaps the pair; EMChatOptions is not involved.
        sendBroadcast(PassivityCallService.createRandomMatchIntent(false));

        PrefsHelper.saveRandom(this, false);
        closeMatchSwitch.setVisibility(View.VISIBLE);
        openMatchSwitch.setVisibility(View.GONE);


        break;
      case R.id.iv_switch_close_match:
        // Only enabling shows a toast; disabling gives no message.
        ToastUtils.showShort("开启接收随机视频");

        sendBroadcast(PassivityCallService.createRandomMatchIntent(true));

        closeMatchSwitch.setVisibility(View.GONE);
        openMatchSwitch.setVisibility(View.VISIBLE);
        PrefsHelper.saveRandom(this, true);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_set);
    // Loaded before initViews, which draws each switch from these fields.
    notificationEnabled = PrefsHelper.isNotificationEnabled(this);
    voiceEnabled = PrefsHelper.isNoticeBySound(this);
    vibrationEnabled = PrefsHelper.isNoticeByVibrate(this);
    speakerEnabled = PrefsHelper.isUseSpeak(this);
    // Must be set before any toggle runs, since every settings case writes into this object.
    chatOptions = EMChatManager.getInstance().getChatOptions();
    initViews();
  }

}
