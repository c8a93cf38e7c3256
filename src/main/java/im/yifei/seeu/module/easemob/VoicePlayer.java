/*
 * Plays a chat voice message when its bubble is tapped, animating the icon and routing audio to
 * the speaker or the earpiece according to the chat options. The static playing flag and
 * currentPlayer let any tap stop whichever message is already playing, and the hosting
 * ChatActivity's pendingText holds the id of the playing message so a second tap on the same
 * bubble only stops it. onClick picks the source by direction and download status, play sets up
 * the MediaPlayer and marks received messages read and listened, and stopPlaying restores the
 * icon, the audio mode and the shared state, then refreshes the adapter. The activity passed in
 * has to be a ChatActivity, as it is cast to one.
 */
package im.yifei.seeu.module.easemob;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import im.yifei.seeu.R;
import im.yifei.seeu.module.easemob.activity.ChatActivity;

import java.io.File;

public class VoicePlayer implements View.OnClickListener{
    private AnimationDrawable animation;
     Activity activity;
     EMMessage message;
     VoiceMessageBody voiceBody;
     ImageView iconView;
     ImageView unreadView;
     private BaseAdapter adapter;
     MediaPlayer mediaPlayer = null;
     private EMMessage.ChatType chatType;
        /**
         * Player whose message is playing now; set in play and used by onClick to stop it before
         * another starts.
         */
        public static VoicePlayer currentPlayer = null;
        
        /**
         * Shared by all instances; true from the moment play starts playback until stopPlaying
         * runs.
         */
        public static boolean playing = false;
        
        /**
         * The message body is cast to VoiceMessageBody, so only voice messages can be passed in.
         */
        public VoicePlayer(EMMessage message,ImageView iv, ImageView iv_read_status, BaseAdapter adapter,Activity context, String username) {
            this.animation = null;
            this.mediaPlayer = null;
            this.message = message;
            this.voiceBody = (VoiceMessageBody) message.getBody();
            this.unreadView = iv_read_status;
            this.adapter = adapter;
            this.iconView = iv;
            this.activity = context;
            chatType = message.getChatType();
         }
        /**
         * Picks the incoming or outgoing animation by message direction, then starts the
         * AnimationDrawable that resource produced.
         */
        private void startAnimation() {
         if (message.direct == EMMessage.Direct.RECEIVE) {
          iconView.setImageResource(R.anim.voice_from_icon);
         } else {
          iconView.setImageResource(R.anim.voice_to_icon);
         }
         animation = (AnimationDrawable) iconView.getDrawable();
           animation.start();
        }
        
        /**
         * Puts back the still icon, releases the player if one is still held, returns audio to
         * normal mode and clears the shared state; startAnimation has to have run first, since
         * animation is dereferenced without a check.
         */
        public void stopPlaying() {
            animation.stop();
            if (message.direct == EMMessage.Direct.RECEIVE) {
                iconView.setImageResource(R.drawable.chatfrom_voice_playing);
            } else {
                iconView.setImageResource(R.drawable.chatto_voice_playing);
            }
            // The completion listener nulls mediaPlayer before calling here, so this branch runs
            // only when playback is stopped midway.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            
            ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            playing = false;
            ((ChatActivity) activity).pendingText = null;
            adapter.notifyDataSetChanged();
        }
        
        /**
         * Does nothing if the file is absent; otherwise records this message id as pending, routes
         * audio, prepares and starts playback, then acknowledges a received message.
         */
        public void play(String fileName) {
            File file = new File(fileName);
            if(file.exists()){
                ((ChatActivity) activity).pendingText = message.getMsgId();
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer(); 
              // With the speaker option, sound goes through the ring stream in normal mode;
              // otherwise through the voice-call stream to the earpiece in in-call mode.
              if(EMChatManager.getInstance().getChatOptions().getUseSpeaker()){
                  audioManager.setMode(AudioManager.MODE_NORMAL);
                  audioManager.setSpeakerphoneOn(true);
                  mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
              }else{
                  audioManager.setSpeakerphoneOn(false);//关闭扬声器  
                  audioManager.setMode(AudioManager.MODE_IN_CALL);  
                  //随着音频输出改变而改变喇叭与听筒  
                  mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);    
              }
              try
              {
               mediaPlayer.setDataSource(fileName);
                  mediaPlayer.prepare();
                  // The player is released and nulled before stopPlaying so that stopPlaying does
                  // not stop or release it a second time.
                  mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                      @Override
                      public void onCompletion(MediaPlayer mp) {
                          mediaPlayer.release();
                          mediaPlayer = null;
                          stopPlaying();
                      }
                  });
               playing = true;
               currentPlayer = this;
               mediaPlayer.start();
               startAnimation();
               
               if(message.direct == EMMessage.Direct.RECEIVE){
                   try {
                       // isAcked is set before the ack call so repeated plays do not ack again,
                       // and reset if the call throws so a later play can retry; group chats are
                       // marked acked without sending a receipt.
                       if (!message.isAcked)
                       {
                           message.isAcked = true;
                           // 群聊不发送已读回执
                           if (chatType != EMMessage.ChatType.GroupChat)
                               EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                       }
                   } catch (Exception e) {
                       message.isAcked = false;
                   }
                   // The unread dot is hidden and the message marked listened only while the dot
                   // is still showing, so this happens once per message.
                   if(!message.isListened() && unreadView != null && unreadView.getVisibility() == View.VISIBLE){
                       unreadView.setVisibility(View.INVISIBLE);
                       EMChatManager.getInstance().setMessageListened(message);
                   }
               }
            
              }catch(Exception e){
                  // Any failure while setting up or starting releases the player and puts audio
                  // back into normal mode.
                  mediaPlayer.release();
                  mediaPlayer = null;
                  audioManager.setMode(AudioManager.MODE_NORMAL);
              }
        }
        }
        


 
          
        /**
         * A tap on the bubble that is already playing only stops it; a tap on another bubble stops
         * the current one and goes on to play this message.
         */
        @Override
        public void onClick(View v) {
            String st8 = activity.getResources().getString(R.string.Is_download_voice_click_later);
            if (playing) {
                if(((ChatActivity) activity).pendingText != null
                        && ((ChatActivity) activity).pendingText.equals(message.getMsgId())){
                    currentPlayer.stopPlaying();
                    return;
                }else{
                    currentPlayer.stopPlaying();
                }
            }
  
            // Sent messages play their local file; received ones play only once downloaded, while
            // a failed download shows the wait toast and refetches the message in the background,
            // refreshing the list afterwards.
            if (message.direct == EMMessage.Direct.SEND) {
                // 本地音频
                play(voiceBody.getLocalUrl());
            } else {
                if (message.status == EMMessage.Status.SUCCESS) {
                    File file = new File(voiceBody.getLocalUrl());
                    if (file.exists() && file.isFile())
                            play(voiceBody.getLocalUrl());
                        else
                            System.err.println("file not exist");
  
                } else if (message.status == EMMessage.Status.INPROGRESS) {
                    new String();
                    Toast.makeText(activity, st8, Toast.LENGTH_SHORT).show();
                } else if (message.status == EMMessage.Status.FAIL) {
                    Toast.makeText(activity, st8, Toast.LENGTH_SHORT).show();
                    new AsyncTask<Void, Void, Void>() {
  
                        @Override
                        protected Void doInBackground(Void... params) {
                            EMChatManager.getInstance().asyncFetchMessage(message);
                            return null;
                        }
  
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            adapter.notifyDataSetChanged();
                        }
  
                    }.execute();
  
                }
            }
        
      }

}
