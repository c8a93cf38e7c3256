/*
 * Shows a list of videos in a two-column grid. The constructor attaches a NewVideoAdapter to the
 * videoList RecyclerView, and setDate later hands it the videos to display.
 */
package im.yifei.seeu.module.user2.common;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.yifei.seeu.R;
import im.yifei.seeu.module.user2.adapter.NewVideoAdapter;
import im.yifei.seeu.module.video.model.Video;

import java.util.List;

public class VideoComponent {
    RecyclerView recyclerView;
    NewVideoAdapter adapter;

    public VideoComponent(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videoList);
        recyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 2));
        adapter = new NewVideoAdapter(recyclerView, R.layout.new_item_video, false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the adapter's whole data set with the given list.
     */
    public void setDate(List<Video> videos) {
        adapter.setDatas(videos);
    }
}
