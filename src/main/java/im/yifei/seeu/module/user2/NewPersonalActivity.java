/*
 * Shows the signed-in user's own profile: a header bound by ProfileHeaderBinder and a two-column
 * grid whose adapter is built from AppConfig.currentUser, a user shared app-wide and fetched from
 * the server when it is null. onCreate and refreshContent build the screen from that cached user,
 * or fall back to loadUser, which stores the fetched user in AppConfig.currentUser before binding.
 * EventBus events and a result for request code 12 keep the grid in step with local video changes,
 * so the register call in onCreate must be matched by the unregister in onDestroy.
 */
package im.yifei.seeu.module.user2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.VideoEntry;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import util.AppConfig;
import util.ToastUtils;
import im.yifei.seeu.module.user2.header.ProfileHeaderBinder;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoPlaceholder;

public class NewPersonalActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private UserInfoAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewPersonalActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds a new header binder and a new adapter rather than updating the current ones, so it
     * can run any number of times; with no cached user it defers to loadUser.
     */
    private void refreshContent() {
        if (AppConfig.currentUser == null) {
            loadUser();
        } else {
            new ProfileHeaderBinder(getRootView(), AppConfig.currentUser);
            adapter = new UserInfoAdapter(this, AppConfig.currentUser);
            adapter.setOnItemClickListener(new UserInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Adapter position 5 maps to mVideos index 0, so this handler takes video
                    // items to start at grid position 5; only videos whose getPosition() is 0 or 3
                    // open the player.
                    Video video = adapter.mVideos.get(position - 5);
                    if (video.getPosition() == 0 || video.getPosition() == 3)
                        PlayVideoActivity.start(NewPersonalActivity.this, video);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Fetches by the logged-in User's object id and caches the result in AppConfig.currentUser, so
     * later refreshContent calls skip the network; on failure it only hides loading and shows a
     * toast, leaving the grid without an adapter.
     */
    private void loadUser() {
        CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
            @Override
            public void onError(AVException exception) {
                dismissLoading();
                ToastUtils.showShort("加载失败");
            }

            @Override
            public void onSuccess(User user) {
                AppConfig.currentUser = user;
                new ProfileHeaderBinder(getRootView(), AppConfig.currentUser);
                adapter = new UserInfoAdapter(NewPersonalActivity.this, AppConfig.currentUser);
                adapter.setOnItemClickListener(new UserInfoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Video video = adapter.mVideos.get(position - 5);
                        if (video.getPosition() == 0 || video.getPosition() == 3)
                            PlayVideoActivity.start(NewPersonalActivity.this, video);
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(NewPersonalActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.edit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 with RESULT_OK rebuilds the screen from AppConfig.currentUser; any
        // other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 12) {
            refreshContent();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit:
                // Editing needs a loaded user, so the button does nothing until currentUser is
                // set.
                if (AppConfig.currentUser != null)
                    PersonalEditActivity.start(NewPersonalActivity.this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_personal_activity);
        // Registration happens before any adapter exists, which is why the event handlers below
        // check the adapter for null.
        EventBus.getDefault().register(this);
        initViews();
        if (AppConfig.currentUser != null) {
            new ProfileHeaderBinder(getRootView(), AppConfig.currentUser);
            adapter = new UserInfoAdapter(this, AppConfig.currentUser);
            adapter.setOnItemClickListener(new UserInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Video video = adapter.mVideos.get(position - 5);
                    if (video.getPosition() == 0 || video.getPosition() == 3)
                        PlayVideoActivity.start(NewPersonalActivity.this, video);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            loadUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches on the event's position code: -1 or 0 sets a local video on the adapter, -2
     * removes one, and 101 sets it and also refetches the user so AppConfig.currentUser is current
     * for the next rebuild, without rebuilding the grid now; other codes do nothing.
     */
    public void onEventMainThread(VideoEntry messageEvent) {
        int pos = messageEvent.getPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if ((pos == -1 || pos == 0) && adapter != null) {
            ((UserInfoAdapter) adapter).setLocalVideo(messageEvent.getVideo());
        }
        if (pos == -2 && adapter != null) {
            ((UserInfoAdapter) adapter).removeLocalVideo(messageEvent.getVideo());
        }
        if (pos == 101) {
            if (adapter != null)
                ((UserInfoAdapter) adapter).setLocalVideo(messageEvent.getVideo());
            // On error the cached user stays as it was; the grid already shows the local video
            // either way.
            CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
                @Override
                public void onError(AVException exception) {

                }

                @Override
                public void onSuccess(User user) {
                    AppConfig.currentUser = user;
                }
            });
        }
    }

    /**
     * A placeholder event rebuilds the whole screen from the cached user.
     */
    public void onEventMainThread(VideoPlaceholder messageEvent) {
        refreshContent();
    }
}
