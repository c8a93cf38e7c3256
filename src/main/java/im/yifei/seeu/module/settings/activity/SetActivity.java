/*
 * Serves as the main settings menu: each row opens a sub-screen or the store listing, or runs an
 * action such as clearing the cache or logging out. On creation it measures the files under a
 * "seeU" folder on external storage and shows the total in megabytes on the clear-cache row.
 * Clearing deletes every file in that folder, clears UserDao's stored users and resets the label
 * to 0. Logging out tears down the user session, the chat login and the app state, then opens
 * LoginNotActivity.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.easemob.chat.EMChatManager;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.db.UserDao;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.videocall.activity.VideoBeautifitionActivity;
import util.AppConfig;
import util.CommonUtils;
import util.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
  private ImageView backView;
  private TextView messageSetView;
  private TextView updatePasswordView;
  private TextView blacklistView;
  private TextView userAgreementView;
  private TextView aboutUsView;
  private TextView cleanCacheView;
  private TextView videoBeautifulView;
  private TextView feedbackView;
  private TextView exitAccountView;
  private TextView rankView;
  /**
   * Whole megabytes measured in onCreate, truncated by integer division.
   */
  long cacheSizeMb = 0;

  /**
   * The external-storage folder measured in onCreate and emptied when the clear-cache row is
   * tapped.
   */
  File cacheDir;

  /**
   * The context must be an Activity, because of the cast used for the transition.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, SetActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
    ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
  }

  private void initViews() {
    backView = (ImageView) findViewById(R.id.iv_back);
    messageSetView = (TextView) findViewById(R.id.tv_message_set);
    updatePasswordView = (TextView) findViewById(R.id.tv_update_password);
    blacklistView = (TextView) findViewById(R.id.tv_blacklist);
    userAgreementView = (TextView) findViewById(R.id.tv_useragreement);
    aboutUsView = (TextView) findViewById(R.id.tv_about_us);
    exitAccountView = (TextView) findViewById(R.id.tv_exit_account);
    cleanCacheView = (TextView) findViewById(R.id.tv_clean_cache);
    rankView = (TextView) findViewById(R.id.tv_rank);
    videoBeautifulView = (TextView) findViewById(R.id.tv_video_beautiful);
    feedbackView = (TextView) findViewById(R.id.tv_feedback);

    backView.setOnClickListener(this);
    messageSetView.setOnClickListener(this);
    updatePasswordView.setOnClickListener(this);
    blacklistView.setOnClickListener(this);
    userAgreementView.setOnClickListener(this);
    exitAccountView.setOnClickListener(this);
    aboutUsView.setOnClickListener(this);
    cleanCacheView.setOnClickListener(this);
    rankView.setOnClickListener(this);
    videoBeautifulView.setOnClickListener(this);
    feedbackView.setOnClickListener(this);
  }

  private void logOutAccount() {
    // Runs in this order: clear the cached user, remove the installation id from the stored user,
    // drop the avatar, log out of chat, reset the app's init flag, broadcast the close signal and
    // open the login screen.
    AppConfig.currentUser = null;
    User.getCurrentUser().put("installationId", null);
    // AVUser.logOut runs only inside the save callback, so the installation id change is sent
    // before the session is cleared, whatever the save's outcome.
    User.getCurrentUser().saveInBackground(new SaveCallback() {
      @Override
      public void done(AVException e) {
        // 执行用户登出
        AVUser.logOut();
      }
    });
    PrefsHelper.saveAvatar(this, "");
    EMChatManager.getInstance().logout();

    SeeUApplication.getInstance().appInited = false;
    Intent intent = new Intent();
    // Any receiver that should react to logout must register for this exact action string.
    intent.setAction("mainActivityfinish");
    sendBroadcast(intent);
    LoginNotActivity.start(this);
    finish();
  }

  private void openMarket() {
    try {
      // Opens this app's own listing by package name through a market URI; if no app can handle
      // it, the exception is caught and only printed.
      Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
      Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
      marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(marketIntent);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * 文件清理操作
   */
  public void deleteFile(File file) {
    // Deletes only files; directories are walked but left in place, so the folder tree survives a
    // cleanup.
    if (file.isFile()) {
      file.delete();
      // Each deleted file is announced to the media scanner so media indexes can drop it.
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(Uri.fromFile(file));
      sendBroadcast(intent);
      return;
    }
    if (file.isDirectory()) {
      File[] childFiles = file.listFiles();
      // An empty or unlistable directory gives nothing to recurse into.
      if (childFiles == null || childFiles.length == 0) {
        return;
      }
      for (File childFile : childFiles) {
        deleteFile(childFile);
      }
    }
  }

  /**
   * 递归计算缓存文件的大小
   * 
   * @param dir 缓存文件路径
   */
  public long calculateSize(File dir) throws IOException {
    long size = 0;
    File[] files = dir.listFiles();
    // Sums file lengths in bytes and descends into each subdirectory; the println calls only log
    // paths and sizes to standard output.
    for (int i = 0; i < files.length; i++) {
      // 判断是否文件夹
      if (files[i].isDirectory()) {
        System.out.println(files[i].getAbsolutePath());
        size = size + calculateSize(files[i]);
      } else {
        System.out.println(files[i].getAbsolutePath());
        System.out.println(files[i].length());
        size = size + files[i].length();
      }
    }
    System.out.println("total" + size);
    return size;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_feedback:
        FeedBackActivity.start(this);
        break;
      case R.id.tv_rank:
        openMarket();
        break;

      case R.id.tv_useragreement:
        UserAgreementActivity.start(this);
        break;
      case R.id.tv_about_us:
        AboutUsActivity.start(this);
        break;
      case R.id.tv_video_beautiful:
        // Opens the beauty screen only when a(this) returns true; otherwise b(this) is called
        // instead.
        if (com.h.a.a_2.a(this))
          VideoBeautifitionActivity.start(this);
        else
          com.h.a.a_2.b(this);
        break;
      case R.id.tv_message_set:
        MessageSetActivity.start(this);
        break;
      case R.id.tv_update_password:
        ChangePasswordActivity.start(this, User.getCurrentUser().getUsername());
        break;
      case R.id.tv_blacklist:
        BlackListActivity.start(this);
        break;
      case R.id.tv_clean_cache:
        // cacheSizeMb is not re-measured; the toast reports the size found in onCreate, then it is reset to 0.
        deleteFile(cacheDir);
        // Clears UserDao's stored users along with the files.
        UserDao.clearUsers(this);
        ToastUtils.showShort(this, "成功清理" + cacheSizeMb + "M内存");
        cacheSizeMb = 0;
        cleanCacheView.setText(String.format("清理缓存 (%sM)", 0));
        break;
      case R.id.tv_exit_account:
        logOutAccount();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_set);
    initViews();
    if (!CommonUtils.isExternalStorageMounted()) {

    }
    String cacheImageDirForImageLoader = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seeU/";
    cacheDir = new File(cacheImageDirForImageLoader);
    if (!cacheDir.exists()) {

    }
    // 获取缓存文件的大小
    try {
      // For example, 5,500,000 bytes become 5,371 KB and then 5 MB, and anything under 1 MB shows
      // as 0; if measuring throws, the size stays 0.
      cacheSizeMb = calculateSize(cacheDir) / 1024 / 1024;
    } catch (Exception e) {
    }
    // 显示文件的大小在“清理缓存”
    cleanCacheView.setText(String.format("清理缓存 (%sM)", cacheSizeMb));

  }

}
