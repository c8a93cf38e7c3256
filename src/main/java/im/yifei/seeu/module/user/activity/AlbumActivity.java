/*
 * Shows one user's photos in a pull-to-refresh grid, loading them page by page from the cloud API.
 * onCreate reads the user id and editor flag, then initGrid fetches page 1. Pulling to refresh
 * resets to page 1, and load-more asks for the next page while pageIndex is below totalPages. Each
 * successful fetch goes through onPhotosLoaded, which replaces or extends the shared photos list
 * and posts a handler message that ends the refresh or load-more gesture. A photo deleted in the
 * adapter, or a RESULT_OK reply to request 12, sets RESULT_OK for the caller.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import util.ToastUtils;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.common.adapter.PhotoAdapter;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableGridView;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity implements android.view.View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {

    private PullableGridView gridView;
    private MocPullToRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    private TextView emptyText;
    ImageView backButton;
    private TextView loadStateText;
    private RelativeLayout loadMoreView;
    private ProgressBar progressBar;
    private Animation loadingAnimation;
    private PhotoAdapter photoAdapter;
    private ArrayList<Photo> photos = new ArrayList<Photo>();

    /**
     * Lets the progress bar's exit animation run only once, on the first page result.
     */
    private boolean animationPending = true;
    private boolean loading = false;

    /**
     * pageIndex is the last page requested. totalPages is only a lower bound that grows by one
     * each time a full page of 20 arrives, so load-more keeps going until a short page shows up.
     */
    int pageIndex = 1;
    int totalPages = 1;

    /**
     * Opens the album for result with request code 13. context must be an Activity, since it is
     * cast to call startActivityForResult.
     */
    public static void start(Context context, String userId, boolean editor) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId", userId);
        intent.putExtra("isEditor", editor);
        ((Activity) context).startActivityForResult(intent, 13);
    }

    /**
     * Page size is taken to be 20, and a full page means more may follow. Example: page 1 returns
     * 20 photos, so totalPages becomes 2 and load-more fetches page 2; if that returns 7,
     * totalPages stays 2 and the load-more footer is hidden.
     */
    private void onPhotosLoaded(ArrayList<Photo> photos, int pageIndex) {
        showLoadingAnimation();

        // A fresh first page resets the page estimate before this page is counted.
        if (pageIndex == 1)
            totalPages = 1;
        if (photos.size() == 20) {
            totalPages++;
        }

        // The empty placeholder shows only when the very first page is empty; an empty later page
        // keeps the grid on screen.
        if (photos.size() == 0 && pageIndex == 1) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            loadMoreView.setVisibility(View.VISIBLE);
            if (photos.size() < 20)
                loadMoreView.setVisibility(View.GONE);
        }

        // Only a first page clears the old photos, so a refresh replaces the list while load-more
        // appends to it.
        if (pageIndex > 1)
            handler.sendEmptyMessage(333);
        else {
            handler.sendEmptyMessage(111);
            this.photos.clear();
        }
        this.photos.addAll(photos);
        // Scrolls to the first photo of the new page, e.g. page 3 selects index 40 and page 1
        // selects index 0.
        gridView.setSelection((pageIndex - 1) * 20);
        photoAdapter.setPhotos(this.photos);
        photoAdapter.notifyDataSetChanged();
    }


    /**
     * Maps message codes to the refresh layout: 111 and 222 finish a refresh with state 0 or 1,
     * and 333 and 444 do the same for load-more. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 111:
                    refreshLayout.finishRefresh(0);
                    break;
                case 222:
                    refreshLayout.finishRefresh(1);
                    break;
                case 333:
                    refreshLayout.finishLoadMore(0);
                    break;
                case 444:
                    refreshLayout.finishLoadMore(1);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Needs userId and isEditor already set from the intent. Starts the first page fetch, then
     * wires item clicks and the adapter.
     */
    private void initGrid() {
        emptyText.setText("Ta还没有上传图片!");
        loadPhotos(userId, pageIndex);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> view, View view0, int pos, long id) {
                // Opens the viewer at the tapped position with the whole loaded list. The owner
                // flag is true only when the album's user is the current user.
                PhotoViewActivity.start(AlbumActivity.this, pos, photos, true, User.getCurrentUser().getObjectId().equals(userId), false, userId);
            }
        });

        photoAdapter = new PhotoAdapter(this, photos, isEditor);
        photoAdapter.setListener(new PhotoAdapter.OnPhotoDeleteListener() {
            @Override
            public void onPhotoDeleted() {
                // Any delete makes this activity report RESULT_OK to whoever started it.
                AlbumActivity.this.setResult(RESULT_OK);
            }
        });

        gridView.setAdapter(photoAdapter);
    }

    private void initViews() {
        gridView = (PullableGridView) findViewById(R.id.gv);
        refreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (RelativeLayout) findViewById(R.id.relativePhoto);
        emptyText = (TextView) findViewById(R.id.tab_video);
        backButton = (ImageView) findViewById(R.id.iv_back);
        loadStateText = (TextView) findViewById(R.id.loadstate_tv);
        loadMoreView = (RelativeLayout) findViewById(R.id.loadmore_view);
        loadStateText.setTextColor(Color.WHITE);
        // The load-more footer starts hidden and appears only once a page has loaded.
        loadMoreView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_normal_out_to_top);
        backButton.setOnClickListener(this);
    }

    /**
     * The listener hides the progress bar when the animation ends, so the bar is gone after the
     * first result.
     */
    private void showLoadingAnimation() {
        if (animationPending) {
            progressBar.startAnimation(loadingAnimation);
            animationPending = false;
            loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // Resets to the first page; its result clears and replaces the list.
        pageIndex = 1;
        loadPhotos(userId, pageIndex);
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // pageIndex is advanced before the request, and onError rolls it back if the fetch fails.
        if (pageIndex < totalPages) {
            pageIndex++;
            loadPhotos(userId, pageIndex);
            Analytics.trackError("上啦加载","上啦加载");
        } else {
            // No further page is known, so the gesture is ended at once with the failure state.
            handler.sendEmptyMessage(444);
            ToastUtils.showShort(this, "没有更多数据了");
        }
    }

    /**
     * page is final so the callback knows which page it answers, even if pageIndex has moved
     * since.
     */
    public void loadPhotos(String userId, final int page) {
        CloudApi2.getUserPhotos(userId, page, new ApiCallback<ArrayList<Photo>>() {
            @Override
            public void onError(AVException e) {
                if (AlbumActivity.this.photos.isEmpty())
                    emptyView.setVisibility(View.VISIBLE);
                // Rolls back only if no newer request has changed pageIndex, so the failed page
                // can be tried again. Example: page 3 fails while pageIndex is still 3, so
                // pageIndex returns to 2.
                if (page > 1 && pageIndex == page)
                    pageIndex = page - 1;
                // A failed later page ends load-more (444); a failed first page ends the refresh
                // (222).
                if (page > 1)
                    AlbumActivity.this.handler.sendEmptyMessage(444);
                else
                    AlbumActivity.this.handler.sendEmptyMessage(222);
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(ArrayList<Photo> photos) {
                onPhotosLoaded(photos, page);
            }
        });
    }

    /**
     * Filled from the launching intent in onCreate; empty until then.
     */
    String userId = "";
    boolean isEditor = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a RESULT_OK reply to request 12, the album reloads from page 1 and passes RESULT_OK
        // on to its own caller.
        if (resultCode == RESULT_OK && requestCode == 12) {
            pageIndex = 1;
            loadPhotos(userId, pageIndex);
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albun);

        // Views must exist before initGrid uses them, and the extras must be read before initGrid
        // starts the fetch.
        initViews();
        userId = getIntent().getStringExtra("userId");
        isEditor = getIntent().getBooleanExtra("isEditor", false);
        initGrid();
    }
}
