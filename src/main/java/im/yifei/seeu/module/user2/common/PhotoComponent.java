/*
 * Shows a user's avatar followed by every photo in a four-column grid. The constructor wires the
 * RecyclerView to a PhotoAdapter, and setData must be called afterwards to give it the user's
 * photos. The avatar is always the first entry.
 */
package im.yifei.seeu.module.user2.common;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.PhotoAdapter;
import im.yifei.seeu.module.user2.model.MyPhoto;
import im.yifei.seeu.module.user2.photo.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoComponent {
    RecyclerView photoRecycleView;
    PhotoAdapter adapter;

    public PhotoComponent(View rootView) {
        photoRecycleView = (RecyclerView) rootView.findViewById(R.id.photoRecyclerView);
        photoRecycleView.setLayoutManager(new GridLayoutManager(photoRecycleView.getContext(), 4));
        // The adapter gets a false flag and a null last argument, as opposed to the edit screen's
        // holder.
        adapter = new PhotoAdapter(photoRecycleView, R.layout.new_item_photo, false, null);
        photoRecycleView.setAdapter(adapter);
    }

    public void setData(User user) {
        List<MyPhoto> myPhotoList = new ArrayList<>();
        MyPhoto myPhoto = new MyPhoto();
        // Unlike the edit adapter, the avatar is flagged regardless of whose profile is shown, and
        // the photo list has no length cap or "more" entry.
        myPhoto.flag = "avatar";
        myPhoto.initPhoto(user.getAVFile("avatar"));
        myPhotoList.add(myPhoto);
        List<AVFile> photos = user.getList("photos");
        for (int i = 0; i < photos.size(); ++i) {
            AVFile photo = photos.get(i);
            MyPhoto myPhoto1 = new MyPhoto();
            myPhoto1.initPhoto(photo);
            myPhotoList.add(myPhoto1);
        }
        // Copies the MyPhoto entries into a PhotoItem list, which is the element type the adapter
        // takes.
        adapter.setDatas(new ArrayList<PhotoItem>(myPhotoList));
    }
}
