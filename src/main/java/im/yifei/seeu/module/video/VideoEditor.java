/*
 * Lets the user finish a recorded video before upload: they pick a cover from the recorded
 * thumbnails in a looping cover flow, write a caption of at most 36 characters with optional
 * emoji, see the detected city and may tag one event from a fetched list. onCreate reads the
 * recording result that launch passed in, builds a background from the first thumbnail, and wires
 * views and listeners. It then starts a location request and an event-list fetch, which fill city
 * and matches asynchronously. Submitting moves the video and the chosen thumbnail to fixed paths
 * and returns them with the caption, city and event id as an OK result. Backing out asks for
 * confirmation, then deletes the recorder draft and resets the saved video status.
 */
package im.yifei.seeu.module.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.androidcommon.adapter.j;

import com.alibaba.sdk.android.AlibabaSDK;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.result.RecordResult;
import com.google.common.io.Files;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.helper.LogHelper;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.easemob.adapter.ExpressionAdapter;
import im.yifei.seeu.module.easemob.adapter.ViewPagerAdapter;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.video.adapter.UrlCoverFlowAdapter;
import im.yifei.seeu.util.BitmapUtil;
import im.yifei.seeu.util.ToastUtil;
import im.yifei.seeu.widget.ExpandGridView;
import im.yifei.seeu.widget.FancyCoverFlow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for caption text changes, button clicks, and cover flow clicks
 * and selections, so those callbacks share the fields below.
 */
public class VideoEditor extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private String videoPath;
    private EditText editText;
    private ImageView backButton, emotionToggle;
    private TextView submitButton, lengthText, locationText , matchHint;

    /**
     * Parallel lists for the emoji grid: index i of emojiNames pairs with index i of emojiLabels.
     */
    private List<String> emojiNames, emojiLabels;

    /**
     * Stays null until the first location fix arrives, and is then sent as the "address" extra on
     * submit, even if still null.
     */
    private String city;
    /**
     * Set to null once a fix has been received and the client stopped, so onDestroy only stops a
     * client that is still running.
     */
    LocationClient locationClient;
    private View anotherPager;
    private FrameLayout backgroundFrame;
    /**
     * Thumbnail file paths from the recording result; submit moves one of them, and the cover flow
     * index is reduced modulo its length.
     */
    private String[] thumbnails;
    private FancyCoverFlow coverFlow;
    private FrameLayout topFrame;
    private RelativeLayout contentLayout;
    private FrameLayout listFrame;
    private UrlCoverFlowAdapter coverAdapter;
    private ListView matchList;
    private MatchAdapter matchAdapter;
    /**
     * Rows from the event list; each map is read for "name", "icon" (an AVFile) and "objectId".
     */
    private List<HashMap> matches = new ArrayList<>();

    /**
     * Saves the recorder's intent to preferences and wraps it under the "data" extra, which
     * onCreate and both draft deletions read back. The caller receives the result under request
     * code 10003.
     */
    public static void launch(Activity activity, Intent intent) {

        Intent toEditor = new Intent(activity, VideoEditor.class);

        PrefsHelper.saveRecordResult(activity, intent);
        toEditor.putExtra("data", intent);
        activity.startActivityForResult(toEditor, 10003);

        activity.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * Holds the processed background bitmap so that onDestroy can recycle it.
     */
    Bitmap thumbBitmap = null;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_activity);

        RecordResult result = new RecordResult((Intent) getIntent().getParcelableExtra("data"));
        videoPath = result.getPath();
        thumbnails = result.getThumbnail();
        // Without a path or at least one thumbnail, the method returns before any view is looked
        // up or any listener is bound.
        if(thumbnails == null || thumbnails.length == 0 || videoPath == null)return;

        thumbBitmap = BitmapFactory.decodeFile(thumbnails[0]);

        // A missing or unreadable first thumbnail file gives a null bitmap; the saved status is
        // then reset and the screen closes.
        if(thumbBitmap == null){
            ToastUtil.show("视频信息已被删除，请重新拍摄");
            PrefsHelper.resetVideoStatus(this);//重置
            finish();
            return;
        }

        thumbBitmap = BitmapUtil.createBackground(thumbBitmap);
        backgroundFrame = (FrameLayout) findViewById(R.id.bg);
        backgroundFrame.setBackground(new BitmapDrawable(thumbBitmap));

        // initViews must run first, because bindListeners and the cover flow settings below use
        // the views it finds.
        initViews();
        bindListeners();

        coverFlow.setUnselectedAlpha(1.0f);
        coverFlow.setUnselectedScale(0.6f);
        coverFlow.setSpacing(-50);
        coverFlow.setMaxRotation(0);
        coverFlow.setScaleDownGravity(0.5f);
        // The adapter's items are not scaled or rotated away, and with this distance every item
        // counts as within the effect range.
        coverFlow.setActionDistance(Integer.MAX_VALUE);

        startLocation();
        loadMatches();
    }

    /**
     * Requests the event list. On failure or an empty list, the hint stays hidden; otherwise the
     * rows are appended and the list frame is resized.
     */
    private void loadMatches() {
        CloudApi2.getEventList(new ApiCallback<ArrayList<HashMap>>() {
            @Override
            public void onError(AVException e) {
                matchHint.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ArrayList<HashMap> hashMaps) {
                if (hashMaps == null || hashMaps.size() == 0){
                    matchHint.setVisibility(View.GONE);
                }else {
                    matchHint.setVisibility(View.VISIBLE);
                    matches.addAll(hashMaps);
                    matchAdapter.notifyDataSetChanged();
                    // Posting waits until the list has laid out, so contentLayout has a measured
                    // height to copy into listFrame.
                    matchList.post(new Runnable() {
                        @Override
                        public void run() {
                            listFrame.getLayoutParams().height = contentLayout.getHeight();
                            listFrame.requestLayout();
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs the views from initViews, and fills the emoji pager as its last step.
     */
    private void bindListeners() {
        coverFlow.setOnItemSelectedListener(this);
        coverFlow.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        emotionToggle.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);
        topFrame.setOnClickListener(this);

        setupEmojiPager();
    }

    ViewPager viewPager;
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        anotherPager = findViewById(R.id.another_vPager);

        coverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        editText = (EditText) findViewById(R.id.et);
        backButton = (ImageView) findViewById(R.id.iv_back);
        emotionToggle = (ImageView) findViewById(R.id.iv_emotion_or_keyboard);
        lengthText = (TextView) findViewById(R.id.tv_length);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        locationText = (TextView) findViewById(R.id.currentLocationTV);
        matchHint = (TextView) findViewById(R.id.tv_show_match);
        contentLayout = (RelativeLayout) findViewById(R.id.rl);
        listFrame = (FrameLayout) findViewById(R.id.fl);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        topFrame = (FrameLayout) findViewById(R.id.fl_abore);

        matchList = (ListView) findViewById(R.id.lv_match);

        // The adapter is given the same matches list that loadMatches appends to, so
        // notifyDataSetChanged there shows the new rows.
        matchAdapter = new MatchAdapter(this,R.layout.item_match);
        matchAdapter.a(matches);
        matchList.setAdapter(matchAdapter);
        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row clears the choice (-1); tapping any other row selects
                // it and shows a toast naming that event. Only one event can be selected.
                if (position == selectedMatch) selectedMatch = -1;
                else {
                    selectedMatch = position;
                    ToastUtil.show("拍拍视频上传成功后,将会参加《"+matches.get(position).get("name")+"》活动");
                }
                matchAdapter.notifyDataSetChanged();
            }
        });

        // The adapter gets the thumbnail path array; the selection of 1000 below makes the cover
        // flow scroll in both directions from its start.
        coverAdapter = new UrlCoverFlowAdapter(thumbnails);
        coverFlow.setAdapter(coverAdapter);
        // The cover flow starts at position 1000, not 0. The same offset is used by coverPosition
        // and thumbIndex, so change them together.
        coverFlow.setSelection(1000);
    }


    /**
     * Binds one event row: its name, its icon as a 40 by 40 thumbnail URL, and the select marker,
     * which is on only for the row at selectedMatch.
     */
    class MatchAdapter extends cn.bingoogolapple.androidcommon.adapter.a_2<HashMap> {
        public MatchAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        protected void a(j holder, int position, HashMap model) {
            holder.a(R.id.tv_match,(String)model.get("name"));
            ImageView view = (ImageView) holder.c(R.id.iv_match);
            // A row whose "icon" is missing or not an AVFile throws here, because the value is
            // cast and dereferenced without a check.
            ImageLoaderHelper.displayImage(view, ((AVFile)model.get("icon")).getThumbnailUrl(false, 40, 40));
            view = (ImageView) holder.c(R.id.iv_select);
            if (position == selectedMatch) view.setSelected(true);
            else view.setSelected(false);
        }

        /**
         * Only passes through to the parent adapter.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    private ScrollView scrollView;
    /**
     * Order matters: the caption is checked first, the files are moved, and only when both moves
     * succeed is the result set and the screen closed.
     */
    private void submit() {
        // Captions longer than 36 characters are rejected with a toast and nothing is moved; 36
        // characters exactly is allowed.
        com.apkfuns.logutils.a_2.a("selection","" +thumbIndex);
        // validate
        if (editText.getText().length() > 36) {
            ToastUtil.show("亲，超字数了哦，千言万语不如在视频中表达吧~");
            return;
        }

        try {
            //这里移动的是上一页存放的图片和视频
            Files.move(new File(videoPath), new File(Contant.VIDEOPATH));

            // thumbIndex is the selected cover position modulo the thumbnail count; for example,
            // with 3 thumbnails and cover position 1001, it picks thumbnails[2]. If either move
            // throws, a toast is shown and the screen stays open.
            Files.move(new File(thumbnails[thumbIndex]), new File(Contant.THUMBPATH));
        } catch (IOException e1) {
            Toast.makeText(VideoEditor.this, "拷贝失败", Toast.LENGTH_LONG).show();
            e1.printStackTrace();
            return;
        }

        // The caller reads the moved files from the fixed paths, with the trimmed caption, the
        // city and the event id.
        Intent i = new Intent();
        i.putExtra("thum", Contant.THUMBPATH);
        i.putExtra("videoPath", Contant.VIDEOPATH);
        i.putExtra("description", editText.getText().toString().trim());
        i.putExtra("address", city);
        // The event id is "" when no event is selected, otherwise the "objectId" of the chosen
        // row.
        i.putExtra("eventId", selectedMatch == -1 ?"" :(String)matches.get(selectedMatch).get("objectId"));

        setResult(RESULT_OK, i);
        finish();

        // The recorder draft is deleted after the result is set; a NullPointerException from this
        // call is swallowed so the submit still completes.
        QupaiService service = AlibabaSDK.getService(QupaiService.class);
        try {
            service.deleteDraft(getApplicationContext(), (Intent) getIntent().getParcelableExtra("data"));
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_submit:
                submit();
                break;

            // Tapping the caption while the emoji panel is open closes both pagers and clears the
            // toggle, so the keyboard can take over.
            case R.id.et:
                if(emotionToggle.isSelected()) {
                    viewPager.setVisibility(View.GONE);
                    anotherPager.setVisibility(View.GONE);
                    emotionToggle.setSelected(emotionToggle.isSelected() ? false : true );
                }
                break;

            // Flips the toggle. When it turns on, the emoji pagers show and the keyboard hides;
            // when it turns off, the pagers hide and the keyboard returns for the caption.
            case R.id.iv_emotion_or_keyboard:
                emotionToggle.setSelected(emotionToggle.isSelected() ? false : true );
                if(emotionToggle.isSelected()) {
                    viewPager.setVisibility(View.VISIBLE);
                    anotherPager.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    // scroll once the new layout is done
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            editText.requestFocus();
                        }
                    });

                } else {
                    viewPager.setVisibility(View.GONE);
                    anotherPager.setVisibility(View.GONE);
                    editText.requestFocus();
                    showKeyboard();
                }
                break;

            default: break;
        }
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds "ee_1" through "ee_max"; these are the field names looked up on SmileUtils when an
     * emoji is tapped.
     */
    public List<String> buildNumberedList(int max) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= max; i++) {
            list.add("ee_" + i);
        }
        return list;
    }

    /**
     * Copies the array element by element in order, so the labels keep their index pairing with
     * the names.
     */
    public List<String> copyToList(String[] array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * Shows "length/36" and turns the counter red once the text passes 36, the same limit that
     * submit enforces.
     */
    @Override
    public void afterTextChanged(Editable s) {
        lengthText.setText((s.length()) + "/36");
        if(s.length() > 36) {
            lengthText.setTextColor(Color.parseColor("#F33666"));
        } else {
            lengthText.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    /**
     * Sends the base class's close request through onBackPressed, so it gets the same panel
     * handling and exit confirmation.
     */
    @Override
    protected void finishSelf() {
        onBackPressed();
    }

    /**
     * There are 68 names and 68 labels, split into six pages: five pages of 13 emoji and a sixth
     * page with the last 3.
     */
    public void setupEmojiPager() {
        emojiNames = this.buildNumberedList(68);
        emojiLabels = this.copyToList(expressionLabelArray);

        List<View> pageViews = new ArrayList<View>();
        View p1 = createExpressionPage(1);
        View p2 = createExpressionPage(2);
        View p3 = createExpressionPage(3);
        View p4 = createExpressionPage(4);
        View p5 = createExpressionPage(5);
        View p6 = createExpressionPage(6);
        pageViews.add(p1);
        pageViews.add(p2);
        pageViews.add(p3);
        pageViews.add(p4);
        pageViews.add(p5);
        pageViews.add(p6);

        ViewPagerAdapter pager = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pager);
    }

    /**
     * Page n takes entries 13*(n-1) up to 13*n, and page 6 takes everything from 65 on. Each page
     * then ends with a delete key, so a full page has 14 cells. A page number outside 1 to 6 gives
     * a grid with only the delete key.
     */
    private View createExpressionPage(int page) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> fileNames = new ArrayList<String>();
        List<String> filelabels = new ArrayList<String>();
        if(page == 1) {
            fileNames.addAll(emojiNames.subList(0, 13));
            filelabels.addAll(emojiLabels.subList(0, 13));
        } else if(page == 2) {
            fileNames.addAll(emojiNames.subList(13, 26));
            filelabels.addAll(emojiLabels.subList(13, 26));
        } else if(page == 3) {
            fileNames.addAll(emojiNames.subList(26, 39));
            filelabels.addAll(emojiLabels.subList(26, 39));
        } else if(page == 4) {
            fileNames.addAll(emojiNames.subList(39, 52));
            filelabels.addAll(emojiLabels.subList(39, 52));
        } else if(page == 5) {
            fileNames.addAll(emojiNames.subList(52, 65));
            filelabels.addAll(emojiLabels.subList(52, 65));
        } else if(page == 6) {
            fileNames.addAll(emojiNames.subList(65, emojiNames.size()));
            filelabels.addAll(emojiLabels.subList(65, emojiLabels.size()));
        }
        fileNames.add("delete_expression");
        filelabels.add("删除");

        final ExpressionAdapter gridAdapter = new ExpressionAdapter(this, 1, fileNames, filelabels);
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = (String) gridAdapter.getItem(position);
                try {
                    // Any name other than the delete key is treated as an emoji.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("im.yifei.seeu.module.easemob.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        editText.append(SmileUtils.getSmiledText(VideoEditor.this, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        // Deletes only when the caption is not empty and the cursor is past
                        // position 0.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            LogHelper.log("点击了删除的表情", "点击了删除的表情");
                            int selectionStart = editText.getSelectionStart();
                            LogHelper.log("光标的位置", "" + selectionStart);
                            if (selectionStart > 0) {
                                String body = editText.getText().toString().substring(0, selectionStart);
                                // Looks back from the cursor to the last "[". If the text from
                                // there to the cursor is a known emoji key, the whole key is
                                // removed; otherwise only one character is removed. For example,
                                // with text "a[x]" and the cursor at 4, a known "[x]" deletes
                                // positions 1 to 4.
                                int lastIndexOfLeftBracket = body.lastIndexOf("[");
                                if (lastIndexOfLeftBracket != -1) {
                                    CharSequence faceText = body.subSequence(lastIndexOfLeftBracket, selectionStart);
                                    // 判断是否是表情
                                    if (SmileUtils.containsKey(faceText.toString()))
                                        editText.getEditableText().delete(lastIndexOfLeftBracket, selectionStart);
                                    else
                                        editText.getEditableText().delete(selectionStart - 1,selectionStart);
                                } else {
                                    // With no "[" before the cursor, the single character before
                                    // the cursor is removed.
                                    LogHelper.log("selectionStart", "" + selectionStart);
                                    editText.getEditableText().delete(selectionStart - 1,selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {/*do nothing*/}
            }
        });

        return view;
    }

    /**
     * Asks for GPS-backed positions in bd09ll coordinates with address data, so the result carries
     * a city name.
     */
    public void startLocation() {
        locationClient = new LocationClient(VideoEditor.this);
        LocationClientOption mLocationOption = new LocationClientOption();
        mLocationOption.setOpenGps(true);
        mLocationOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
        mLocationOption.setAddrType("all");//返回的定位结果包含地址信息
        mLocationOption.setPriority(2);
        locationClient.setLocOption(mLocationOption);
        locationClient.registerLocationListener(new BDLocationListener() {//注册位置监听
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // The first non-null fix sets city and the label. The client is then stopped and
                // released, so later fixes are not processed.
                if (bdLocation != null) {
                    city = bdLocation.getCity();
                    locationText.setText(city);
                    com.apkfuns.logutils.a_2.a("具体地址", "" + bdLocation.getAddrStr());
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                        locationClient = null;
                    }
                }
            }

            @Override
            public void onReceivePoi(BDLocation location) {

            }
        });
        locationClient.start();
    }

    /**
     * Index into matches of the tagged event, or -1 when none is tagged; it is read by the row
     * binder and by submit.
     */
    private int selectedMatch = -1;

    /**
     * Labels shown under the emoji, paired by index with ee_1 to ee_68; it has exactly 68 entries,
     * matching buildNumberedList(68).
     */
    String[] expressionLabelArray = {
            "滴汗",
            "亲一个",
            "二",
            "睡觉",
            "生气",
            "切",
            "丧尸",
            "呕吐",
            "晕",
            "音乐",
            "恶魔",
            "涂鸦",
            "大笑",
            "可爱",
            "微笑",
            "花心",
            "炸弹",
            "三横",
            "猫猫",
            "忍着",
            "宿醉",
            "咆哮",
            "发火",
            "受伤",
            "怒",
            "抽烟",
            "难受",
            "瞪眼",
            "傲慢",
            "斜眼",
            "大哭",
            "亮眼",
            "无奈",
            "啥",
            "喝醉",
            "笑晕",
            "流口水",
            "流氓",
            "加油",
            "卖萌",
            "凶狠",
            "挨打",
            "鬼脸",
            "炮灰",
            "无语",
            "小偷",
            "破蛋",
            "秃废",
            "哼",
            "昏睡",
            "打哈欠",
            "阴险",
            "叹气",
            "害怕",
            "洋葱头",
            "惊呆",
            "吐槽",
            "委屈",
            "流口水",
            "藐视",
            "哼歌",
            "迷糊",
            "嘻哈",
            "汗",
            "猥琐",
            "搞砸了",
            "奋斗",
            "天真"};

    /**
     * Cover index used by submit; onItemSelected replaces it with the selected position modulo the
     * thumbnail count.
     */
    private int thumbIndex = 1000;

    @Override
    public void onBackPressed() {
        // While the emoji pager is open, back only closes the panels; otherwise it asks before
        // leaving.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE){
            viewPager.setVisibility(View.GONE);
            anotherPager.setVisibility(View.GONE);
        }else {
            final DeleteDialog dialog = new DeleteDialog(this,"是否退出编辑");
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirmation, the draft is deleted (a NullPointerException is swallowed),
                    // the saved video status is reset and the screen closes without setting a
                    // result.
                    dialog.dismiss();
                    QupaiService service = AlibabaSDK.getService(QupaiService.class);
                    try {
                        service.deleteDraft(getApplicationContext(), (Intent) getIntent().getParcelableExtra("data"));
                    } catch (NullPointerException e) {/**空指针**/}
                    PrefsHelper.resetVideoStatus(VideoEditor.this);//重置
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.apkfuns.logutils.a_2.a("dd",""+requestCode+"--"+resultCode+"--");
        super.onActivityResult(requestCode, resultCode, data);

        // The viewer reports a thumbnail index. The expression finds the multiple of the count at
        // or below coverPosition and adds that index. For example, with 3 thumbnails,
        // coverPosition 1004 and returned position 1: 1004 - 2 + 1 = 1003.
        if(requestCode == 222  && resultCode == 333){
            // The result carries a thumbnail index, which is moved back into the range of the
            // opened cover position, so the cover shows the thumbnail last viewed.
            coverFlow.setSelection(coverPosition - coverPosition % thumbnails.length + data.getIntExtra("position",0));
        }
    }

    /**
     * The cover flow position currently centred; onItemClick compares against it, and
     * onActivityResult rebases from it.
     */
    private int coverPosition = 1000;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the centred cover opens the full-screen viewer, which gets the raw flow
        // position and all thumbnail paths; a tap on a side cover does nothing here.
        if (position == coverPosition) {
            Intent intent = new Intent(VideoEditor.this,ThumBigViewActivity.class);
            intent.putExtra("POSITION",position);
            intent.putExtra("IMAGES",thumbnails);
            startActivityForResult(intent, 222);
            overridePendingTransition(R.anim.zoom_out,0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The highlight and thumbIndex follow the selection; for example, position 1000 with 3
        // thumbnails gives thumbIndex 1, because 1000 mod 3 is 1.
        coverPosition = position;
        coverAdapter.setHighlightPosition(position);
        thumbIndex = position % thumbnails.length;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        // The client is still set only when no fix arrived, so this stop covers a request that is
        // still pending.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        // Frees the background bitmap's pixels; the check avoids a second recycle.
        if(thumbBitmap != null && !thumbBitmap.isRecycled()){
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        super.onDestroy();
    }
}
