/*
 * A photo grid with a folder chooser popup and camera capture. onCreate creates the folders list
 * and starts a media-store query whose callback refills that list in place. onCreateView gives the
 * same list to the photo adapter and the folder adapter, so both see new data after
 * notifyDataSetChanged. Choosing a folder passes its position to the photo adapter, and tapping a
 * photo opens the activity's image pager. The camera tile starts a capture with request code 1,
 * and onActivityResult puts the new photo at the front of folder 0.
 */
package im.yifei.seeu.module.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import im.yifei.seeu.R;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.a.c;
import me.iwf.photopicker.b.b_2;
import me.iwf.photopicker.fragment.ImagePagerFragment;
import me.iwf.photopicker.utils.a_2;

public class PhotoPickerFragment extends Fragment {

    /**
     * Shared by both adapters and the query callback. The list is cleared and refilled but never
     * replaced, so the adapters keep seeing it.
     */
    private List<b_2> folders;
    private me.iwf.photopicker.a.a_2 photoAdapter;
    private c folderAdapter;
    private a_2 cameraHelper;

    public me.iwf.photopicker.a.a_2 getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the capture started from the camera tile, and -1 is
        // Activity.RESULT_OK. Any other result is ignored.
        if (requestCode == 1 && resultCode == -1) {
            cameraHelper.b();

            // If no folders are loaded yet, the new photo is not added.
            if (folders.size() > 0) {
                String path = cameraHelper.c();
                b_2 folder = folders.get(0);
                // The new photo goes first in folder 0 and uses its path's hash code as its id.
                folder.c().add(0, new me.iwf.photopicker.b.a_2(path.hashCode(), path));
                folder.b(path);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folders = new ArrayList<>();
        cameraHelper = new a_2(getActivity());
        Bundle mediaStoreArgs = new Bundle();
        // The GIF flag is passed on only when the host is PhotoPickerActivity. Otherwise the
        // bundle is sent without it.
        if(getActivity() instanceof PhotoPickerActivity){
            mediaStoreArgs.putBoolean("SHOW_GIF", ((PhotoPickerActivity) getActivity()).getShowGif());
        }
        me.iwf.photopicker.utils.b_2.a(getActivity(), mediaStoreArgs, new me.iwf.photopicker.utils.b_2.b_3() {
            @Override
            public void a(List<b_2> data) {
                folders.clear();
                folders.addAll(data);
                photoAdapter.notifyDataSetChanged();
                folderAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps folders and cameraHelper across configuration changes,
        // because onCreate is then not run again.
        setRetainInstance(true);
        final View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);

        photoAdapter = new me.iwf.photopicker.a.a_2(getActivity(), folders);
        folderAdapter = new c(getActivity(), folders);

        RecyclerView rv_photos = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        // Photos sit in three vertical columns, and the gap strategy lets items move between spans
        // to close gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rv_photos.setLayoutManager(staggeredGridLayoutManager);
        rv_photos.setAdapter(photoAdapter);
        rv_photos.setItemAnimator(new DefaultItemAnimator());

        final Button button = (Button) rootView.findViewById(R.id.button);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        listPopupWindow.setAnchorView(button);

        listPopupWindow.setAdapter(folderAdapter);
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.BOTTOM);
        listPopupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();
                // The popup row position indexes folders directly, because the folder adapter was
                // built from the same list.
                b_2 folder = folders.get(position);

                button.setText(folder.b());

                photoAdapter.a(position);
                photoAdapter.notifyDataSetChanged();
            }
        });

        photoAdapter.a(new me.iwf.photopicker.c.b_2() {
            @Override
            public void onClick(View v, int position, boolean showCamera) {

                // the camera tile takes the first position
                final int index = showCamera ? position - 1 : position;

                List<String> photos = photoAdapter.e();
                int[] screenLocation = new int[2];
                v.getLocationOnScreen(screenLocation);
                // The pager receives the list from photoAdapter.e along with the tapped view's
                // screen position and size.
                ImagePagerFragment imagePagerFragment =
                        ImagePagerFragment.a(photos,
                                index, screenLocation, v.getWidth(), v.getHeight());

                ((PhotoPickerActivity) getActivity()).showImagePager(imagePagerFragment);
            }
        });
        photoAdapter.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = cameraHelper.a();
                    // Request code 1 is the value onActivityResult checks for. If building the
                    // intent throws IOException, the trace is printed and no capture starts.
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listPopupWindow.isShowing()) {
                    listPopupWindow.dismiss();
                } else if (!getActivity().isFinishing()) {
                    // Example: with a root view 1000 px tall, the popup is 800 px tall. Nothing
                    // opens while the activity is finishing.
                    listPopupWindow.setHeight(Math.round(rootView.getHeight() * 0.8f));
                    listPopupWindow.show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle goes to cameraHelper.a before super saves the fragment's own state.
        cameraHelper.a(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The restored bundle goes to cameraHelper.b before the superclass restores view state.
        cameraHelper.b(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }
}
