// Stand-in for PhotoPicker's PhotoGridAdapter (obfuscated a.a_2): photo grid of the current album with selection and a camera tile.
package me.iwf.photopicker.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.b.b_2;

public class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CAMERA = 100;
    private static final int TYPE_PHOTO = 101;

    private final Context context;
    private final List<b_2> directories;
    private final List<me.iwf.photopicker.b.a_2> selected = new ArrayList<>();
    private int currentDirectoryIndex = 0;
    private boolean showCamera = true;
    private me.iwf.photopicker.c.a_2 onItemCheckListener;
    private me.iwf.photopicker.c.b_2 onPhotoClickListener;
    private View.OnClickListener onCameraClickListener;

    public a_2(Context context, List<b_2> directories) {
        this.context = context;
        this.directories = directories;
    }

    private List<me.iwf.photopicker.b.a_2> currentPhotos() {
        return directories.isEmpty() ? new ArrayList<me.iwf.photopicker.b.a_2>() : directories.get(currentDirectoryIndex).c();
    }

    @Override
    public int getItemCount() {
        return currentPhotos().size() + (showCamera ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Here the camera tile depends on the flag alone, while the library's adapter shows it
        // only when the all-photos album at index 0 is current.
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        ImageView check = new ImageView(context);
        cell.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FrameLayout cell = (FrameLayout) holder.itemView;
        ImageView image = (ImageView) cell.getChildAt(0);
        ImageView check = (ImageView) cell.getChildAt(1);
        if (getItemViewType(position) == TYPE_CAMERA) {
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_menu_camera);
            check.setVisibility(View.GONE);
            image.setOnClickListener(onCameraClickListener);
            return;
        }
        final me.iwf.photopicker.b.a_2 photo = currentPhotos().get(showCamera ? position - 1 : position);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("file://" + photo.getPath(), image);
        final boolean isChecked = selected.contains(photo);
        check.setVisibility(View.VISIBLE);
        check.setImageResource(isChecked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onClick(v, holder.getAdapterPosition(), showCamera);
                }
            }
        });
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemCheckListener == null || onItemCheckListener.a(pos, photo, isChecked, selected.size())) {
                    if (isChecked) {
                        selected.remove(photo);
                    } else {
                        selected.add(photo);
                    }
                    notifyItemChanged(pos);
                }
            }
        });
    }

    /** getSelectedPhotoPaths */
    public ArrayList<String> a() {
        ArrayList<String> paths = new ArrayList<>();
        for (me.iwf.photopicker.b.a_2 photo : selected) paths.add(photo.getPath());
        return paths;
    }

    /** setShowCamera */
    public void a(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** setCurrentDirectoryIndex */
    public void a(int index) {
        currentDirectoryIndex = index;
    }

    public void a(me.iwf.photopicker.c.a_2 listener) {
        onItemCheckListener = listener;
    }

    public void a(me.iwf.photopicker.c.b_2 listener) {
        onPhotoClickListener = listener;
    }

    /** setOnCameraClickListener */
    public void a(View.OnClickListener listener) {
        onCameraClickListener = listener;
    }

    /** getCurrentPhotoPaths */
    public List<String> e() {
        List<String> paths = new ArrayList<>();
        for (me.iwf.photopicker.b.a_2 photo : currentPhotos()) paths.add(photo.getPath());
        return paths;
    }

    /** getSelectedPhotos: the live selection list. */
    public List<me.iwf.photopicker.b.a_2> f() {
        return selected;
    }
}
