/*
 * Checks the server for a newer app version and, if one exists, shows a full-screen popup offering
 * an update. checkUpdate compares the installed version code with the latest one from CloudApi2.
 * Only when the server's code is higher does it build a message and call showUpdateDialog. The
 * popup's buttons either start UpdateService with a download URL, or log out through AVUser and
 * EMChatManager and close the activity.
 */
package im.yifei.seeu.update;

import android.app.Activity;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.easemob.chat.EMChatManager;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.Version;
import util.DateUtils2;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.service.UpdateService;

public class UpdateChecker {
    public Activity activity;
    AVFile updateFile;
    String md5;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView messageText, contentText;
    private TextView cancelButton, okButton, smartButton;
    private ImageView upgradeImage;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null url selects the smart path, which downloads from updateFile with its md5; otherwise
     * the given URL is sent without an md5. isSmart is true whenever updateFile is set, whichever
     * path was taken.
     */
    private void startUpdateService(String url) {
        Intent intent = new Intent(activity, UpdateService.class);
        if (url == null) {
            intent.putExtra("downloadUrl", updateFile.getUrl());
            intent.putExtra("md5", md5);
        } else {
            intent.putExtra("downloadUrl", url);
        }
        intent.putExtra("isSmart", updateFile != null);
        activity.startService(intent);
    }

    private void showUpdateDialog(final String message, final String content, final String url) {
        // Skips a finishing activity, and any call after the first, because popupWindow stays set
        // once created; each checker shows the dialog at most once.
        if (activity.isFinishing() || popupWindow != null) {
            return;
        }

        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_version, null);
        // Full-screen and focusable, so it takes input while showing.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        messageText = (TextView) contentView.findViewById(R.id.tv_version_message);
        contentText = (TextView) contentView.findViewById(R.id.tv_version_content);
        cancelButton = (TextView) contentView.findViewById(R.id.cancelTV);
        okButton = (TextView) contentView.findViewById(R.id.okTV);
        smartButton = (TextView) contentView.findViewById(R.id.smartTV);
        upgradeImage = (ImageView) contentView.findViewById(R.id.iv_version_upgrade);

        messageText.setText(message);
        contentText.setText(content);
        // Lets long release notes scroll inside the text view.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.okTV:
                        startUpdateService(url);
                        break;
                    case R.id.cancelTV:
                        // Declining logs the user out and closes the activity, rather than only
                        // dismissing the popup.
                        logoutAndExit();
                        break;
                    case R.id.smartTV:
                        startUpdateService(null);
                        break;
                }

            }
        };
        upgradeImage.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        smartButton.setOnClickListener(listener);

        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void logoutAndExit() {
        AVUser.logOut();
        EMChatManager.getInstance().logout();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        activity.finish();
    }

    public void checkUpdate() {
        // Read before the async call; the callback compares the server's code against it.
        final int currentVersionCode = SeeUApplication.getInstance().getVersionCode();
        CloudApi2.getLatestVersion(new ApiCallback<Version>() {
            @Override
            public void onError(AVException e) {
                com.apkfuns.logutils.a_2.b(e);
            }

            @Override
            public void onSuccess(Version version) {
                if (version != null) {
                    int version_code = version.getVersion_code();
                    // Only a strictly higher server code shows the dialog. An equal or lower code
                    // does nothing, and so does a null version.
                    if (currentVersionCode < version_code) {
                        String desc = version.getDesc();
                        String publishedDate = DateUtils2.formatDateWithPattern(version.getPublished_time(), "yyyy年MM月dd日");
                        // For example, version name "2.1" gives "版本号:2.1", with the published
                        // date, formatted as year 年 month 月 day 日, on the next line.
                        String message = "版本号:" + version.getVersion_name() + "\n" + publishedDate;
                        showUpdateDialog(message, desc, version.getUrl());
                    }
                }
            }
        });
    }
}
