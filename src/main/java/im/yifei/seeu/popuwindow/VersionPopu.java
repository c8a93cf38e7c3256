/*
 * Checks the server for a newer app build and, when one exists, shows a full-screen upgrade prompt
 * with the version name, publish date and description. Whenever a version result comes back,
 * checkVersion compares the caller's code with the server's and then asks for an incremental patch
 * between the two codes. If the patch arrives while the prompt's views exist, a patch button
 * showing its size appears. The buttons either start UpdateService with the full url or with the
 * patch url and its MD5, or log the user out of both AVOS and EaseMob chat and finish the
 * activity. smartPatch and newVersionMd5 carry the patch response over to the update click.
 */
package im.yifei.seeu.popuwindow;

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

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.easemob.chat.EMChatManager;

import im.yifei.seeu.R;
import im.yifei.seeu.app.model.SmartUpdatePatch;
import im.yifei.seeu.bean.Version;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.service.UpdateService;
import im.yifei.seeu.utils.DateUtils;

import java.text.DecimalFormat;

public class VersionPopu {
    public Activity context;
    private View menuView_version;
    private PopupWindow menuPop_veision;
    private ImageView mImagUpgrade;
    private TextView versionMessageTV;
    private TextView versionContentTV;
    private TextView cancelTV ;
    private TextView okTV;
    private TextView smartTV;
    public VersionPopu(Activity context) {
        this.context = context;

    }

    /**
     * versioncode is the running app's build number, and the prompt appears only when it is
     * strictly lower than the server's code. For example, 12 against 13 shows the prompt, while 13
     * against 13 does not.
     */
    public void checkVersion(final int versioncode){
        SeeUApiGet.checkVersion(new AVOnApiCallBackListener<Version>() {
            @Override
            public void onResponse(Version result) {
                if (result != null) {
                    final int version_code = result.getVersion_code();
                    if (versioncode < version_code) {

                        String versionDesc = result.getDesc();
                        String strTime = DateUtils.formatDate(result.getPublished_time(), "yyyy年MM月dd日");
                        String versionMessage = "版本号:"+result.getVersion_name()+ "\n" +strTime;
                        // This runs before checkSmartUpdate, so smartTV is already looked up by
                        // the time the patch request is sent. When no prompt is shown, smartTV
                        // stays null and the patch answer is stored without touching any view.
                        showVersionPopuWindow(versionMessage,versionDesc,result.getUrl());
                    }
                    checkSmartUpdate(versioncode,version_code);
                }
            }
            @Override
            public void onError(AVException error) {
                LogUtils.e(error);
            }
        });
    }

    private void checkSmartUpdate(int oldVersion, int newVersion) {
        SeeUApiGet.getSmartUpdatePatch(oldVersion, newVersion, new AVOnApiCallBackListener<SmartUpdatePatch>() {
                    @Override
                    public void onResponse(SmartUpdatePatch result) {
                        if (result != null) {
                            smartPatch = result.file;
                            newVersionMd5 = result.md5;
                            if (smartPatch != null && smartTV != null) {
                                DecimalFormat df = new DecimalFormat("#.00");
                                // The size in bytes is turned into megabytes with two decimals.
                                // For example, 3670016 bytes gives 3.5, which is shown as 3.50 MB.
                                String sizeString = df.format(smartPatch.getSize() * 1.0 / 1024 / 1024);
                                smartTV.setText(String.format("增量更新（%s MB）", sizeString));
                                smartTV.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(AVException error) {
                        LogUtils.e(error);
                    }
                });
    }

    AVFile smartPatch;
    String newVersionMd5;
    private void showVersionPopuWindow(String versionMessage,String versionDesc,final String url){
        // These guards keep one prompt per instance and avoid attaching a window to an activity
        // that is closing.
        if (!context.isFinishing() && menuPop_veision == null) {
            menuView_version = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
            menuPop_veision = new PopupWindow(menuView_version, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            menuPop_veision.setOutsideTouchable(true);
            menuPop_veision.setFocusable(true);
            versionMessageTV = (TextView) menuView_version.findViewById(R.id.tv_version_message);
            versionContentTV = (TextView) menuView_version.findViewById(R.id.tv_version_content);
            cancelTV = (TextView) menuView_version.findViewById(R.id.cancelTV);
            okTV = (TextView) menuView_version.findViewById(R.id.okTV);
            smartTV = (TextView) menuView_version.findViewById(R.id.smartTV);
            mImagUpgrade = (ImageView) menuView_version.findViewById(R.id.iv_version_upgrade);
            versionMessageTV.setText(versionMessage);
            versionContentTV.setText(versionDesc);
            // Lets a long description scroll inside its text view.
            versionContentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.iv_version_upgrade:
                            break;
                        case R.id.okTV:
                            update(url);
                            break;
                        case R.id.smartTV:
                            // A null url selects the patch path in update, which reads smartPatch.
                            // The patch button is made visible only after smartPatch has been set
                            // to a non-null file.
                            update(null);
                            break;
                        case R.id.cancelTV:
                            // Declining the upgrade signs the user out and closes the activity
                            // rather than just hiding the prompt.
                            loginOut();
                            break;
                        default:
                            break;
                    }
                }
            };
            mImagUpgrade.setOnClickListener(listener);
            okTV.setOnClickListener(listener);
            cancelTV.setOnClickListener(listener);
            smartTV.setOnClickListener(listener);
            if (menuPop_veision != null && !menuPop_veision.isShowing()) {
                menuPop_veision.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    private void update(String url) {
        Intent intent = new Intent(context, UpdateService.class);
        // The patch path also passes the expected MD5 from the patch response. isSmart is true
        // exactly on this path.
        if (url == null) {
            intent.putExtra("downloadUrl", smartPatch.getUrl());// 下载url
            intent.putExtra("md5", newVersionMd5);
        } else {
            intent.putExtra("downloadUrl", url);// 下载url
        }
        intent.putExtra("isSmart", url == null);
        context.startService(intent);
    }

    private void loginOut() {
        AVUser.logOut();
        EMChatManager.getInstance().logout();
        // The popup is dismissed before finish so its window is closed ahead of the activity.
        if (menuPop_veision != null && menuPop_veision.isShowing()) {
            menuPop_veision.dismiss();
        }
        context.finish();
    }


}
