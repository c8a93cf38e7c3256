/*
 * Shows the current user's own profile screen and handles avatar changes, photo posts and video
 * recording from it. The screen is a draggable header, holding the avatars, contact counts and
 * price label, above a four-page pager. Tab clicks and page changes keep the pager, a sliding
 * indicator line and the action button for each page in step. An edit toggle pushes one flag into
 * three of the page fragments. Avatar work leaves through startActivityForResult to the gallery,
 * the camera or the system crop screen, returns through onActivityResult keyed on request codes,
 * and ends in a background save on the current user whose callback reports to myHandler. Recorded
 * video passes through the recorder and VideoEditor before uploadVideo hands it to a service, and
 * EventBus registration lasts only from onResume to onPause.
 */
package im.yifei.seeu.module.user.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupaisample.utils.AppGlobalSetting;
import com.zhy.utils.PermissionUtils;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.app.SeeUPreferences;
import im.yifei.seeu.bean.MessageEvent;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.config.model.ContactsNumber;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.mall.activity.SetChargingActivity;
import im.yifei.seeu.module.statuses.activity.ReleaseDynamicActivity;
import im.yifei.seeu.module.user.adapter.MyPersonInfoAdapter;
import im.yifei.seeu.module.user.fragment.PersonalPhotoFragment;
import im.yifei.seeu.module.user.fragment.PersonalProfileFragment;
import im.yifei.seeu.module.user.fragment.PersonalVideoFragment;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.video.VideoEditor;
import im.yifei.seeu.module.video.VideoUploadServiceWithProgress;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.tool.PixTool;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.utils.PhotoUtil;
import im.yifei.seeu.utils.Utils;
import im.yifei.seeu.widget.CircleImageView;
import im.yifei.seeu.widget.DragTopLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity is its own click, page-change and drag-panel listener, so every registered view,
 * the pager and the drag layout all call back into this one instance; behavior branches in the
 * switch statements on view id and page index.
 */
public class PrepareMyPersonalInforActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener,
        DragTopLayout.PanelListener {

    /**
     * Edit mode: when true, a tap on the round avatar opens the avatar chooser instead of the
     * full-size view. Only the two edit icons in onClick change it, and they also copy it into the
     * photo, profile and video fragments.
     */
    boolean flagEdit = false;

    private ViewPager vp;
    private DragTopLayout dragLayout;
    private MyPersonInfoAdapter myPersonInfoAdapter;

    private ImageView mImagBack, mImagFriend, mImagAttention, mImagFans, mImagAvatarEdit, mImagBigAvatar
            , mImagdisappearEdit, mImagappearEdit;
    private TextView friendNumTV, attentionNumTV, fansNumTv, uploadPicTV, cancelTV;
    /**
     * Opens SetChargingActivity when tapped; onResume rewrites its text from the current user's
     * chat points.
     */
    TextView chargingTV;
    TextView myCounTV;
    private TextView avatarPhotoTV;
    private TextView avatarCameraTV;
    private TextView uploadVideoTV;

    /**
     * The four tab buttons for pages 0 to 3, the add-post button shown on page 2, and redLine, the
     * indicator that translationX slides under the selected tab.
     */
    private View onChooseVideo, noChoosePhoto, noChooseProfile, mAddIV, noChooseDongTai, redLine;

    private CircleImageView mHeadImage;
    /**
     * Overlay holding the gallery, camera and cancel choices. It is shown by the edit icon or by
     * the avatar in edit mode, and hidden by tapping it, by cancel, or by a successful avatar
     * save.
     */
    private RelativeLayout hooseAvatarRV;
    /**
     * Full-screen overlay around the big avatar image; tapping either the overlay or the image
     * hides it again.
     */
    private RelativeLayout screenRV;
    /**
     * relative_menu is moved between top_menu01 and top_menu02 by onPanelStateChanged, and
     * relative_push is visible only while the header is collapsed.
     */
    private LinearLayout top_menu01;
    private RelativeLayout top_menu02, relative_menu, relative_push;
    /**
     * Request code for the multi-photo picker; onActivityResult passes its selected paths to
     * uploadPic.
     */
    private static final int REQUEST_CODE = 110;
    /**
     * A quarter of the screen width, set in onCreate; it is one tab step for redLine.
     */
    private int redLineWidth;
    /**
     * 105dp converted to pixels in onCreate and passed to the drag layout as its collapse offset.
     */
    private int mesureHeight;

    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    /* 请求码 */
    private static final int CODE_GALLERY_REQUEST = 160;
    /**
     * Camera capture writes to IMAGE_FILE_NAME in the external storage root; its result starts
     * cropRawPhoto.
     */
    private static final int CODE_CAMERA_REQUEST = 161;
    /**
     * Result of cropRawPhoto, whose cropped bitmap comes back inside the result intent, not in a
     * file.
     */
    private static final int CODE_RESULT_REQUEST = 162;
    /**
     * Both are set when the edit icon is tapped, so the photo directory and HEAD_FILE_LOCATION
     * exist before cropImageUri writes its output into that file.
     */
    private File dir;
    private File avatar;

    /**
     * Request codes shared by cropImageUri and onActivityResult: 1 is the crop of a gallery pick
     * and 2 the crop of a capture in HEAD_FILE_LOCATION; both end by uploading that file.
     */
    public static final int TAKE_HEAD_PHOTO = 0;
    public static final int CHOOSE_HEAD_PHOTO = 1;
    public static final int CROP_HEAD_PICTURE = 2;
    /**
     * Request code for VideoEditor; onActivityResult uploads only when it returns result code 8.
     */
    public static final int EDIT_VIDEO = 167;


    /**
     * Set true after an avatar save succeeds, either in message 1 of myHandler or in uploadHead.
     */
    boolean avatarSucess = false;
    /**
     * Path handed to uploadHead when myHandler receives message 6; it starts empty.
     */
    String qiNiuAvatarName = "";
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and its
     * callback runs there. uploadQiniuAvatarFile posts message 1 here to run the UI refresh after
     * a successful save.
     */
    Handler myHandler = new Handler(new Handler.Callback() {
                                           @Override
                                           public boolean handleMessage(Message msg) {
                                               // Message codes: 1 finishes a successful avatar
                                               // save, 2 and 5 only show a failure toast, 3 and 4
                                               // show a toast and empty uploadMap, and 6 starts
                                               // uploadHead with qiNiuAvatarName.
                                               switch (msg.what) {
                                                   case 1:
                                                       Toast.makeText(PrepareMyPersonalInforActivity.this
                                                               , "头像上传成功", Toast.LENGTH_SHORT).show();
                                                       hooseAvatarRV.setVisibility(View.GONE);
                                                       avatarSucess = true;
                                                       // Both avatar views are reloaded from the user's new
                                                       // URLs: the round one from the thumbnail at size
                                                       // 500, the big one from the full image.
                                                       ModifiedPictures.urlAvatar(PrepareMyPersonalInforActivity.this
                                                               , PrepareMyPersonalInforActivity.this.mHeadImage
                                                               , 500, User.getCurrentUser().getAvatarThumbnailUrl());
                                                       ModifiedPictures.urlAvatarNo(PrepareMyPersonalInforActivity.this.mImagBigAvatar,
                                                               User.getCurrentUser().getAvatarUrl(), null);
                                                       // Asks the media scanner to index
                                                       // HEAD_FILE_LOCATION, so other apps reading the
                                                       // media store see the new image file.
                                                       Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                       Uri uri = Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION));
                                                       intent.setData(uri);
                                                       sendBroadcast(intent);
                                                       /** 通知外面更新数据**/
                                                       EventBus.getDefault().post(new MessageEvent("avatar"));
                                                       break;
                                                   case 2:
                                                       Toast.makeText(PrepareMyPersonalInforActivity.this
                                                               , "提交失败", Toast.LENGTH_SHORT).show();
                                                       break;
                                                   case 3:
                                                       Toast.makeText(PrepareMyPersonalInforActivity.this
                                                               , "提交失败", Toast.LENGTH_SHORT).show();
                                                       uploadMap.clear();
                                                       break;
                                                   case 4:
                                                       Toast.makeText(PrepareMyPersonalInforActivity.this
                                                               , "上传成功", Toast.LENGTH_SHORT).show();
                                                       uploadMap.clear();
                                                       break;
                                                   case 5:
                                                       Toast.makeText(PrepareMyPersonalInforActivity.this
                                                               , "上传失败", Toast.LENGTH_SHORT).show();
                                                       break;
                                                   case 6:
                                                       try {
                                                           AppLog.e("上传七牛成功调用上传服务器接口", "上传七牛成功调用上传服务器接口");
                                                           uploadHead(qiNiuAvatarName);
                                                       } catch (JSONException e) {
                                                       } catch (IOException e) {
                                                       }
                                                       break;
                                               }

                                               // Returning false means the Handler's own
                                               // handleMessage also runs after this callback, as
                                               // Handler.Callback defines.
                                               return false;
                                           }
                                       }
    );


    /**
     * Starts this screen with a slide-in transition. The context must be an Activity, because it
     * is cast for overridePendingTransition. FLAG_ACTIVITY_CLEAR_TOP closes activities stacked
     * above an existing instance of this screen instead of putting a second copy on top.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PrepareMyPersonalInforActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_global_personal_infor);
        // Example: a screen 1080 pixels wide gives 270, the distance between neighboring tab
        // positions of redLine.
        redLineWidth = Utils.getScreenWidth() / 4;
        // At a density of 3, 105dp becomes about 315 pixels.
        mesureHeight = PixTool.dip2px(this, 105);
        // Views must be bound before the request below, because its callback writes into the three
        // count views.
        initMyView();
        // Loads the friend, following and fan counts asynchronously; on error nothing is done, and
        // the count views keep whatever the layout gave them.
        SeeUApiGet.getContactsListTask(User.getCurrentUser(), new AVOnApiCallBackListener<ContactsNumber>() {

            @Override
            public void onResponse(ContactsNumber result) {

                // Prefixing "" makes each count a string, so setText takes it as text and never as
                // a resource id.
                friendNumTV.setText("" + result.friend);
                attentionNumTV.setText("" + result.attention);
                fansNumTv.setText("" + result.fans);
            }

            @Override
            public void onError(AVException error) {

            }
        });
    }


    /**
     * Binds every view, loads both avatar images, sets up the pager and the drag header, and then
     * registers this activity as the click listener of each control.
     */
    private void initMyView() {

        vp = (ViewPager) findViewById(R.id.view_pager);
        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        myPersonInfoAdapter = new MyPersonInfoAdapter(getSupportFragmentManager());
        vp.setAdapter(myPersonInfoAdapter);
        vp.setOnPageChangeListener(PrepareMyPersonalInforActivity.this);
        mImagBack = (ImageView) findViewById(R.id.iv_back);
        mHeadImage = (CircleImageView) findViewById(R.id.iv_date_avatar);
        mImagFriend = (ImageView) findViewById(R.id.iv_infor_friend);
        mImagAttention = (ImageView) findViewById(R.id.iv_infor_attention);
        mImagFans = (ImageView) findViewById(R.id.iv_infor_fans);
        mImagAvatarEdit = (ImageView) findViewById(R.id.avatar_edit);
        noChooseProfile = findViewById(R.id.iv_no_choose_profile);
        onChooseVideo = findViewById(R.id.iv_no_choose_video);
        noChoosePhoto = findViewById(R.id.iv_no_choose_photo);
        noChooseDongTai = findViewById(R.id.iv_no_choose_dongtai);
        mImagBigAvatar = (ImageView) findViewById(R.id.iv_big_avatar);
        top_menu01 = (LinearLayout) findViewById(R.id.top_menu01);
        top_menu02 = (RelativeLayout) findViewById(R.id.top_menu02);
        relative_menu = (RelativeLayout) findViewById(R.id.relative_menu);
        relative_push = (RelativeLayout) findViewById(R.id.relative_push);
        hooseAvatarRV = (RelativeLayout) findViewById(R.id.hooseAvatarRV);
        screenRV = (RelativeLayout) findViewById(R.id.relative_screen);
        mImagappearEdit = (ImageView) findViewById(R.id.iv_appear_edit);
        mImagdisappearEdit = (ImageView) findViewById(R.id.iv_disappear_edit);
        friendNumTV = (TextView) findViewById(R.id.tv_friend_num);
        attentionNumTV = (TextView) findViewById(R.id.tv_attention);
        fansNumTv = (TextView) findViewById(R.id.tv_fans_num);
        avatarPhotoTV = (TextView) findViewById(R.id.avatar_photo);
        avatarCameraTV = (TextView) findViewById(R.id.avatar_camera);
        cancelTV = (TextView) findViewById(R.id.cancelTV);
        uploadPicTV = (TextView) findViewById(R.id.tv_uploadpic);
        uploadVideoTV = (TextView) findViewById(R.id.tv_uploadvideo);
        mAddIV = findViewById(R.id.mAddIV);
        redLine = findViewById(R.id.redLine);
        chargingTV = (TextView) findViewById(R.id.chargingTV);
        myCounTV = (TextView) findViewById(R.id.myCounTV);
        // Both upload buttons start hidden; tab clicks and onPageSelected show the one that fits
        // the current page.
        uploadPicTV.setVisibility(View.GONE);
        uploadVideoTV.setVisibility(View.GONE);


        // With no thumbnail URL the default drawable is set first; myUrlAvatar is still called
        // afterwards with the null URL.
        String strAvatar = User.getCurrentUser().getAvatarThumbnailUrl();

        if (strAvatar == null) {
            ModifiedPictures.avatar(this, mHeadImage, R.drawable.avatar_default);
        }
        ModifiedPictures.myUrlAvatar(this, mHeadImage, 500, strAvatar);
        // The big view prefers the full avatar URL and falls back to the thumbnail URL when the
        // full one is null.
        ModifiedPictures.urlAvatarNo(mImagBigAvatar,
                User.getCurrentUser().getAvatarUrl() == null ?
                        User.getCurrentUser().getAvatarThumbnailUrl() : User.getCurrentUser().getAvatarUrl(), null);


        // Opens on page 1, the profile page, whose indicator position is translation 0; the other
        // pages are measured from it.
        vp.setCurrentItem(1);
        // With four pages, a limit of 3 keeps every page fragment alive whichever page is shown.
        vp.setOffscreenPageLimit(3);
        // The header starts expanded, cannot be dragged past its bounds, and reports its state
        // changes to onPanelStateChanged.
        dragLayout.setOverDrag(false);
        dragLayout.openTopView(true);
        dragLayout.setCollapseOffset(mesureHeight);
        dragLayout.listener(this);

        uploadPicTV.setOnClickListener(this);
        mImagappearEdit.setOnClickListener(this);
        mImagdisappearEdit.setOnClickListener(this);
        noChooseProfile.setOnClickListener(this);
        onChooseVideo.setOnClickListener(this);
        noChoosePhoto.setOnClickListener(this);
        noChooseDongTai.setOnClickListener(this);
        mImagBack.setOnClickListener(this);
        mHeadImage.setOnClickListener(this);
        mImagBigAvatar.setOnClickListener(this);
        mImagFriend.setOnClickListener(this);
        mImagAttention.setOnClickListener(this);
        mImagFans.setOnClickListener(this);
        uploadPicTV.setOnClickListener(this);
        uploadVideoTV.setOnClickListener(this);
        mImagAvatarEdit.setOnClickListener(this);
        avatarPhotoTV.setOnClickListener(this);
        avatarCameraTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
        hooseAvatarRV.setOnClickListener(this);
        screenRV.setOnClickListener(this);
        mAddIV.setOnClickListener(this);
        chargingTV.setOnClickListener(this);
        myCounTV.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: back navigation, overlay toggles, the edit switch, avatar and media
     * pickers, the price and account screens, contact lists, and tab selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_date_avatar://查看大头像
                // In edit mode the same tap opens the avatar chooser instead of the large avatar
                // view.
                if (flagEdit) {
                    hooseAvatarRV.setVisibility(View.VISIBLE);
                } else {
                    screenRV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.avatar_edit:

                // Creates the photo directory and an empty HEAD_FILE_LOCATION before the chooser
                // appears, because cropImageUri names that file as its output. A failed create is
                // only logged, and the chooser still opens.
                dir = new File(SeeUApplication.photoPath);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }

                avatar = new File(SeeUApplication.HEAD_FILE_LOCATION);
                if (!avatar.exists() || !avatar.isFile()) {
                    try {
                        avatar.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                hooseAvatarRV.setVisibility(View.VISIBLE);
                break;

            case R.id.hooseAvatarRV:
                hooseAvatarRV.setVisibility(View.GONE);
                break;

            case R.id.cancelTV:
                hooseAvatarRV.setVisibility(View.GONE);
                break;
            case R.id.mAddIV:/** 写动态**/
                ReleaseDynamicActivity.launch(this);
                break;
            case R.id.relative_screen:/** 关闭 大头像 容器**/
                screenRV.setVisibility(View.GONE);
                break;
            case R.id.iv_appear_edit:
                flagEdit = true;
                // Only pages 0, 1 and 3 receive the flag; page 2 is not told. The casts require
                // the adapter to return those fragment types at those indices.
                if (myPersonInfoAdapter != null) {
                    ((PersonalPhotoFragment) myPersonInfoAdapter.getItem(0)).setEditFlag(flagEdit);
                    ((PersonalProfileFragment) myPersonInfoAdapter.getItem(1)).setEditFlag(flagEdit);
                    ((PersonalVideoFragment) myPersonInfoAdapter.getItem(3)).setEditFlag(flagEdit);
                }
                mImagAvatarEdit.setVisibility(View.VISIBLE);
                mImagappearEdit.setVisibility(View.GONE);
                mImagdisappearEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_disappear_edit:
                flagEdit = false;
                mImagAvatarEdit.setVisibility(View.GONE);

                if (myPersonInfoAdapter != null) {
                    ((PersonalPhotoFragment) myPersonInfoAdapter.getItem(0)).setEditFlag(flagEdit);
                    ((PersonalProfileFragment) myPersonInfoAdapter.getItem(1)).setEditFlag(flagEdit);
                    ((PersonalVideoFragment) myPersonInfoAdapter.getItem(3)).setEditFlag(flagEdit);
                }
                mImagappearEdit.setVisibility(View.VISIBLE);
                mImagdisappearEdit.setVisibility(View.GONE);
                break;

            case R.id.tv_uploadpic:
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                // The picker may return up to 9 photos and offers a camera entry; its result
                // arrives under REQUEST_CODE.
                intent.putExtra("MAX_COUNT", 9);
                intent.putExtra("SHOW_CAMERA", true);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.tv_uploadvideo:

                // Both checks break out before anything is launched: a missing recorder service
                // shows a message, and missing camera permission is handed to PermissionUtils.
                final QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);

                if (qupaiService == null) {
                    NotificationsUtil.newShow("插件没有初始化，无法获取 QupaiService");
                    break;
                } else if (!PermissionUtils.hasCameraPermission(this)) {
                    PermissionUtils.noPermissionHandle(this);
                    break;//没有权限
                }


                // The preference is read with default true and set to false right after the
                // launch. The recorder therefore gets true only until this code has run once, and
                // false on later launches while the stored value is kept.
                final AppGlobalSetting sp = new AppGlobalSetting(SeeUApplication.getInstance());
                // Request code 10001 brings the finished recording back to onActivityResult, which
                // forwards it to VideoEditor.
                qupaiService.showRecordPage(this, 10001,
                        sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true),
                        new FailureCallback() {
                            @Override
                            public void onFailure(final int code, final String msg) {
                                NotificationsUtil.newShow("onFailure:" + msg + "CODE" + code);
                            }
                        }
                );
                sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
                break;
            case R.id.avatar_photo:
                // Gallery pick under request 5; onActivityResult crops the chosen image with
                // cropImageUri and then uploads the file.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                intentFromGallery.setType("image/*");
                startActivityForResult(intentFromGallery, 5);
                break;
            case R.id.avatar_camera:
                choseHeadImageFromCameraCapture();
                break;
            case R.id.iv_big_avatar://关闭 大头像
                screenRV.setVisibility(View.GONE);
                break;
            case R.id.chargingTV:
                SetChargingActivity.start(this);
                break;
            case R.id.myCounTV:
                // Opens the account screen with argument 0.
                AccountActivity.start(this, 0);
                break;
            case R.id.iv_infor_friend://好友列表
                // The argument picks the list: 0 for friends, 1 for following, 2 for fans.
                ContactsActivity.start(this, 0);
                break;
            case R.id.iv_infor_attention://关注 列表
                ContactsActivity.start(this, 1);
                break;
            case R.id.iv_infor_fans://粉丝列表
                ContactsActivity.start(this, 2);
                break;

            // Each tab button selects its page and shows the same action button that
            // onPageSelected shows for that page; redLine moves through onPageSelected when the
            // page actually changes.
            case R.id.iv_no_choose_photo://相册
                vp.setCurrentItem(0);
                mAddIV.setVisibility(View.GONE);
                uploadPicTV.setVisibility(View.VISIBLE);
                uploadVideoTV.setVisibility(View.GONE);
                break;
            case R.id.iv_no_choose_profile://介绍
                vp.setCurrentItem(1);
                uploadPicTV.setVisibility(View.GONE);
                uploadVideoTV.setVisibility(View.GONE);
                mAddIV.setVisibility(View.GONE);
                break;
            case R.id.iv_no_choose_dongtai://动态
                vp.setCurrentItem(2);
                uploadPicTV.setVisibility(View.GONE);
                mAddIV.setVisibility(View.VISIBLE);
                uploadVideoTV.setVisibility(View.GONE);
                break;

            case R.id.iv_no_choose_video://视频
                vp.setCurrentItem(3);
                uploadPicTV.setVisibility(View.GONE);
                mAddIV.setVisibility(View.GONE);
                uploadVideoTV.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * EventBus delivers any posted Boolean here while this screen is registered, that is between
     * onResume and onPause; the value sets the drag layout's touch mode.
     */
    public void onEvent(Boolean touchMode) {
        dragLayout.setTouchMode(touchMode);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause pairs each register with one unregister
        // and keeps events away from a paused screen.
        EventBus.getDefault().register(this);

        // Price label: 0 reads as free, and any other value N as N per minute, e.g. 30 gives
        // "30U币/分钟". Reading it on every resume shows the current user's value each time the
        // screen comes back to the foreground.
        int choose = User.getCurrentUser().getChatPoints();
        if (choose == 0) {
            chargingTV.setText("免费");
        } else {
            chargingTV.setText(choose + "U币/分钟");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /* 从相机获取图片*/
    private void choseHeadImageFromCameraCapture() {
        // When external storage is mounted, the camera writes its full image to IMAGE_FILE_NAME in
        // the storage root. Otherwise no output file is set, and the CODE_CAMERA_REQUEST case does
        // nothing, since it also requires mounted storage.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 判断存储卡是否可以用，可用进行存储  当Intent中存在EXTRA_OUTPUT这个key时，照相机会自动将拍摄的结果存放在PutExtra指定的Uri
        if (hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes form chains: 5 leads to a crop under 1 and an upload; 161 to a crop under
        // 162, a bitmap write and an upload; 0 to a crop under 2 and an upload; 110 to photo
        // posts; 10001 to VideoEditor under 167 and then uploadVideo. The early returns in cases
        // 0, 1 and 5 skip the super call at the end.
        switch (requestCode) {
            case TAKE_HEAD_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(this, "sd卡不可用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (requestCode == TAKE_HEAD_PHOTO) {
                        cropImageUri(Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION)), 480, 480, CROP_HEAD_PICTURE);
                    }
                } else {
                    Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
                }
                break;
            case CHOOSE_HEAD_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop wrote into HEAD_FILE_LOCATION, because cropImageUri set it as
                    // EXTRA_OUTPUT with return-data false. The file, not the intent, carries the
                    // image.
                    try {
                        /***上传图片文件 **/
                        uploadQiniuAvatarFile(SeeUApplication.HEAD_FILE_LOCATION);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case CROP_HEAD_PICTURE:
                try {
                    /** 上传图片文件 **/
                    uploadQiniuAvatarFile(SeeUApplication.HEAD_FILE_LOCATION);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 5://头像
                // A cancelled pick returns no data; a returned content Uri is cropped to a 480 by
                // 480 square.
                if (data == null) {
                    return;
                }
                if (data.getData() != null) {
                    cropImageUri(data.getData(), 480, 480, CHOOSE_HEAD_PHOTO);
                }
                break;
            case REQUEST_CODE://动态
                // Paths chosen in the picker arrive under SELECTED_PHOTOS; an empty list starts
                // nothing.
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos.size() != 0) {
                        uploadPic(photos);
                    }
                }
                break;
            // The file is handed to the crop only when the capture succeeded.
            case CODE_CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK && hasSdcard()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    cropRawPhoto(Uri.fromFile(tempFile));
                }
                break;
            // Writes the cropped bitmap over the capture file in the storage root and uploads it,
            // only when the crop returned a bitmap.
            case CODE_RESULT_REQUEST:
                if (data != null && data.getExtras() != null) {
                    Bitmap cropped = data.getExtras().getParcelable("data");
                    if (cropped != null) {
                        try {
                            File croppedFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                            FileOutputStream out = new FileOutputStream(croppedFile);
                            try {
                                // Quality 100 keeps the JPEG as close to the cropped bitmap as the
                                // format allows. The stream is closed in finally before the upload
                                // reads the file, so all bytes are written by then.
                                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } finally {
                                out.close();
                            }
                            uploadQiniuAvatarFile(croppedFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case EDIT_VIDEO:
                // Only result code 8 leads to an upload; RESULT_OK (-1) and RESULT_CANCELED (0)
                // upload nothing.
                if (resultCode == 8) {
                    uploadVideo(data.getStringExtra("videoPath"), data.getStringExtra("thum"), data.getStringExtra("description"), data.getStringExtra("address"));
                }
                break;

            case 10001:// 录制完成，进入视频编辑页面
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, VideoEditor.class);
                    // The recorder's whole result intent is nested as the extra named data.
                    intent.putExtra("data", data);
                    startActivityForResult(intent, EDIT_VIDEO);
                    overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
                }
                break;
            default:
                break;
        }
        // Passing every result to super lets the fragment activity route results for requests that
        // its fragments started.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Adds a Video marked as not yet uploaded to page 3, with the video path as file URL and the
     * thumbnail path as local URL, so it appears in the list at once. It then starts
     * VideoUploadServiceWithProgress with the same four values as extras.
     */
    private void uploadVideo(String videopath, String thumbpath, String desctiption, String address) {

        Video video = new Video();
        video.setHasUp(false);
        video.setFileUrl(videopath);
        video.setLocalUrl(thumbpath);

        ((PersonalVideoFragment) myPersonInfoAdapter.getItem(3))
                .addUserImage(video, desctiption, address);
        Intent serviceIntent = new Intent(PrepareMyPersonalInforActivity.this, VideoUploadServiceWithProgress.class);
        serviceIntent.putExtra("thum", thumbpath);
        serviceIntent.putExtra("videoPath", videopath);
        serviceIntent.putExtra("description", desctiption);
        serviceIntent.putExtra("address", address);
        startService(serviceIntent);
    }

    /**
     * 裁剪图片
     *
     * @param uri     图片Uri
     * @param outputX 输出宽度
     * @param outputY 输出高度
     * @param requestCode 请求码
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Sends the image to the system crop action. return-data is false and EXTRA_OUTPUT points
        // at HEAD_FILE_LOCATION, so the result lands in that file and onActivityResult reads it
        // from there.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A positive width or height asks for a 1:1 crop of that size, e.g. 480 and 480 from both
        // callers. With both at 0 or below it asks for 480 by 320 and sets no aspect ratio.
        if (outputX > 0 || outputY > 0) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        } else {
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 320);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);

    }

    /**
     * 上传动态图片
     */
    public void uploadPic(ArrayList<String> pathList) {

        // Turns the picked paths into Photo entries marked for upload and hands them to page 0;
        // paths whose file is missing on disk are skipped. Each photo stores the local path that
        // PhotoUtil.dealPicBeforeUpload returns.
        PhotoUpload photoUpload = new PhotoUpload();
        int i = -1;//这个必须放在循环的最外层,只能++,不能--
        long time = new Date().getTime();

        ArrayList<Photo> photos = new ArrayList<>();
        for (String path : pathList) {
            i++;
            File file = new File(path);
            if (file.exists()) {
                String imgPath = PhotoUtil.dealPicBeforeUpload(path);
                Photo photo = new Photo();
                photo.uploadFlag = true;
                photo.localImagePath = imgPath;
                photo.uploadStatus = Photo.STATUS_NOT_UPLOAD;
                // i counts every path, skipped ones too, so addTime drops by one per position.
                // With time T and three paths the photos get T, T-1 and T-2; if the second file is
                // missing, the third still gets T-2.
                photo.addTime = time - i;
                photos.add(photo);
            }
        }

        ((PersonalPhotoFragment) myPersonInfoAdapter.getItem(0))
                .addUserImage(photos);
        photoUploadList.add(photoUpload);
    }


    /**
     * Gets one PhotoUpload for each uploadPic call.
     */
    List<PhotoUpload> photoUploadList = new ArrayList<PhotoUpload>();//当前一共可以上传的图片数组

    /**
     * Groups the paths of one picked batch.
     */
    public class PhotoUpload {

        ArrayList<String> pathList = new ArrayList<String>();
    }

    /**
     * Emptied when myHandler receives message 3 or 4.
     */
    Map<String, String> uploadMap = new HashMap<>();

    /**
     * 上传用户头像
     */
    public void uploadHead(String imagePath) throws JSONException, IOException {
        // Stores the file at imagePath as the current user's avatar, named with the user name plus
        // .jpg, and saves the user in the background. The loading indicator shown first is
        // dismissed in the callback on either outcome, and only success hides the chooser and
        // reloads the big avatar.
        showLoading();
        AVUser user = AVUser.getCurrentUser();
        AVFile file = AVFile.withAbsoluteLocalPath(AVUser.getCurrentUser().getUsername() + ".jpg", imagePath);
        user.put("avatar", file);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Toast.makeText(PrepareMyPersonalInforActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                    hooseAvatarRV.setVisibility(View.GONE);
                    avatarSucess = true;
                    ModifiedPictures.urlAvatarNo(mImagBigAvatar,
                            User.getCurrentUser().getAvatarUrl(), null);
                } else {
                    showError(e);
                }
                dismissLoading();
            }
        });
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Each page puts redLine at -1, 0, 1 or 2 times redLineWidth from the page 1 position, and
     * shows only the action that page uses: photo upload on 0, nothing on 1, add post on 2, video
     * upload on 3.
     */
    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                translationX(redLine, -redLineWidth);
                mAddIV.setVisibility(View.GONE);
                uploadPicTV.setVisibility(View.VISIBLE);
                uploadVideoTV.setVisibility(View.GONE);
                break;
            case 1:
                mAddIV.setVisibility(View.GONE);
                uploadPicTV.setVisibility(View.GONE);
                uploadVideoTV.setVisibility(View.GONE);
                translationX(redLine, 0);
                break;
            case 2:
                translationX(redLine, redLineWidth);
                mAddIV.setVisibility(View.VISIBLE);
                uploadPicTV.setVisibility(View.GONE);
                uploadVideoTV.setVisibility(View.GONE);
                break;
            case 3:
                translationX(redLine, redLineWidth * 2);
                mAddIV.setVisibility(View.GONE);
                uploadPicTV.setVisibility(View.GONE);
                uploadVideoTV.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * 游标线移动动画
     */
    public void translationX(View view, int translationX) {
        // Animates from the current offset, even in the middle of an earlier animation, to the
        // target. A move of exactly one tab step takes 500 ms and any other distance 1000 ms: with
        // a width of 270, 0 to -270 takes 500 ms and -270 to 540 takes 1000 ms.
        float currentX = view.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", currentX, translationX);
        // currentX is a float, so a line still moving from an earlier animation is seldom exactly
        // one step away and gets the longer duration.
        if (Math.abs(currentX - translationX) == redLineWidth) {
            animator.setDuration(500);
        } else {
            animator.setDuration(1000);
        }
        animator.start();
    }

    @Override
    public void onSliding(float ratio) {
    }

    @Override
    public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
        // Collapsed moves the tab menu into top_menu01, gives it a transparent background and
        // shows relative_push; any other state moves it into top_menu02 with the two_white
        // background and hides relative_push. The parent checks make a repeated state do nothing.
        // Removing the menu from its old parent must come first, because addView refuses a view
        // that still has a parent.
        if (panelState.equals(DragTopLayout.PanelState.COLLAPSED)) {
            if (relative_menu.getParent() != top_menu01) {
                top_menu02.removeView(relative_menu);
                top_menu01.addView(relative_menu);
                relative_push.setVisibility(View.VISIBLE);
                relative_menu.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        } else {
            if (relative_menu.getParent() != top_menu02) {
                top_menu01.removeView(relative_menu);
                top_menu02.addView(relative_menu);
                relative_push.setVisibility(View.GONE);
                relative_menu.setBackgroundColor(getResources().getColor(R.color.two_white));
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * 上传头像
     */
    public void uploadQiniuAvatarFile(final String path) throws IOException {

        // Saves the file at path to the current user's avatar field as an AVFile named avatar.jpg,
        // with a loading message shown until the callback runs. On success the new thumbnail URL
        // is stored through SeeUPreferences and message 1 hands the rest of the UI refresh to
        // myHandler; on failure showError reports the exception.
        AVFile file = AVFile.withAbsoluteLocalPath("avatar.jpg", path);
        showLoadingWithMessage("正在上传");

        AVUser user = AVUser.getCurrentUser();
        user.put("avatar", file);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    //更新缓存头像
                    SeeUPreferences.saveUserAvatar(PrepareMyPersonalInforActivity.this, User.getCurrentUser().getAvatarThumbnailUrl());
                    myHandler.sendEmptyMessage(1);
                } else {
                    showError(e);
                }
                dismissLoading();
            }
        });
    }


    /**
     * True only for MEDIA_MOUNTED, which means readable and writable; a read-only mount counts as
     * no card.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public void cropRawPhoto(Uri uri) {

        // Unlike cropImageUri, this asks for a 380 by 380 square returned as a bitmap in the
        // result intent (return-data true) and sets no output file. The CODE_RESULT_REQUEST case
        // writes that bitmap to disk before uploading it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 380);
        intent.putExtra("outputY", 380);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 将进行剪裁后的图片显示到UI界面上
     */
    private void setImageToHeadView(Intent intent) {
        // Shows the bitmap from the extra named data on the round avatar; when the intent has no
        // extras, the view keeps its current image.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            mHeadImage.setImageBitmap(photo);
        }

    }
}
