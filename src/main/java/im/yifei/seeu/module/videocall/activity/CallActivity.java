/*
 * Base for the call screens. It holds the call state that subclasses fill in and turns it into a
 * chat-history record. sendCallRecord reads callState, messageId, peerId, peerUser and
 * callDuration, so callers set those first. onDestroy re-enables CallReceiver's keyguard lock.
 */
package im.yifei.seeu.module.videocall.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.receiver.CallReceiver;

public class CallActivity extends BaseActivity {

  /**
   * Outcome of a call, set by the subclasses; sendCallRecord maps each value to a localized text.
   */
  enum CallingState {
    CANCED,
    NORMAL,
    REFUESD,
    BEREFUESD,
    UNANSWERED,
    OFFLINE,
    NORESPONSE,
    BUSY
  }

  protected boolean callStarted = false;
  /**
   * Starts as CANCED, which sendCallRecord writes as the cancelled text when no other outcome was
   * set.
   */
  protected CallingState callState = CallingState.CANCED;
  /**
   * Id given to the saved record; the shown callers assign it before calling sendCallRecord, often
   * as a fresh UUID.
   */
  protected String messageId;
  protected String peerId;
  protected User peerUser;
  protected SoundPool soundPool;
  protected AudioManager audioManager;
  // 通话时间
  protected String callDuration;

  protected void sendCallRecord(int type) {
    EMMessage callMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
    callMsg.setReceipt(peerId);
    // This local shadows the callDuration field, so the NORMAL case joins this label with
    // this.callDuration, the string a subclass stored.
    String callDuration = getResources().getString(R.string.call_duration);
    String refused = getResources().getString(R.string.Refused);
    String beRefused = getResources().getString(R.string.The_other_party_has_refused_to);
    String offLine = getResources().getString(R.string.The_other_is_not_online);
    String busy = getResources().getString(R.string.The_other_is_on_the_phone);
    String noResponse = getResources().getString(R.string.The_other_party_did_not_answer);
    String unAnswered = getResources().getString(R.string.did_not_answer);
    String cansled = getResources().getString(R.string.Has_been_cancelled);
    TextMessageBody body;
    // Every state not listed, CANCED included, falls through to the cancelled text.
    switch (callState) {
      case NORMAL:
        body = new TextMessageBody(callDuration + this.callDuration);
        break;
      case REFUESD:
        body = new TextMessageBody(refused);
        break;
      case BEREFUESD:
        body = new TextMessageBody(beRefused);
        break;
      case OFFLINE:
        body = new TextMessageBody(offLine);
        break;
      case BUSY:
        body = new TextMessageBody(busy);
        break;
      case NORESPONSE:
        body = new TextMessageBody(noResponse);
        break;
      case UNANSWERED:
        body = new TextMessageBody(unAnswered);
        break;
      default:
        body = new TextMessageBody(cansled);
        break;
    }

    callMsg.setAttribute("is_video_call", true);

    // Own-side attributes always come from the signed-in user; the opposite side is added only
    // once a subclass has filled peerUser.
    callMsg.setAttribute("ownAvatar", User.getCurrentUser().getAvatarUrl());
    callMsg.setAttribute("ownName", User.getCurrentUser().getNickname());
    callMsg.setAttribute("ownObjectId", User.getCurrentUser().getObjectId());
    if (peerUser != null) {
      callMsg.setAttribute("oppositeAvatar", peerUser.getAvatarUrl());
      callMsg.setAttribute("oppositeName", peerUser.getNickname());
      callMsg.setAttribute("oppositeObjectId", peerUser.getObjectId());
    }
    callMsg.addBody(body);
    callMsg.setMsgId(messageId);

    // The record is stored through saveMessage; nothing in this method sends it to the peer.
    EMChatManager.getInstance().saveMessage(callMsg, false);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * The keyguard that an incoming call took off comes back once no call screen follows this one,
   * so not when the ringing screen hands over to the talk screen.
   */
  @Override protected void onDestroy() {
    if (CallReceiver.keyguardLock != null && !(getCurrentActivity() instanceof CallActivity)) {
      CallReceiver.keyguardLock.reenableKeyguard();
    }
    super.onDestroy();
  }
}
