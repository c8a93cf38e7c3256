/*
 * Collects both sides of an ID card and a payment account and submits them for verification. Each
 * side comes from the gallery (request 10) or from the camera into a fixed file (request 11), and
 * the side field records which card the pending pick belongs to. On submit, validateInput checks
 * the input and uploadImages sends each side not yet uploaded to AVFile storage. Each successful
 * upload bumps uploadCount and calls submitCertifyInfo, which calls SetUserCertifyInfo only once
 * both URLs exist. Replacing a photo clears that side's URL, so a retry re-uploads just that side.
 */
package im.yifei.seeu.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthSubmitActivity extends BaseAuthActivity implements View.OnClickListener {

    /**
     * Fixed camera output files, one per side; they are deleted before each capture and again in
     * onDestroy.
     */
    private static final String frontImagePath = SeeUApplication.cameraPath + "front.jpg";
    private static final String backImagePath = SeeUApplication.cameraPath + "back.jpg";

    View contextView;
    ImageView frontImage;
    ImageView backImage;
    EditText payAccount;
    TextView submitButton;

    String frontUrl;
    String backUrl;
    /**
     * -1 until an image view is tapped, then 0 for the front and 1 for the back; the code below
     * treats any non-zero value as the back.
     */
    int side = -1;
    private String frontPhotoPath = "";
    private String backPhotoPath = "";
    /**
     * Number of sides whose upload succeeded and whose URL is still kept, 0 to 2; it rises in the
     * upload callbacks and falls in clearUploadedUrl.
     */
    int uploadCount = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthSubmitActivity.class);
        context.startActivity(intent);
    }

    private boolean isValidAccount(String account) {
        // Accepts an 11-digit number starting 13, 15, 17 or 18; otherwise falls back to an
        // email-shaped pattern with letters, digits and separators before the @ and a dotted
        // domain ending in two or more letters.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(account);
        boolean flag = m.matches();
        if (!flag) {
            Pattern p1 = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher m1 = p1.matcher(account);
            boolean flag1 = m1.matches();
            return flag1;
        }
        return flag;
    }

    private void submit() {
        if (validateInput()) {
            // Blocks repeated taps while the uploads run. The button is made clickable again
            // when any step fails.
            submitButton.setClickable(false);
            showLoadingWithMessage("正在上传");
            try {
                uploadImages();
            } catch (IOException e) {
                e.printStackTrace();
                dismissLoading();
                submitButton.setClickable(true);
                showToast("提交失败，请重新提交");
            }
        }
    }

    private void uploadImages() throws IOException {
        // 正面
        if (TextUtils.isEmpty(frontUrl)) {
            // compressImage produces the file that is uploaded; if it throws here, neither side
            // starts and submit restores the button.
            final AVFile frontFile = AVFile.withAbsoluteLocalPath("idCardFront.jpg", ImageUtils.compressImage(frontPhotoPath));
            frontFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        frontUrl = frontFile.getUrl();
                        uploadCount++;
                        submitCertifyInfo();
                    } else {
                        // A failed side keeps its URL empty, so the next submit retries just that
                        // side; no toast is shown for this failure.
                        dismissLoading();
                        submitButton.setClickable(true);
                    }
                }
            });
        }

        // 反面
        if (TextUtils.isEmpty(backUrl)) {
            // An IOException here stops uploadImages and is handled in submit, but an upload
            // already started for the front keeps running and may still call submitCertifyInfo.
            final AVFile backFile = AVFile.withAbsoluteLocalPath("idCardBack.jpg", ImageUtils.compressImage(backPhotoPath));
            backFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        uploadCount++;
                        backUrl = backFile.getUrl();
                        submitCertifyInfo();
                    } else {
                        dismissLoading();
                        submitButton.setClickable(true);
                    }
                }
            });
        }

        // Covers a retry in which both URLs survive from an earlier attempt and nothing was
        // uploaded this time; when uploads were started, their callbacks call submitCertifyInfo
        // instead.
        if (uploadCount == 2) {
            submitCertifyInfo();
        }
    }

    private void submitCertifyInfo() {
        // Both checks are needed because the first finished upload must not submit alone. Example:
        // the front succeeds and the count becomes 1, so nothing is sent; the back succeeds, the
        // count becomes 2 and both URLs are set, so the request goes out.
        if (uploadCount == 2 && !TextUtils.isEmpty(frontUrl) && !TextUtils.isEmpty(backUrl)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("alipay", payAccount.getText().toString());
            params.put("idcardA", frontUrl);
            params.put("idcardB", backUrl);

            AVCloud.callFunctionInBackground("SetUserCertifyInfo", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null) {
                        showToast("提交信息成功");
                        AuthStatusActivity.start(AuthSubmitActivity.this, AuthStatusActivity.AuthStatus.submit);
                        AuthSubmitActivity.this.finish();
                    } else {
                        submitButton.setClickable(true);
                        // The URLs and count are kept, so a resubmit skips the uploads and reaches
                        // this cloud call through the count check in uploadImages.
                        submitButton.setText("重新提交");
                        showToast("提交失败，请重新提交");
                    }
                    // Runs on both outcomes, after finish on success.
                    dismissLoading();
                }
            });
        }
    }

    private void clearUploadedUrl() {
        // Decrements only when that side had a URL, which keeps uploadCount equal to the number of
        // stored URLs.
        if (side == 0 && !TextUtils.isEmpty(frontUrl)) {
            frontUrl = null;
            uploadCount--;
        } else if (side != 0 && !TextUtils.isEmpty(backUrl)) {
            backUrl = null;
            uploadCount--;
        }
    }

    private boolean validateInput() {
        // Both paths empty and one path empty get separate messages; after that the account must
        // be non-empty and must pass isValidAccount.
        if (TextUtils.isEmpty(frontPhotoPath) && TextUtils.isEmpty(backPhotoPath)) {
            new DeleteDialog(this, "还没上传身份证信息哦", false).dismissOnOk().show();
            return false;
        }
        if (TextUtils.isEmpty(frontPhotoPath) || TextUtils.isEmpty(backPhotoPath)) {
            new DeleteDialog(this, "请上传完整的身份证信息哦", false).dismissOnOk().show();
            return false;
        }
        if (TextUtils.isEmpty(payAccount.getText().toString())) {
            payAccount.setError("请填写支付宝账号");
            return false;
        }
        if (!isValidAccount(payAccount.getText().toString())) {
            payAccount.setError("支付宝账号格式有误哦");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // The picker returns a list under SELECTED_PHOTOS; only its first entry is
                    // used, and an empty list changes nothing.
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos.size() > 0) {
                        clearUploadedUrl();
                        if (side == 0) {
                            frontPhotoPath = photos.get(0);
                            ImageLoaderHelper.displayImageFadeIn(frontImage, "file:///" + frontPhotoPath);
                        } else {
                            backPhotoPath = photos.get(0);
                            ImageLoaderHelper.displayImageFadeIn(backImage, "file:///" + backPhotoPath);
                        }
                    }
                    break;
                case 11:
                    // The camera result carries no path; the image is read from the fixed file
                    // passed as EXTRA_OUTPUT for the current side.
                    clearUploadedUrl();
                    if (side == 0) {
                        ImageLoaderHelper.displayImageFadeIn(frontImage, "file:///" + frontImagePath);
                        frontPhotoPath = frontImagePath;
                    } else {
                        ImageLoaderHelper.displayImageFadeIn(backImage, "file:///" + backImagePath);
                        backPhotoPath = backImagePath;
                    }
                    break;
                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCameraItemClick(MenuItem item) {
        String path = side == 0 ? frontImagePath : backImagePath;
        File file = new File(path);
        // Removes the previous capture for this side, because the camera writes the new shot into
        // the same file.
        file.delete();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(cameraIntent, 11);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idCardFront:
                side = 0;
                // Opens the photo-source menu from the anchor view registered in onCreate; side
                // tells the result handlers which card to fill.
                openContextMenu(contextView);
                break;
            case R.id.idCardBack:
                side = 1;
                openContextMenu(contextView);
                break;
            case R.id.submit:
                submit();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_submit);

        frontImage = (ImageView) findViewById(R.id.idCardFront);
        backImage = (ImageView) findViewById(R.id.idCardBack);
        payAccount = (EditText) findViewById(R.id.payAccount);
        contextView = findViewById(R.id.contextView);
        submitButton = (TextView) findViewById(R.id.submit);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        payAccount.clearFocus();

        registerForContextMenu(contextView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the anchor view gets the photo-source menu; other views fall through to
        // BaseAuthActivity, which adds its quit menu.
        if (v.getId() == R.id.contextView) {
            getMenuInflater().inflate(R.menu.menu_photo_select, menu);
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera captures are removed when the screen is destroyed.
        new File(frontImagePath).delete();
        new File(backImagePath).delete();
    }

    public void onPhotoItemClick(MenuItem item) {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Request 10 asks the picker for a single photo without its camera tile, because the
        // camera is a separate menu choice.
        intent.putExtra("MAX_COUNT", 1);
        intent.putExtra("SHOW_CAMERA", false);
        startActivityForResult(intent, 10);
    }
}
