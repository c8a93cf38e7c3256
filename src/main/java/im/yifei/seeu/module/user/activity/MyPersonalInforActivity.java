/*
 * Drives the user's own profile screen: a draggable header with avatar and contact counts over a
 * four-page ViewPager (photos, profile, dynamics, videos) whose selection moves a red underline
 * and switches which add/upload button shows. Avatar changes chain activity results: gallery pick
 * or camera capture goes to a crop that writes to SeeUApplication.HEAD_FILE_LOCATION, and that
 * file is saved as the AVUser "avatar" field. Video recording goes through the Qupai record page,
 * then VideoEditor, then a background upload service. Picked photos are shown locally on page 0.
 * The flagEdit state controls both avatar taps and the fragments' edit mode.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的个人信息
 */
public class MyPersonalInforActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		DragTopLayout.PanelListener {

	/**
	 * Edit toggles: mImagappearEdit enters edit mode and mImagdisappearEdit leaves it;
	 * mImagAvatarEdit shows only while editing.
	 */
	private ImageView mImagBack, mImagFriend, mImagAttention, mImagFans,
			mImagAvatarEdit, mImagappearEdit, mImagdisappearEdit;

	private CircleImageView mHeadImage;

	/**
	 * Header collapse offset in pixels, 105dp converted for this screen's density.
	 */
	private int mesureHeight;

	private LinearLayout top_menu01;

	/**
	 * relative_menu is moved between top_menu01 and top_menu02 by onPanelStateChanged;
	 * hooseAvatarRV is the avatar source chooser and screenRV the full-screen big-avatar overlay.
	 */
	private RelativeLayout top_menu02, relative_menu, relative_push,
			hooseAvatarRV, screenRV;

	/**
	 * 大头像
	 */
	private ImageView mImagBigAvatar;

	/** 切换页面的选项按钮 */
	private View onChooseVideo, noChoosePhoto, noChooseProfile, noChooseDongTai;

	private View redLine;

	private View mAddIV;

	/**
	 * One quarter of the screen width, one tab's width; e.g. 1080px wide gives 270.
	 */
	private int redLineWidth;

	private DragTopLayout dragLayout;

	private ViewPager vp;
	private TextView friendNumTV, attentionNumTV, fansNumTv;
	private TextView avatarPhotoTV, avatarCameraTV, cancelTV, uploadPicTV,
			uploadVideoTV;

	TextView chargingTV;

	TextView myCounTV;

	private MyPersonInfoAdapter myPersonInfoAdapter;

	/**
	 * 照片所放的目录
	 */
	private File dir;

	/**
	 * 头像文件
	 */
	private File avatar;

	/**
	 * 拍照获取的照片
	 */
	public static final int TAKE_HEAD_PHOTO = 0;

	/**
	 * 从相册选择的照片
	 */
	public static final int CHOOSE_HEAD_PHOTO = 1;

	/**
	 * 裁剪照片
	 */
	public static final int CROP_HEAD_PICTURE = 2;

	/**
	 * 编辑视频
	 */
	public static final int EDIT_VIDEO = 167;
	/**
	 * Request code for PhotoPickerActivity; the gallery pick uses 5 and the recording page 10001,
	 * both handled in onActivityResult.
	 */
	private static final int REQUEST_CODE = 110;

	/**
	 * The Context must be an Activity, since it is cast to set the slide-in transition; any other
	 * Context throws ClassCastException after the start.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, MyPersonalInforActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(intent);

		((Activity) c).overridePendingTransition(R.anim.normal_in_from_right,
				R.anim.normal_out_to_left);
	}

	/**
	 * True while edit mode is on; decides whether tapping the small avatar opens the source
	 * chooser or the full-screen view.
	 */
	boolean flagEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity_global_personal_infor);
		// Computed before initMyView so the underline offsets used by onPageSelected are ready.
		redLineWidth = Utils.getScreenWidth() / 4;
		mesureHeight = PixTool.dip2px(this, 105);
		initMyView();
		// 加载 按钮数值
		SeeUApiGet.getContactsListTask(User.getCurrentUser(),
				new AVOnApiCallBackListener<ContactsNumber>() {
					@Override
					public void onResponse(ContactsNumber result) {
						// Counts are written as text through string concatenation; on error the
						// labels keep their layout values.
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
	 * Looks up every view, loads both avatar images, sets the start page and header behaviour,
	 * then routes every click to onClick.
	 */
	private void initMyView() {
		vp = (ViewPager) findViewById(R.id.view_pager);
		dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
		myPersonInfoAdapter = new MyPersonInfoAdapter(getSupportFragmentManager());
		vp.setAdapter(myPersonInfoAdapter);
		vp.setOnPageChangeListener(this);

		mImagBack = (ImageView) findViewById(R.id.iv_back);
		mHeadImage = (CircleImageView) findViewById(R.id.iv_date_avatar);
		mImagFriend = (ImageView) findViewById(R.id.iv_infor_friend);
		mImagAttention = (ImageView) findViewById(R.id.iv_infor_attention);
		mImagFans = (ImageView) findViewById(R.id.iv_infor_fans);
		mImagAvatarEdit = (ImageView) findViewById(R.id.avatar_edit);
		noChooseProfile = (View) findViewById(R.id.iv_no_choose_profile);
		onChooseVideo = (View) findViewById(R.id.iv_no_choose_video);
		noChoosePhoto = (View) findViewById(R.id.iv_no_choose_photo);
		noChooseDongTai = (View) findViewById(R.id.iv_no_choose_dongtai);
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

		// Both upload buttons start hidden because the start page is the profile page, which shows
		// neither.
		uploadPicTV.setVisibility(View.GONE);
		uploadVideoTV.setVisibility(View.GONE);
		// With no thumbnail URL the default avatar is set first; myUrlAvatar is still called
		// afterwards with that null value.
		String strAvatar = User.getCurrentUser().getAvatarThumbnailUrl();

		// 假如说，url 地址是空的话，就用默认的头像。
		if (strAvatar == null) {
			ModifiedPictures.avatar(MyPersonalInforActivity.this, mHeadImage,
					(int) R.drawable.avatar_default);
		}
		ModifiedPictures.myUrlAvatar(MyPersonalInforActivity.this, mHeadImage,
				500, strAvatar);

		// The big avatar prefers the full-size URL and falls back to the thumbnail when it is
		// null.
		String strBigAvatar = User.getCurrentUser().getAvatarUrl() == null ? User
				.getCurrentUser().getAvatarThumbnailUrl() : User.getCurrentUser()
				.getAvatarUrl();
		ModifiedPictures.urlAvatarNo(mImagBigAvatar, strBigAvatar, null);

		// Page 1 is the profile; redLine's zero translation matches this page, so pages 0, 2 and 3
		// sit at -1, +1 and +2 tab widths.
		vp.setCurrentItem(1); // 默认显示资料
		// With four pages, a limit of 3 keeps every page alive once created.
		vp.setOffscreenPageLimit(3);

		// Starts expanded with no over-drag; collapsing stops at mesureHeight, and panel state
		// changes arrive in onPanelStateChanged.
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

	@Override
	public void onClick(View v) {
		// A single dispatcher for every view registered in initMyView, keyed by view id.
		switch (v.getId()) {
		case R.id.iv_back: // 返回
			finish();
			break;
		// Edit mode opens the avatar source chooser; otherwise the full-screen big avatar overlay
		// is shown.
		case R.id.iv_date_avatar:
			if (flagEdit) {
				hooseAvatarRV.setVisibility(View.VISIBLE);
			} else {
				screenRV.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.avatar_edit:
			// Makes sure the photo folder and the head image file exist before the camera or crop
			// writes into HEAD_FILE_LOCATION; a failed createNewFile is only logged.
			dir = new File(SeeUApplication.photoPath); // 本地照片存放文件夹
			if (!dir.exists() || !dir.isDirectory()) {// 目录不存在或不是文件夹类型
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
		case R.id.mAddIV:
			ReleaseDynamicActivity.launch(MyPersonalInforActivity.this);
			break;
		case R.id.relative_screen:
			screenRV.setVisibility(View.GONE);
			break;
		// Pushes the new flag to the fragments at positions 0, 1 and 3; position 2 is not cast or
		// notified.
		case R.id.iv_appear_edit:
			flagEdit = true;
			if (myPersonInfoAdapter != null) {
				((PersonalPhotoFragment) myPersonInfoAdapter.getItem(0))
						.setEditFlag(flagEdit);
				((PersonalProfileFragment) myPersonInfoAdapter.getItem(1))
						.setEditFlag(flagEdit);
				((PersonalVideoFragment) myPersonInfoAdapter.getItem(3))
						.setEditFlag(flagEdit);
			}
			mImagAvatarEdit.setVisibility(View.VISIBLE);
			mImagappearEdit.setVisibility(View.GONE);
			mImagdisappearEdit.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_disappear_edit:
			flagEdit = false;
			mImagAvatarEdit.setVisibility(View.GONE);
			if (myPersonInfoAdapter != null) {
				((PersonalPhotoFragment) myPersonInfoAdapter.getItem(0))
						.setEditFlag(flagEdit);
				((PersonalProfileFragment) myPersonInfoAdapter.getItem(1))
						.setEditFlag(flagEdit);
				((PersonalVideoFragment) myPersonInfoAdapter.getItem(3))
						.setEditFlag(flagEdit);
			}
			mImagappearEdit.setVisibility(View.VISIBLE);
			mImagdisappearEdit.setVisibility(View.GONE);
			break;

		// Opens the picker for up to nine photos with a camera entry; the chosen paths return
		// under REQUEST_CODE.
		case R.id.tv_uploadpic:
			Intent intent5 = new Intent(MyPersonalInforActivity.this,
					PhotoPickerActivity.class);
			intent5.putExtra("MAX_COUNT", 9);
			intent5.putExtra("SHOW_CAMERA", true);
			startActivityForResult(intent5, REQUEST_CODE);
			break;
		// Stops with a notice if the Qupai service is unavailable or camera permission is missing,
		// before anything is launched.
		case R.id.tv_uploadvideo:
			QupaiService qupaiService = AlibabaSDK
					.getService(QupaiService.class);
			if (qupaiService == null) {
				NotificationsUtil.newShow("插件没有初始化，无法获取 QupaiService");
				return;
			}
			if (!PermissionUtils.hasCameraPermission(this)) {
				PermissionUtils.noPermissionHandle(this);
				return;
			}

			// The saved flag decides whether the record page opens showing the user's video list.
			// It defaults to true, and false is stored right after the first launch, so later
			// launches pass false. The result returns with request code 10001.
			AppGlobalSetting sp = new AppGlobalSetting(
					SeeUApplication.getInstance());
			// 打开录制页面，是否默认显示用户视频列表取自保存的设置
			qupaiService.showRecordPage(
					MyPersonalInforActivity.this,
					10001,
					sp.getBooleanGlobalItem(
							"Qupai_has_video_exist_in_user_list_pref",
							true),
					new FailureCallback() {
						@Override
						public void onFailure(int code, String msg) {
							NotificationsUtil.newShow("onFailure:" + msg + "CODE"
									+ code);

						}

					});
			// 使用过默认视频列表后，不再默认使用
			sp.saveGlobalConfigItem(
					"Qupai_has_video_exist_in_user_list_pref",
					false);

			break;
		// Gallery pick uses request code 5; its result is then cropped and uploaded.
		case R.id.avatar_photo:// 相册
			Intent intent4 = new Intent(Intent.ACTION_PICK, null);
			intent4.setType("image/*");
			startActivityForResult(intent4, 5);

			break;
		// The camera writes the full image straight into HEAD_FILE_LOCATION, the same file the
		// crop later reads and overwrites.
		case R.id.avatar_camera:// 拍照
			Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent3.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION)));
			startActivityForResult(intent3, TAKE_HEAD_PHOTO);
			break;
		// Tapping the big image closes the overlay, the same as tapping its background.
		case R.id.iv_big_avatar:
			screenRV.setVisibility(View.GONE);
			break;

		case R.id.chargingTV: // 收费设置
			SetChargingActivity.start(MyPersonalInforActivity.this);
			break;
		case R.id.myCounTV: // 我的金额
			AccountActivity.start(MyPersonalInforActivity.this, 0);
			break;

		// ContactsActivity's second argument picks the list: 0 friends, 1 attention, 2 fans.
		case R.id.iv_infor_friend:
			ContactsActivity.start(MyPersonalInforActivity.this, 0); // 0代表好友状态；
																		// 1
																		// 代表关注状态
																		// ;2代表粉丝数量
			break;

		case R.id.iv_infor_attention:
			ContactsActivity.start(MyPersonalInforActivity.this, 1); // 0代表好友状态；
																		// 1
																		// 代表关注状态
																		// ;2代表粉丝数量
			break;

		case R.id.iv_infor_fans:
			ContactsActivity.start(MyPersonalInforActivity.this, 2); // 0代表好友状态；
																		// 1
																		// 代表关注状态
																		// ;2代表粉丝数量
			break;

		// These tab buttons set the same button visibilities that onPageSelected sets for each
		// page.
		case R.id.iv_no_choose_photo: // 选择照片
			vp.setCurrentItem(0);
			mAddIV.setVisibility(View.GONE);
			uploadPicTV.setVisibility(View.VISIBLE);
			uploadVideoTV.setVisibility(View.GONE);
			break;
		case R.id.iv_no_choose_profile: // 选择资料
			vp.setCurrentItem(1);
			uploadPicTV.setVisibility(View.GONE);
			uploadVideoTV.setVisibility(View.GONE);
			mAddIV.setVisibility(View.GONE);
			break;
		case R.id.iv_no_choose_dongtai: // 选择动态
			vp.setCurrentItem(2);
			uploadPicTV.setVisibility(View.GONE);
			mAddIV.setVisibility(View.VISIBLE);
			uploadVideoTV.setVisibility(View.GONE);
			break;
		case R.id.iv_no_choose_video: // 选择视频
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
	 * EventBus subscriber for Boolean events, which switch the drag layout's touch mode; it only
	 * receives while the activity is between onResume and onPause.
	 */
	public void onEvent(Boolean event) {
		dragLayout.setTouchMode(event);
	}

	/**
	 * Set to true after a successful avatar save.
	 */
	boolean avatarSucess = false;

	/**
	 * Registering here and unregistering in onPause keeps the EventBus registration paired with
	 * the visible lifecycle. The charging label is refreshed on every resume: 0 chat points shows
	 * 免费, and 3 shows 3U币/分钟.
	 */
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// 重新获取 U币 数量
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

	/**
	 * Handles each step of the avatar, photo and video flows. Avatar paths: camera (0) → crop with
	 * code 2 → upload; gallery (5) → crop with code 1 → upload. Both uploads read
	 * HEAD_FILE_LOCATION, where the crop writes its output.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_HEAD_PHOTO:
			// 拍照完成后裁剪
			if (resultCode == Activity.RESULT_OK) {
				// The crop needs external storage to read and write the head file, so it is
				// skipped when the storage is not mounted.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MyPersonalInforActivity.this, "sd卡不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (requestCode == TAKE_HEAD_PHOTO) {
					cropImageUri(Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION)),
							480, 480, CROP_HEAD_PICTURE);
				}
			} else {
				Toast.makeText(MyPersonalInforActivity.this, "取消拍照",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// Reached after the gallery image has been cropped, not directly from the gallery, because
		// the code-5 branch reuses CHOOSE_HEAD_PHOTO as the crop's request code.
		case CHOOSE_HEAD_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				try {
					uploadQiniuAvatarFile(SeeUApplication.HEAD_FILE_LOCATION);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(MyPersonalInforActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyPersonalInforActivity.this, "取消",
						Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case CROP_HEAD_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				try {
					uploadQiniuAvatarFile(SeeUApplication.HEAD_FILE_LOCATION);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(MyPersonalInforActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// A cancelled pick returns null data and ends here without cropping.
		case 5: // 从相册获取数据的时候
			if (data != null) {
				if (data.getData() != null) {
					// 原始完整图片所在Uri
					cropImageUri(data.getData(), 480, 480, CHOOSE_HEAD_PHOTO);
				}
			} else {

				return;
			}

			break;
		// 选择本地照片
		case REQUEST_CODE:
			// An empty selection list uploads nothing.
			if (data != null) {

				ArrayList<String> pathList = data
						.getStringArrayListExtra("SELECTED_PHOTOS");

				if (pathList.size() != 0) {
					uploadPic(pathList);
				}

			}
			break;

		// The recorder's whole result Intent is forwarded as the "data" extra so VideoEditor gets
		// the recorded clip; the edited result returns as EDIT_VIDEO.
		case 10001: // 调用趣拍的回调
			if (resultCode == Activity.RESULT_OK) {

				Intent intent = new Intent(MyPersonalInforActivity.this,
						VideoEditor.class);

				intent.putExtra("data", data);
				startActivityForResult(intent, EDIT_VIDEO);
				overridePendingTransition(R.anim.normal_in_from_right,
						R.anim.normal_out_to_left);
			}
			break;

		case EDIT_VIDEO: // 编辑视频回调
			// Only result code 8 from the editor carries the video path, thumbnail, description
			// and address extras read here.
			if (resultCode == 8) {

				// 上传本地视频
				uploadVideo(data.getStringExtra("videoPath"),
						data.getStringExtra("thum"),
						data.getStringExtra("description"),
						data.getStringExtra("address"));

			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Path passed to uploadHead when message 6 arrives; it starts empty and is not assigned in
	 * this class.
	 */
	String qiNiuAvatarName = "";

	/**
	 * 使用handler来更新ui 操作
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		// Created on the UI thread with no explicit Looper, so messages sent from background
		// callbacks run on the main thread where views can be touched. Message codes: 1 avatar
		// saved, 2 and 3 submit failed, 4 submit succeeded, 5 upload failed, 6 start uploadHead.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 6: // 上传七牛成功
				try {
					AppLog.e("上传七牛成功调用上传服务器接口", "上传七牛成功调用上传服务器接口");

					uploadHead(qiNiuAvatarName);
				} catch (JSONException e) {

				} catch (IOException e) {

				}
				break;
			case 5: // 上传失败
				Toast.makeText(MyPersonalInforActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();

				break;
			// Codes 3 and 4 both clear uploadMap whether the submit failed or succeeded.
			case 3: // 发表失败
				Toast.makeText(MyPersonalInforActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				uploadMap.clear(); // 如果发表失败，则清空保存的七牛地址
				break;
			case 4: // 发表成功

				Toast.makeText(MyPersonalInforActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				uploadMap.clear(); // 如果发表成功，则清空保存的七牛地址
				break;
			case 2:
				Toast.makeText(MyPersonalInforActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent by uploadQiniuAvatarFile after the AVUser save succeeds. It refreshes both
			// avatar images from the user's new URLs, asks the media scanner to index the head
			// file, and posts MessageEvent("avatar") so other screens reload the avatar.
			case 1: // 上传头像成功

				Toast.makeText(MyPersonalInforActivity.this, "头像上传成功",
						Toast.LENGTH_SHORT).show();
				hooseAvatarRV.setVisibility(View.GONE);
				avatarSucess = true;

				// 刷新头像

				ModifiedPictures.urlAvatar(MyPersonalInforActivity.this,
						mHeadImage, 500, User.getCurrentUser()
								.getAvatarThumbnailUrl());

				ModifiedPictures.urlAvatarNo(mImagBigAvatar, User
						.getCurrentUser().getAvatarUrl(), null);

				// 通知媒体库扫描头像文件
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION));
				intent.setData(uri);
				sendBroadcast(intent);

				// 发消息给 个人中心刷新数据
				EventBus.getDefault().post(
						new MessageEvent("avatar"));

				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run after this callback.
			return false;

		}

	});

	/**
	 * 存储所有的 照片地址 ，用于上传
	 */
	List<PhotoUpload> photoUploadList = new ArrayList<PhotoUpload>();

	/**
	 * 用来存放 所有的七牛地址,头像就不要
	 */
	Map<String, String> uploadMap = new HashMap<String, String>();

	/**
	 * Inserts a Video marked not yet uploaded, holding the local video and thumbnail paths, into
	 * the video page so it shows at once. It then hands the same four values to
	 * VideoUploadServiceWithProgress, which does the upload outside this activity.
	 */
	private void uploadVideo(String videopath, String thumbpath,
			String desctiption, String address) {
		Video video = new Video();
		video.setHasUp(false);
		video.setFileUrl(videopath);
		video.setLocalUrl(thumbpath);
		// 先把本地视频添加到视频列表中显示
		((PersonalVideoFragment) myPersonInfoAdapter.getItem(3)).addUserImage(
				video, desctiption, address);

		// 启动上传服务
		Intent intent = new Intent(this, VideoUploadServiceWithProgress.class);
		intent.putExtra("thum", thumbpath);
		intent.putExtra("videoPath", videopath);
		intent.putExtra("description", desctiption);
		intent.putExtra("address", address);
		startService(intent);
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */

	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks a crop activity to write its result to HEAD_FILE_LOCATION whatever the source URI.
		// A positive width or height forces a 1:1 aspect at that size; otherwise it asks for
		// 480x320 with no aspect set. Both callers pass 480x480.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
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
		// return-data false means the result comes back as the output file, not a bitmap in the
		// Intent, so the result handler reads the file path.
		intent.putExtra("return-data", false);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SeeUApplication.HEAD_FILE_LOCATION)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onPageScrollStateChanged(int index) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Moves the underline by page index relative to page 1 and shows only the button that fits the
	 * page: the photo upload on 0, nothing on 1, the add-dynamic button on 2, the video upload on
	 * 3. With 270px tabs the targets are -270, 0, 270 and 540.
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

		default:
			break;
		}
	}

	/**
	 * Moves the tab menu into top_menu01 when the header collapses and back into top_menu02
	 * otherwise, toggling relative_push and the background to match.
	 */
	@Override
	public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
		if (panelState.equals(DragTopLayout.PanelState.COLLAPSED)) {
			// The parent check makes repeated events for the same state a no-op; adding a view
			// that already has a parent would throw IllegalStateException.
			if (relative_menu.getParent() != top_menu01) {
				top_menu02.removeView(relative_menu);
				top_menu01.addView(relative_menu);
				relative_push.setVisibility(View.VISIBLE);
				relative_menu
						.setBackgroundColor(getResources().getColor(
								R.color.transparent));

			}
		} else {
			if (relative_menu.getParent() != top_menu02) {
				top_menu01.removeView(relative_menu);
				top_menu02.addView(relative_menu);
				relative_push.setVisibility(View.GONE);
				relative_menu.setBackgroundColor(getResources().getColor(
						R.color.two_white));
			}
		}
	}

	@Override
	public void onSliding(float ratio) {

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Animates from the current translation, so a move interrupted mid-way starts where the view
	 * is now.
	 */
	public void translationX(View v, int offset) {
		float curTranslationX = v.getTranslationX();

		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX",
				curTranslationX, offset);
		// A move of exactly one tab takes 500ms and any other distance 1000ms; e.g. with 270px
		// tabs, 0→270 gives 500ms and -270→540 (810px) gives 1000ms.
		if (Math.abs(curTranslationX - offset) == redLineWidth) {
			animator.setDuration(500);
		} else {
			animator.setDuration(1000);
		}
		animator.start();
	}

	/**
	 * Holder for a batch's paths; uploadPic appends one per batch to photoUploadList.
	 */
	public class PhotoUpload {

		ArrayList<String> pathList = new ArrayList<String>();
	}

	/**
	 * Shows the selected images on the photo page at once, each marked not uploaded and flagged
	 * for upload; paths whose files no longer exist are skipped.
	 */
	public void uploadPic(ArrayList<String> pathList) {
		final PhotoUpload photoUpload = new PhotoUpload();
		// One timestamp for the whole batch; each photo gets time - i, so with time 1000 and three
		// paths they get 1000, 999 and 998. The first selected is newest, and a skipped index
		// leaves a gap.
		long time = new Date().getTime();
		ArrayList<Photo> photos = new ArrayList<Photo>();

		for (int i = 0; i < pathList.size(); i++) {
			File file = new File(pathList.get(i));
			if (file.exists()) {
				// Each image is processed by PhotoUtil.dealPicBeforeUpload, and the path it
				// returns is used as the photo's local path.
				String imgPath = PhotoUtil.dealPicBeforeUpload(pathList.get(i));

				Photo photo = new Photo();
				photo.uploadFlag = true;
				photo.localImagePath = imgPath;
				photo.uploadStatus = Photo.STATUS_NOT_UPLOAD;
				// 先将本地图片添加并显示
				photo.addTime = time - i;

				photos.add(photo);

			}
		}

		((PersonalPhotoFragment) myPersonInfoAdapter.getItem(0))
				.addUserImage(photos);
		photoUploadList.add(photoUpload);

	}

	/**
	 * Saves the file at imagePath as the user's "avatar" under the name <username>.jpg. A loading
	 * indicator covers the background save and is dismissed in the callback on both outcomes.
	 */
	public void uploadHead(String imagePath) throws JSONException, IOException {
		showLoading();
		final AVUser user = AVUser.getCurrentUser();
		AVFile file = AVFile.withAbsoluteLocalPath(AVUser.getCurrentUser()
				.getUsername() + ".jpg", imagePath);
		user.put("avatar", file);
		// On success it refreshes only the big avatar and hides the chooser; on failure it shows
		// the error.
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Toast.makeText(MyPersonalInforActivity.this,
							"头像上传成功", Toast.LENGTH_SHORT).show();
					hooseAvatarRV.setVisibility(View.GONE);
					avatarSucess = true;

					ModifiedPictures.urlAvatarNo(mImagBigAvatar, User
							.getCurrentUser().getAvatarUrl(), null);

				} else {
					showError(e);
				}
				dismissLoading();
			}
		});
	}

	/**
	 * Saves the cropped head file as the user's "avatar" named avatar.jpg. On success the new
	 * thumbnail URL is stored in SeeUPreferences and message 1 is sent, so myHandler does the UI
	 * refresh. The declared IOException goes to onActivityResult, which shows 上传失败.
	 */
	public void uploadQiniuAvatarFile(String path) throws IOException {

		AVFile file = AVFile.withAbsoluteLocalPath("avatar.jpg", path);

		showLoadingWithMessage("正在上传");
		AVUser user = AVUser.getCurrentUser();
		user.put("avatar", file);
		// Loading is dismissed after either outcome, pairing with showLoadingWithMessage above.
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					// The preference is written before the handler message so the stored avatar
					// URL is current by the time other screens react to the "avatar" event.
					SeeUPreferences.saveUserAvatar(
							MyPersonalInforActivity.this, User
									.getCurrentUser().getAvatarThumbnailUrl());
					myHandler.sendEmptyMessage(1);
				} else {
					showError(e);
				}
				dismissLoading();
			}
		});
	}

}
