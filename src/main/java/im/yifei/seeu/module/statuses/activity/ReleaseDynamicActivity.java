/*
 * Lets the user compose a post from text, emoticons picked from a six-page panel, up to nine
 * photos and a Baidu location fix. Photos returned by the picker are compressed into
 * mSelectedCompressImage. When the grid draws a cell whose compressed path is not yet in
 * mUploadedFileMap, it starts a background AVFile upload, and the upload callback stores the file
 * and raises uploadedCount. publish calls submitStatus only once uploadedCount reaches the number
 * of selected paths; submitStatus saves a StatusesInfor built from the text, optional address,
 * coordinates and finished files. selectedImagePaths, mSelectedCompressImage and uploadedUrls are
 * static, so they outlive an instance and are reset in onCreate, bindViews, onDestroy, after a
 * successful save and on discard.
 */
package im.yifei.seeu.module.statuses.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.prepare.feed.DynamicFragment;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.BitmapUtils;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import util.AppConfig;
import util.ImageUtils;
import util.ToastUtils;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.easemob.adapter.ExpressionAdapter;
import im.yifei.seeu.module.easemob.adapter.ViewPagerAdapter;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user2.StatusAcitivity;
import im.yifei.seeu.widget.ExpandGridView;
import im.yifei.seeu.widget.PasteEditText;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPagerActivity;

import org.json.JSONException;

/**
 * @描述: 发布动态的界面
 */
public class ReleaseDynamicActivity extends BaseActivity implements View.OnClickListener {
    TextView currentLocationTextView;//当前地址的显示
    PasteEditText contentEditText;//动态的描述内容
    LinearLayout hasAddressLayout, noAddressLayout;//地址的显示和不显示布局
    ImageView inputAddressImage, addressImage;//选择使用地址或者输入地址的按钮
    LinearLayout faceContainer;//表情容器
    ViewPager viewPager;//表情pager

    /**
     * Request codes matched by the switch in onActivityResult; they are case labels there, so they
     * must stay distinct compile-time constants.
     */
    private final int pickRequestCode = 16;//选择图片的请求码
    private final int editRequestCode = 4;//编辑图片的请求码
    private final int previewRequestCode = 5;//预览图片的请求码

    public String tempPhotoPath;//图片的路径
    /**
     * Side length in pixels of each photo cell, set in onCreate to a third of AppConfig.shortSide
     * after 20 dp is taken off; e.g. 1080 px with 20 dp = 60 px gives (1080 - 60) / 3 = 340.
     */
    private int gridItemSize;
    GridView photoGridView;//展示图片的gridview
    ImageView backImage;// 返回按钮
    TextView titleTextView;//弹窗的标题文字
    ImageView releaseImage;//发布图标
    TextView okTextView;//弹窗的确定按钮
    TextView cancelTextView;//弹窗的取消按钮
    ImageView expressionImage;//表情图标
    ImageView keyboardImage;//键盘图标

    PhotoGridAdapter photoAdapter;
    /**
     * Holds 68 entries, one for each key made by buildNumberList(68). createExpressionPage slices
     * both lists with the same bounds, so the two counts must stay equal or subList throws on the
     * last page.
     */
    String[] emotionFlags = new String[]{"", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "猫猫", "", "", "", "", "",
            "" , "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", ""};

    private View popupView;
    private List<String> emotionKeys;
    private List<String> emotionValues;

    Thread releaseThread;

    /**
     * Builds 1-based keys "ee_1" to "ee_<number>"; e.g. 3 gives ee_1, ee_2, ee_3. The emoticon
     * click handler looks each key up as a public static field of SmileUtils, so every generated
     * name must exist there.
     */
    public List<String> buildNumberList(int number) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= number; i++) {
            list.add("ee_" + i);
        }

        return list;
    }


    /**
     * 返回装载表情的集合
     */
    public List<String> arrayToList(String[] str) {
        // Copies in array order, so index i of the result stays paired with key i of emotionKeys.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < str.length; i++) {
            list.add(str[i]);
        }

        return list;
    }

    public static void launch(Context context) {
        // CLEAR_TOP means that an existing instance in the task is reused and everything above it
        // is finished. The context must be an Activity, because it is cast below to apply the
        // slide-in transition.
        Intent intent = new Intent(context, ReleaseDynamicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
       ((Activity) context).overridePendingTransition(im.yifei.seeu.R.anim.normal_in_from_right,im.yifei.seeu.R.anim.normal_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(im.yifei.seeu.R.layout.activity_release_dynamic);
        // Computed before bindViews and before the adapter exists, because getView reads it for
        // every cell.
        gridItemSize = (AppConfig.shortSide - DensityUtils.dip2px(this, 20.0F)) / 3;
        bindViews();
        initExpressionPager();//初始化表情面板
        initLocation();//初始化定位功能
        // uploadedUrls is static, so it would otherwise still hold URLs from an earlier instance.
        uploadedUrls.clear();//清除已上传成功的图片地址
        photoAdapter = new PhotoGridAdapter();
        photoGridView.setAdapter(photoAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The grid has one cell more than there are photos, and the cell at index size()
                // is the add button. With 3 photos, cells 0 to 2 open the preview and cell 3 opens
                // the picker. With no photos, every tap opens the picker.
                if (selectedImagePaths.size() > 0) {
                    if (position == selectedImagePaths.size()) {
                        // 如果点击的是最后一个图片框
                        if (selectedImagePaths.size() >= 9) {
                            ToastUtils.showShort("已经上传9张了，无法再上传");
                            return;
                        }
                        hideKeyboard();
                        openPhotoPicker();
                    } else {
                        // 如果点击的是其他的图片框，就预览图片
                        Intent intent = new Intent(getApplicationContext(),
                                PhotoPagerActivity.class);
                        intent.putExtra("current_item", position);
                        // The preview gets the whole selection and the tapped index; its result
                        // comes back through previewRequestCode, where the returned list replaces
                        // the selection.
                        intent.putExtra("photos", selectedImagePaths);
                        startActivityForResult(intent, previewRequestCode);
                    }
                } else {
                    // 如果还没添加图片，就点击任意一个框就添加图片
                    hideKeyboard();
                    openPhotoPicker();
                }
                Analytics.trackError("arg2",position+"");

            }
        });
        // actionId 0 is EditorInfo.IME_NULL, which is reported for instance for an Enter key
        // press. Returning false lets the default editor handling carry on after publish.
        contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 0) {
                    publish();
                }
                return false;
            }
        });
    }

    /**
     * 选择图片ActivityForResult返回后调用
     */
    private void loadSelectedPhotos(Intent intent) {
        // A null intent leaves everything unchanged. Otherwise the new paths are appended, and
        // then every selected path, old and new, is compressed again. This rebuilds
        // mSelectedCompressImage and mWhetherUploadQiNiu in the same order as selectedImagePaths.
        if (intent != null) {
            List<String> photos = intent
                    .getStringArrayListExtra("SELECTED_PHOTOS");

            for (String photo : photos) {
                File photoFile = new File(photo);
                // Paths whose file is no longer on disk are dropped rather than added.
                if (photoFile.exists()) {
                    selectedImagePaths.add(photo);
                }
            }
            //清除上传的图片Flag
            mWhetherUploadQiNiu.clear();
            mSelectedCompressImage.clear();
            //图片压缩
            if (selectedImagePaths.size()>0){
                for (int i=0;i<selectedImagePaths.size();i++){
                    String bitmap= selectedImagePaths.get(i);
                    Analytics.trackError("压缩前的图片路径", bitmap+"");
                    String compressImageAddress = ImageUtils.compressImage(bitmap);
                    Analytics.trackError("压缩后的图片路径", compressImageAddress+"");
                    mSelectedCompressImage.add(compressImageAddress);
                    mWhetherUploadQiNiu.add("false");
                }
            }
            //预览中删除的图片不再计数和发布
            mUploadedFileMap.keySet().retainAll(mSelectedCompressImage);
            // Counts only entries holding a finished AVFile, since a null value marks an upload
            // still running; e.g. {a: file, b: null, c: file} gives 3 - 1 = 2.
            uploadedCount = mUploadedFileMap.size() - Collections.frequency(mUploadedFileMap.values(), null);
            // Setting a new adapter makes the grid call getView for every cell, and that starts
            // uploads for compressed paths not yet in the map.
            photoAdapter = new PhotoGridAdapter();
            photoGridView.setAdapter(photoAdapter);
        }
    }

    public class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra item is the add cell after the last photo; with 9 photos the count is 10
            // and cell 9 is hidden.
            return mSelectedCompressImage.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ReleaseDynamicActivity.this).inflate(R.layout.realease_statuses_grideview_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image and the upload-percent overlay share the same square params, so the label
            // covers the photo exactly.
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.width = gridItemSize;
            layoutParams.height = gridItemSize;
            holder.imageView.setLayoutParams(layoutParams);
            holder.percentTextView.setLayoutParams(layoutParams);
            Analytics.trackError("",position+"");
            // With no photos, the single cell is the add button and the percent label is hidden.
            if (mSelectedCompressImage.size()>0){
            if (position == mSelectedCompressImage.size()){ //最后一张添加按钮用于添加新图片
                    holder.imageView.setImageResource(R.drawable.circle_add_pic);
                // Index 9 is the add cell only when nine photos are already shown, the picker
                // limit, so the button is hidden.
                if (position==9){
                        holder.imageView.setVisibility(View.GONE);
                    }
                }else {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(mSelectedCompressImage.get(position));
                    holder.imageView.setImageBitmap(bitmap);
                    // A present key means an upload has been started for this path, whether or not
                    // it has finished.
                    boolean flagStr = mUploadedFileMap.containsKey(mSelectedCompressImage.get(position));
                    Analytics.trackError("七牛图片是否上传flagStr",flagStr+"");
                    Analytics.trackError("mWhetherUploadQiNiu",mWhetherUploadQiNiu+"");
                    Analytics.trackError("七牛图片mSelectedCompressImage.size()",mSelectedCompressImage+"");
                    //上传七牛
                    if( flagStr){
                        Analytics.trackError("121","121");
                        holder.percentTextView.setVisibility(View.GONE);
                        // A null value means the upload is still in flight, so the progress label
                        // stays on top of the photo.
                        if (mUploadedFileMap.get(mSelectedCompressImage.get(position)) == null) {
                            holder.percentTextView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Analytics.trackError("435","435");
                        Analytics.trackError("上传到七牛图片下标",position+"");
                        // getView can run many times for the same cell; uploadImage enters a null
                        // placeholder in the map first, so later calls take the containsKey branch
                        // and do not start the upload again.
                        uploadImage(mSelectedCompressImage.get(position), holder.percentTextView,position);
                        holder.percentTextView.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                holder.imageView.setImageResource(R.drawable.circle_add_pic);
                holder.percentTextView.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            TextView percentTextView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.release_statuses_item_img);
                percentTextView = (TextView) view.findViewById(R.id.upPercentTV);
            }
        }
    }

    /**
     * Rebuilt from mUploadedFileMap on each submitStatus call and stored as the post's "images"
     * field.
     */
    List<AVFile> imageFiles = new ArrayList<>();
    /**
     * Raised by each successful upload callback and recomputed from the map in loadSelectedPhotos;
     * publish waits until it reaches selectedImagePaths.size().
     */
    int uploadedCount = 0;

    public void uploadImage(final String path, final TextView percentView,int position) {
        // The null placeholder marks the path as uploading before the save starts, which keeps
        // repeated getView calls from uploading it twice.
        mUploadedFileMap.put(path, null);
        final AVFile avFile;
        try {
            // The remote file name comes from the current time in milliseconds; the local
            // compressed path is what gets read.
            avFile = AVFile.withAbsoluteLocalPath(System.currentTimeMillis() + ".jpg", path);
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // The key is gone if the photo was removed through the preview while
                    // uploading; the result is then ignored so it does not raise the count.
                    if (!mUploadedFileMap.containsKey(path)) {//上传中已在预览中删除
                        return;
                    }
                    if (e == null) {//成功上传图片到服务器
                        uploadedCount++;
                        uploadedUrls.add(avFile.getUrl());
                        mUploadedFileMap.put(path, avFile);
                        percentView.setVisibility(View.GONE);
                    } else {
                        // Removing the key lets the next adapter rebuild, for instance from
                        // publish while uploads are incomplete, start this upload again.
                        mUploadedFileMap.remove(path);//上传失败，下次刷新时重新上传
                        showError(e);
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {
                    // The progress value is shown as a percentage and the label is hidden once it
                    // reaches 100.
                    percentView.setText(integer + "%");
                    if (integer==100){
                        percentView.setVisibility(View.GONE);
                    }else {
                        percentView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            showToast(e.getMessage());
        }
    }

    /**
     * These three lists are static, so they are shared by every instance and outlive the activity
     * unless they are cleared.
     */
    public static List<String> mSelectedCompressImage = new LinkedList<>();//压缩后图片的路径集合
    public static ArrayList<String> selectedImagePaths = new ArrayList<>();// 选中的图片路径集合
    public static ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Keyed by compressed path; the value is null while the upload runs and the saved AVFile once
     * it succeeds. Failed uploads have no entry.
     */
    Map<String, AVFile> mUploadedFileMap = new HashMap<>();//图片路径与已上传文件的对应

    /**
     * Rebuilt alongside mSelectedCompressImage, with one "false" added for each compressed path.
     */
    public List<String> mWhetherUploadQiNiu = new LinkedList<>();//是否上传七牛

    public void bindViews() {
        keyboardImage = (ImageView) findViewById(R.id.mImagKeyBoard);
        backImage = (ImageView) findViewById(R.id.mBackIV);
        releaseImage = (ImageView) findViewById(R.id.mReleaseIV);
        expressionImage = (ImageView) findViewById(R.id.mImagExpression);
        inputAddressImage = (ImageView) findViewById(R.id.mImagInputAddress);
        addressImage = (ImageView) findViewById(R.id.mImagAdress);
        currentLocationTextView = (TextView) findViewById(R.id.currentLocationTV);
        contentEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
        hasAddressLayout = (LinearLayout) findViewById(R.id.hasAdressLY);
        noAddressLayout = (LinearLayout) findViewById(R.id.noHasAdressLY);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        photoGridView = (GridView) findViewById(R.id.mPicGV);
        // Replaces the static selection with a fresh list so photos from an earlier instance do
        // not reappear; onCreate runs this before the grid adapter is created.
        selectedImagePaths = new ArrayList<String>();
        keyboardImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        expressionImage.setOnClickListener(this);
        inputAddressImage.setOnClickListener(this);
        releaseImage.setOnClickListener(this);
        contentEditText.setOnClickListener(this);
        addressImage.setOnClickListener(this);
        noAddressLayout.setOnClickListener(this);
    }

    /**
     * 初始化表情Pager
     */
    public void initExpressionPager() {
        // 68 keys split over six pages of 13: indexes 0-13, 13-26, 26-39, 39-52 and 52-65, plus
        // the last 3 from 65 to 68.
        emotionKeys = buildNumberList(68);
        emotionValues = arrayToList(emotionFlags);
        List<View> viewList = new ArrayList<View>();
        View view1 = createExpressionPage(1);
        View view2 = createExpressionPage(2);
        View view3 = createExpressionPage(3);
        View view4 = createExpressionPage(4);
        View view5 = createExpressionPage(5);
        View view6 = createExpressionPage(6);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        viewList.add(view5);
        viewList.add(view6);
        viewPager.setAdapter(new ViewPagerAdapter(viewList));
    }

    /**
     * content is read from the editor in publish just before submitStatus. address stays as
     * initialised until the location callback sets it.
     */
    String content = "";//编辑内容
    String address = "";//发布地址

    public void submitStatus() throws JSONException {
        StatusesInfor statusesInfor = new StatusesInfor();
        // The address is stored only when the current-location layout is chosen, but the
        // coordinates are always stored; before the first fix both are 0.0.
        statusesInfor.setUser(User.getCurrentUser());// 设置为当前用户
        statusesInfor.setContent(content);
        if (useCurrentAddress) {
            statusesInfor.setAddress(address);
        }
        statusesInfor.put("location", new AVGeoPoint(latitude, longitude));
        imageFiles.clear();
        // Only finished uploads are included, because null values mark uploads still running.
        // HashMap iteration order is unspecified, so the post's image order need not follow the
        // grid.
        for (Map.Entry<String, AVFile> entry : mUploadedFileMap.entrySet()) {
            String key = entry.getKey();
            if (mUploadedFileMap.get(key)!=null){
                imageFiles.add(mUploadedFileMap.get(key));
            }
        }
        statusesInfor.put("images", imageFiles);
        statusesInfor.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // On success, static flags on two other screens are set before the compressed
                    // list is cleared and the activity closes. On failure, the publish button that
                    // publish disabled is enabled again.
                    StatusAcitivity.needRefresh = true;
                    DynamicFragment.initialized = true;
                    mSelectedCompressImage.clear();
                    finish();
                } else {
                    releaseImage.setClickable(true);
                    showError(e);
                }
            }
        });

    }

    /**
     * Switched by onClick: the input-address button sets it false and tapping the no-address
     * layout sets it true again.
     */
    boolean useCurrentAddress = true;//控制是否使用当前地址

    /**
     * 根据页数填充表情内容
     */
    private View createExpressionPage(int i) {
        // Any page number outside 1 to 6 gives a page holding only the delete key. Pages 1 to 5
        // end up with 14 cells each and page 6 with 4.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> reslist = new ArrayList<String>();
        List<String> reslist2 = new ArrayList<String>();
        if (i == 1) {
            reslist.addAll(emotionKeys.subList(0, 13));
            reslist2.addAll(emotionValues.subList(0, 13));
        } else if (i == 2) {
            reslist.addAll(emotionKeys.subList(13, 26));
            reslist2.addAll(emotionValues.subList(13, 26));
        } else if (i == 3) {
            reslist.addAll(emotionKeys.subList(26, 39));
            reslist2.addAll(emotionValues.subList(26, 39));
        } else if (i == 4) {
            reslist.addAll(emotionKeys.subList(39, 52));
            reslist2.addAll(emotionValues.subList(39, 52));
        } else if (i == 5) {
            reslist.addAll(emotionKeys.subList(52, 65));
            reslist2.addAll(emotionValues.subList(52, 65));
        } else if (i == 6) {
            reslist.addAll(emotionKeys.subList(65, emotionKeys.size()));
            reslist2.addAll(emotionValues.subList(65, emotionValues.size()));
        }
        // The delete key is always appended last, with a value added too so both lists passed to
        // ExpressionAdapter keep the same length.
        reslist.add("delete_expression");
        reslist2.add("");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, reslist,reslist2);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = (String) expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("im.yifei.seeu.module.easemob.utils.SmileUtils");
                        // Each key names a public static String field of SmileUtils.
                        // field.get(null) reads its value, and getSmiledText turns it into styled
                        // text. A key with no such field throws, the catch below swallows it, and
                        // the tap does nothing.
                        Field field = clz.getField(filename);
                        //通过SpannableString表情解析
                        contentEditText.append(SmileUtils
                                .getSmiledText(ReleaseDynamicActivity.this, (String) field.get(null)));
                        // A space is added after each inserted emoticon.
                        contentEditText.append(" ");
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(contentEditText.getText())) {
                            Analytics.trackError("点击了删除的表情","点击了删除的表情");
                            int selectionStart = contentEditText.getSelectionStart();// 获取光标的位置
                            Analytics.trackError("",selectionStart+"");
                            // Deletion looks at the text before the cursor and finds the last "[".
                            // If the span from there to the cursor is a SmileUtils key, the whole
                            // emoticon goes; otherwise only one character does. E.g. with text
                            // "ab[x]" and cursor 5, span 2..5 is "[x]". With the cursor at 0,
                            // nothing is deleted.
                            if (selectionStart > 0) {//判断是否为删除图标前面是表情图片,如果不是则删除图标
                                String body = contentEditText.getText().toString().substring(0, selectionStart);
                                int lastEmotionPosition = body.lastIndexOf("[");
                                if (lastEmotionPosition != -1) {
                                    CharSequence cs = body.substring(lastEmotionPosition, selectionStart);
                                    Analytics.trackError("1111","1111");
                                    if (SmileUtils.containsKey(cs.toString()))
                                        contentEditText.getEditableText().delete(lastEmotionPosition, selectionStart);
                                    else
                                        contentEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    Analytics.trackError("",lastEmotionPosition+"");
                                    Analytics.trackError("222","222");
                                    Analytics.trackError("selectionStart",selectionStart+"");
                                    contentEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Analytics.trackError("resultCode",  resultCode + "");
        Analytics.trackError("requestCode",  requestCode + "");
        // 用户没有选择图片，返回
        if (resultCode != RESULT_OK) {
            // Any result other than RESULT_OK, cancel included, drops tempPhotoPath and leaves the
            // selection unchanged.
            tempPhotoPath = null;
            return;
        }
        switch (requestCode) {
            case pickRequestCode:   //得到获取本地相册的图片
                // The picker's paths are appended to the current selection.
                loadSelectedPhotos(data);
                break;
            case editRequestCode:
                // The edited path is removed if it is already selected and added if not. Every
                // path is then compressed again and the grid rebuilt, the same as in
                // loadSelectedPhotos but without pruning mUploadedFileMap.
                if (tempPhotoPath != null) {
                    if (selectedImagePaths.contains(tempPhotoPath)) {
                        selectedImagePaths.remove(tempPhotoPath);
                        int index=selectedImagePaths.indexOf(tempPhotoPath);
                    } else {
                        selectedImagePaths.add(tempPhotoPath);
                    }
                    tempPhotoPath = null;
                }
                Analytics.trackError("requestCode", requestCode + "");
                Analytics.trackError("mSelectedCompressImage", mSelectedCompressImage.size() + "");
                //清除上传的图片Flag
                mWhetherUploadQiNiu.clear();
                mSelectedCompressImage.clear();
                //图片压缩
                if (selectedImagePaths.size()>0){
                    for (int i=0;i<selectedImagePaths.size();i++){
                        String bitmap= selectedImagePaths.get(i);
                        Analytics.trackError("压缩前的图片路径", bitmap+"");
                        String compressImageAddress = ImageUtils.compressImage(bitmap);
                        Analytics.trackError("压缩后的图片路径", compressImageAddress+"");
                        mSelectedCompressImage.add(compressImageAddress);
                        mWhetherUploadQiNiu.add("false");
                    }
                }
                photoAdapter = new PhotoGridAdapter();
                photoGridView.setAdapter(photoAdapter);
                break;
            case previewRequestCode://从预览界面删除回来
                Analytics.trackError("requestCode", requestCode + "");
                // The preview returns the photos that are left, so the selection is cleared first
                // and then reloaded from that list, and photos deleted in the preview drop out.
                // With no data, all photos are reset.
                if (data != null) {
                    selectedImagePaths.clear();
                    loadSelectedPhotos(data);
                    } else {
                    resetPhotos();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置图片Adapter
     */
    private void resetPhotos() {
        // Clears the three path lists and rebuilds the grid; mUploadedFileMap and uploadedCount
        // are left as they are.
        selectedImagePaths.clear();
        mWhetherUploadQiNiu.clear();
        mSelectedCompressImage.clear();

        photoAdapter = new PhotoGridAdapter();
        photoGridView.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBackIV:
                // Leaving with any photo or any text asks for confirmation first; an empty draft
                // closes at once.
                if (selectedImagePaths.size() > 0 || contentEditText.getText().toString().length() > 0) {
                    confirmDiscard();
                } else {
                    finish();
                }
                break;
            case im.yifei.seeu.R.id.mImagExpression:
                hideKeyboard();
                // The keyboard is asked to hide at once, and the emoticon panel appears 500 ms
                // later. The icons swap so the keyboard button can bring typing back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardImage.setVisibility(View.VISIBLE);
                        expressionImage.setVisibility(View.GONE);
                        faceContainer.setVisibility(View.VISIBLE);
                   }
                }, 500L);
                break;
            case im.yifei.seeu.R.id.mReleaseIV:
                publish();
                break;
            case im.yifei.seeu.R.id.mImagInputAddress:
                // Switches to the manual-address layout and stops the fetched address from being
                // attached to the post.
                useCurrentAddress = false;
                hasAddressLayout.setVisibility(View.GONE); //隐藏自动获取地址布局
                noAddressLayout.setVisibility(View.VISIBLE);//显示输入地址布局
                break;
            case im.yifei.seeu.R.id.noHasAdressLY:
                useCurrentAddress = true;
                hasAddressLayout.setVisibility(View.VISIBLE);
                noAddressLayout.setVisibility(View.GONE);
                break;
            case R.id.mImagKeyBoard:
                // Reverses the emoticon button: it shows the keyboard, hides the panel and shows
                // the emoticon icon again.
                toggleKeyboard();
                keyboardImage.setVisibility(View.GONE);
                expressionImage.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
                break;
            case R.id.et_sendmessage:
                // Tapping the editor hides the emoticon panel so it does not stay open under the
                // keyboard.
                faceContainer.setVisibility(View.GONE);
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
    }

    private void toggleKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before showSoftInput is called, so the method always ends with a
        // request to show it.
        mgr.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        mgr.showSoftInput(contentEditText, 0);
    }

    /**
     * 打开系统相册照片选择器
     */
    private void openPhotoPicker() {
        Intent intent = new Intent(getApplicationContext(), PhotoPickerActivity.class);
        // The picker may return at most the slots still free; e.g. with 4 photos selected it
        // allows 5 more.
        intent.putExtra("MAX_COUNT", 9 - selectedImagePaths.size());
        intent.putExtra("SHOW_CAMERA", true);
        startActivityForResult(intent, pickRequestCode);
    }


    @Override
    protected void onDestroy() {
        // The static lists are cleared so the next instance starts empty; selectedImagePaths is
        // replaced in bindViews instead.
        mSelectedCompressImage.clear();
        uploadedUrls.clear();
        if (releaseThread != null) {
            releaseThread = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The hardware back key follows the same rule as the back icon, adding the reverse
                // slide transition. super.onKeyDown is never called, and every key returns false.
                if (selectedImagePaths.size() > 0 || contentEditText.getText().toString().length() > 0) {
                    confirmDiscard();
                } else {
                    finish();
                    overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /*********************
     * 百度定位
     *********************************************/
    LocationClient locationClient;
    /**
     * Both stay 0.0 until the first location fix arrives and are stored on the post as an
     * AVGeoPoint.
     */
    double latitude, longitude;

    public void initLocation() {
        locationClient = new LocationClient(this);//实例化LocationClient类
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(true);
        locationOption.setCoorType("");//设置坐标类型
        // Address type "all" asks the location client to include a street address, which the
        // callback shows and saves as address.
        locationOption.setAddrType("all");//返回的定位结果包含地址信息
        locationOption.setPriority(2);//设置定位优先级
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation location) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {

                // Null fixes are ignored. The first non-null fix stops the client and sets the
                // field to null, so the activity takes one fix only.
                if (location != null) {
                    latitude = location.getLatitude();
                    com.apkfuns.logutils.a_2.a("", location.getLatitude() + "");
                    longitude = location.getLongitude();
                    com.apkfuns.logutils.a_2.a("", location.getLongitude() + "");
                    address = location.getAddrStr();
                    currentLocationTextView.setText(address);
                    com.apkfuns.logutils.a_2.a("", location.getAddrStr() + "");
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                        locationClient = null;
                    }
                }
            }
        });
        locationClient.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void publish() {
        // Three outcomes. With no photos, a toast asks for one. While uploads are unfinished, a
        // toast asks the user to wait and the grid is rebuilt, which retries failed uploads.
        // Otherwise the button is disabled, the text is captured and the post is saved. E.g. 3
        // selected with 2 uploaded means waiting.
        if (selectedImagePaths.size() > 0) {
           if (uploadedCount<selectedImagePaths.size()){
                Analytics.trackError("上传的图片数量",uploadedCount+"");
                Analytics.trackError("用户选择的图片数量",selectedImagePaths.size()+"");
               ToastUtils.showShort(getApplicationContext(), "正在上传图片请稍候");
               photoAdapter = new PhotoGridAdapter();
               photoGridView.setAdapter(photoAdapter);
            }else {
                releaseImage.setClickable(false);
                content = contentEditText.getText().toString();
                try {
                    submitStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.trackError("","");
            }

        } else {
            ToastUtils.showShort(getApplicationContext(), "请先选择动态图片");
        }
    }

    /**
     * Created on the first confirmDiscard call and reused after that.
     */
    private PopupWindow popupWindow;

    public void confirmDiscard() {
        // Nothing is shown once the activity is finishing. The listener is attached again on each
        // call. Confirming clears the compressed list and finishes with the reverse slide.
        // Cancelling or tapping the background only closes the popup.
        if (!isFinishing()) {
            if (popupWindow == null) {
                popupView = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                titleTextView = (TextView) popupView.findViewById(R.id.tv_title);
                okTextView = (TextView) popupView.findViewById(R.id.tv_ok);
                cancelTextView = (TextView) popupView.findViewById(R.id.tv_cancel);
                titleTextView.setText("是否取消本次编辑?");
            }
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_cancel:
                            popupWindow.dismiss();
                            break;
                        case R.id.tv_ok:
                            mSelectedCompressImage.clear();
                            finish();
                            overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                            break;
                    }
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                }
            };
            okTextView.setOnClickListener(clickListener);
            cancelTextView.setOnClickListener(clickListener);
            popupView.setOnClickListener(clickListener);
            if (popupWindow != null && !popupWindow.isShowing())
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
