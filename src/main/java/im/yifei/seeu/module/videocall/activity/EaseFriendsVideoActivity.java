/*
 * A bare activity: onCreate only calls the platform version and sets no layout.
 */
package im.yifei.seeu.module.videocall.activity;

import android.app.Activity;
import android.os.Bundle;

public class EaseFriendsVideoActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
