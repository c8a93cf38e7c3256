/*
 * After sign-up, collects a nickname and an avatar and saves both to the current user. Tapping the
 * avatar opens the photo picker (request 11); its first path goes to a square crop, and the crop
 * result sets avatarFile and the preview. Tapping submit runs save, which checks the inputs, puts
 * the fields on the user, saves in the background and on success moves on to PrepareMainActivity.
 */
package im.yifei.seeu.module.launch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.soundcloud.android.crop.Crop;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 注册后完善资料：昵称和头像
 */
public class AddUserInforActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views are looked up in onCreate and used by the click and result handlers.
     */
    private ImageView avatarView;
    private EditText nicknameEdit;
    private View submitView;
    /**
     * The cropped avatar, or null while none has been picked on this screen.
     */
    private File avatarFile;

    /**
     * Opens with the slide-in-from-right transition.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AddUserInforActivity.class));
        activity.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void pickAvatar() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // One photo only; the result handler uses only the first path anyway.
        intent.putExtra("MAX_COUNT", 1);
        intent.putExtra("SHOW_CAMERA", true);
        startActivityForResult(intent, 11);
    }

    /**
     * Nothing is sent unless there is a non-blank nickname and either a newly cropped avatar or
     * one already on the account.
     */
    private void save() {
        final User user = User.getCurrentUser();
        String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.equals("")) {
            nicknameEdit.setError("昵称不能为空");
            return;
        }
        // An existing avatar URL lets a returning user keep the old picture without picking again.
        if (avatarFile == null && user.getAvatarUrl().equals("")) {
            showToast("请选择头像");
            return;
        }
        user.put("nickname", nickname);
        // The avatar is uploaded only when one was picked here; otherwise the old one is left as
        // it is.
        if (avatarFile != null) {
            try {
                user.put("avatar", AVFile.withFile("avatar.jpg", avatarFile));
            } catch (IOException e) {
                showToast(e.getMessage());
                return;
            }
        }
        // Blocks a second tap while the save runs; the callback turns it back on for both success
        // and error.
        submitView.setClickable(false);
        showLoadingWithMessage("正在保存");
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                dismissLoading();
                submitView.setClickable(true);
                if (e == null) {
                    // The URL is read after the save so that it reflects a newly uploaded avatar.
                    PrefsHelper.saveAvatar(AddUserInforActivity.this, user.getAvatarUrl());
                    VS.initialize(getApplicationContext());
                    PrepareMainActivity.start(AddUserInforActivity.this);
                } else {
                    showError(e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 11 && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (paths != null && paths.size() != 0) {
                // Every crop is written to the same cache file "cropped", so a new pick replaces
                // the last one.
                Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                Crop.of(Uri.fromFile(new File(paths.get(0))), destination).asSquare().start(this);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // The crop wrote to the path given as destination above, so the file is rebuilt from
            // that same path.
            avatarFile = new File(getCacheDir(), "cropped");
            avatarView.setImageBitmap(BitmapFactory.decodeFile(avatarFile.getPath()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                pickAvatar();
                break;
            case R.id.tv_submit:
                save();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_infor);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        submitView = findViewById(R.id.tv_submit);
        avatarView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // Prefills from the account so that a user who has only part of the profile edits what is
        // already there.
        User user = User.getCurrentUser();
        nicknameEdit.setText(user.getNickname());
        if (!user.getAvatarUrl().equals("")) {
            ImageLoaderHelper.displayImage(avatarView, user.getAvatarUrl());
        }
    }
}
