/*
 * Previews the camera through a beautifying renderer and lets the user choose a default mask
 * overlay drawn over the preview. The renderer is created on the SurfaceView's holder, started
 * once the surface exists and released in onDestroy. Filter list position 0 means no overlay, 1
 * shows the fixed first overlay, and 2 and up show a mask image from filterIconIds, inset by
 * padding derived from the matching FilterItem scale. The saved preference stores the list
 * position minus one, and onCreate adds the one back.
 */
package im.yifei.seeu.module.videocall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMVideoCallHelper;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.FilterItem;
import im.yifei.seeu.module.videocall.adapter.FilterAdapter;
import im.yifei.seeu.module.videocall.common.FilterImages;
import util.BeautyRenderer;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoBeautifitionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView saveButton;
    private ImageView filterImage1;
    private ImageView filterImage2;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ListView filterListView;
    private BeautyRenderer beautifier;

    List<Integer> filterIconIds = new ArrayList<>();
    List<FilterItem> filters;
    FilterAdapter filterAdapter;
    EMVideoCallHelper videoCallHelper;
    /**
     * List position of the chosen filter; onCreate sets it from the saved preference before any
     * click can read it.
     */
    int currentFilter = -1;

    private float originalBrightness = -1.0f;

    /**
     * The context must be an Activity, because it is cast to one to apply the slide transition.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VideoBeautifitionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    // 0 hides both overlays, 1 shows the first overlay, 2 and up show a mask image
    private void showFilterAt(int index) {
        if (index == 0) {
            filterImage1.setVisibility(View.GONE);
            filterImage2.setVisibility(View.GONE);
        } else if (index == 1) {
            filterImage1.setVisibility(View.VISIBLE);
            filterImage2.setVisibility(View.GONE);
        } else if (index >= 2) {
            // Index 3 shows filterIconIds.get(1) and applies padding from filters.get(1); the same
            // offset of 2 is used for both lists.
            filterImage2.setImageResource(filterIconIds.get(index - 2));
            filterImage1.setVisibility(View.GONE);
            filterImage2.setVisibility(View.VISIBLE);

            applyFilterPadding(index - 2);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        filterImage1 = (ImageView) findViewById(R.id.mImagFilter1);
        filterImage2 = (ImageView) findViewById(R.id.mImagFilter2);
        surfaceView = (SurfaceView) findViewById(R.id.svVideoBeautification);
        filterListView = (ListView) findViewById(R.id.lvFilter);
        surfaceHolder = surfaceView.getHolder();

        surfaceView.setZOrderMediaOverlay(true);
        videoCallHelper = EMVideoCallHelper.getInstance();
        // Rendering is not started here; SurfaceCallback starts it once the surface has been
        // created.
        beautifier = new BeautyRenderer(videoCallHelper, surfaceHolder);
        surfaceHolder.addCallback(new SurfaceCallback());

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        filterAdapter = new FilterAdapter(this);
        filterAdapter.loadFilters();
        filterListView.setAdapter(filterAdapter);

    }


    /**
     * Detaches the surface from the call helper before releasing the renderer. Nulling the field
     * makes a second call do nothing.
     */
    private void releaseBeautifier() {
        if (beautifier != null) {
            videoCallHelper.setSurfaceView(null);
            beautifier.release();
            beautifier = null;
        }
    }

    /**
     * Lifts the mask above the bottom by 12% of the screen height and insets it on the left, right
     * and bottom by (1 - scale) of the screen size. On a 1080x1920 screen with scale 0.75, the
     * bottom margin is 230, the side padding is 270 each and the bottom padding is 480, with top
     * padding left at zero.
     */
    public void applyFilterPadding(int index) {
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);

        int height = d.heightPixels;
        int width = d.widthPixels;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterImage2.getLayoutParams();
        params.bottomMargin = (int)(height * 0.12f);
        filterImage2.setLayoutParams(params);


        int widthPadding = (int)(width * (1.0 - filters.get(index).scale));
        int heightPadding = (int)((1.0 - filters.get(index).scale) * height);


        filterImage2.setPadding(widthPadding, 0, widthPadding, heightPadding);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSave:
                ToastUtils.showShort(this, "默认面具已设置");

                Analytics.trackError("a", "" + filterListView.getSelectedItemPosition());
                // Stores position minus one: position 0 (no overlay) saves -1, and position 3
                // saves 2.
                PrefsHelper.saveFilterIndex(this, currentFilter - 1);
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_beautification);
        filterIconIds = FilterImages.getFilterIdsForUser();
        filters = FilterItem.defaultFilters();
        originalBrightness = ScreenUtils.getBrightness(this);
        initViews();
        // A saved -1 maps to position 0 and a saved 2 maps to position 3; both branches amount to
        // showFilterAt(index + 1).
        int index = PrefsHelper.getFilterIndex(this);
        if (index == -1) {
            showFilterAt(0);
        } else {
            showFilterAt(index + 1);
        }
        this.currentFilter = index + 1;

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the showFilterAt index, so list rows must
                // be ordered as that mapping expects.
                currentFilter = position;
                showFilterAt(position);
            }
        });

    }



    /**
     * Starts the renderer when the surface is created. Size changes and destruction are not
     * handled here; release happens in onDestroy.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            beautifier.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }


    @Override
    protected void onDestroy() {
        // The renderer is released before the superclass teardown runs.
        releaseBeautifier();
        super.onDestroy();
    }

}
