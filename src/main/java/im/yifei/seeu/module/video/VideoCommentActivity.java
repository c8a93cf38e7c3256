/*
 * Lists the comments on a video passed in the Intent, using pull-to-refresh for page 1 and
 * load-more for later pages. Posting through the bottom input panel reloads page 1. The handler
 * maps four message codes onto the refresh layout's finish calls. A generation counter discards
 * load results that arrive after a newer refresh has begun. Each successful refresh, and each
 * delete, sets the activity result with a comment list.
 */
package im.yifei.seeu.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.common.CommentInputPanel;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.statuses.adapter.CommentAdapter;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentActivity extends BaseActivity implements
        View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {

    Video video;
    VideoComment comment;

    CommentInputPanel commentBar;
    MocPullToRefreshLayout refreshLayout;
    PullableListView listView;
    private CommentAdapter adapter;
    private ArrayList<VideoComment> comments = new ArrayList<>();
    int page = 1;
    /**
     * Incremented each time a page-1 request is sent. A response carrying an older value belongs
     * to a superseded refresh.
     */
    private int generation = 0;

    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // 111 and 222 end a refresh after success and after failure, and 333 and 444 do the
            // same for load-more.
            switch (message.what) {
                case 111:
                    refreshLayout.refreshFinish(0);
                    break;
                case 222:
                    refreshLayout.refreshFinish(1);
                    break;
                case 333:
                    refreshLayout.loadMoreFinish(0);
                    break;
                case 444:
                    refreshLayout.loadMoreFinish(1);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler still run its own handleMessage after this
            // callback.
            return false;
        }
    });

    private void initViews() {
        refreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.lv);

        adapter = new CommentAdapter(this);
        adapter.setComments(comments);
        listView.setAdapter(adapter);

        ImageLoaderHelper.displayAskHeadImage(this, (ImageView) findViewById(R.id.avatar), 500, video.getUserName());

        ((TextView) findViewById(R.id.nickname)).setText(video.getUser() != null ? video.getUser().getNickname() : "");
        findViewById(R.id.userArea).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        commentBar = new CommentInputPanel(this, findViewById(R.id.bar_bottom)) {
            @Override
            protected void onSend(String s, Comment reply) {
                // The reply target is cast to VideoComment, so it must come from this list or the
                // Intent's "comment".
                CloudApi3.commentVideo(s, (VideoComment) reply, video, new ApiCallback<Comment>() {
                    @Override
                    public void onError(AVException exception) {
                        reset(false);
                        VideoCommentActivity.this.showError(exception);
                    }

                    @Override
                    public void onSuccess(Comment result) {
                        // A successful post restarts from page 1, which clears and reloads the
                        // list and bumps the generation.
                        page = 1;
                        loadComments();
                        reset(true);
                        VideoCommentActivity.this.showToast("发表成功");
                    }
                });
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row index is used directly on comments, which the adapter displays
                // unchanged.
                commentBar.setReplyTarget(comments.get(i));
            }
        });
        loadComments();
        findViewById(R.id.back).setOnClickListener(this);

        adapter.setOnDeleteListener(new CommentAdapter.OnCommentDeleteListener() {
            @Override
            public void onCommentDeleted() {
                Intent intent = new Intent();
                // After a delete, the caller receives the live comments list rather than a copy.
                intent.putParcelableArrayListExtra("commentList", comments);
                setResult(RESULT_OK, intent);
            }
        });
    }

    final void loadComments() {

        // Both callbacks use the page and generation captured when the request was sent.
        final int requestPage = page;
        // Only page-1 requests start a new generation, while load-more requests share the current
        // one. For example, with generation 2, a page-3 load is sent with 2, then a refresh is
        // sent with 3. When the page-3 reply arrives its 2 no longer matches, so it is dropped.
        final int requestGen = (page == 1) ? ++generation : generation;
        CloudApi2.getVideoComments(page, video, new ApiCallback<List<VideoComment>>() {
            @Override
            public void onError(AVException exception) {

                //页数减一
                if (requestPage > 1) {
                    // The page number is rolled back only if no refresh has begun and no later
                    // load-more has moved page. That way a failed load of page 3 retries page 3
                    // next time.
                    if (requestGen == generation && page == requestPage) page--;
                    handler.sendEmptyMessage(444);
                } else {
                    handler.sendEmptyMessage(222);
                }

                showToast("获取评论失败");
                LogUtils.b(exception);
            }

            @Override
            public void onSuccess(List<VideoComment> result) {

                // A stale reply only stops the spinner and leaves the list untouched.
                if (requestGen != generation) {
                    handler.sendEmptyMessage(requestPage > 1 ? 333 : 111);
                    return;
                }
                if (requestPage == 1) {
                    comments.clear();
                    handler.sendEmptyMessage(111);

                    //把刷新后的数据告诉上一个页面
                    Intent intent = new Intent();
                    ArrayList<VideoComment> commentList = new ArrayList<>();
                    // The result gets its own copy of page 1, so later appends to comments do not
                    // change it.
                    commentList.addAll(result);
                    intent.putParcelableArrayListExtra("commentList", commentList);
                    setResult(RESULT_OK, intent);

                    // The reply target from the Intent is set again after every refresh, including
                    // one after posting.
                    if (comment != null) commentBar.setReplyTarget(comment);
                } else {
                    handler.sendEmptyMessage(333);
                }
                // Page 1 replaces the list because it was cleared above. Later pages are appended
                // in order.
                comments.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        //页数归一
        page = 1;
        loadComments();
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request, and onError undoes this on failure.
        page++;
        loadComments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.userArea:
                if (video.getUser() != null) MyUserInfoActivity.startUserInfo(this, video.getUser().getObjectId());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);

        // The video must be read before initViews, which dereferences it for the avatar, nickname
        // and loading.
        video = getIntent().getParcelableExtra("video");
        comment = getIntent().getParcelableExtra("comment");
        initViews();
    }
}
