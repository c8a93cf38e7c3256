/*
 * Shows the user's photo grid, uploads newly added local photos to cloud storage, and deletes
 * stored photos after a confirmation dialog. getView starts an upload for a photo still marked as
 * not uploaded. uploadPhoto saves the file, then a "Photos" record pointing to it, and updates the
 * shared photos list and the grid as each step ends. deletePhoto looks up that record by objectId
 * and deletes it. Every removal goes through notifyDataSetChanged, which also reports an empty
 * list to the optional listener.
 */
package im.yifei.seeu.module.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.BitmapUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.user.model.Photo;
import util.AppConfig;
import util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PhotoAdapter extends BaseAdapter {
    Context context;
    private ArrayList<Photo> photos;
    /**
     * Shows or hides each row's delete button.
     */
    boolean editable = false;
    private onListSizeIsZeroListener emptyListener;

    @Override
    public void notifyDataSetChanged() {
        // The empty-list listener runs before the base class notifies observers, and it runs on
        // every refresh while the list is empty, not only on the change that emptied it.
        if(photos.size()==0){
            if(emptyListener!=null){
                emptyListener.onListSizeIsZero();
            }
        }
        super.notifyDataSetChanged();
    }

    public interface OnPhotoDeleteListener {
        void onPhotoDeleted();
    }
    
    OnPhotoDeleteListener listener;

    public interface onListSizeIsZeroListener {
        void onListSizeIsZero();
    }

    public void setOnListSizeIsZeroListener(onListSizeIsZeroListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * The new value is read in getView, so rows change only when the grid is next redrawn.
     */
    public void setAppearFlag(boolean editable) {
        this.editable = editable;
    }

    public PhotoAdapter(Context context, ArrayList<Photo> photos, boolean editable) {
        this.context = context;
        this.photos = photos;
        this.editable = editable;
    }

    private void uploadPhoto(final Photo photo, final TextView textView) {
        Date now = new Date();
        // The random 0 to 99 is added to the millisecond time as a number before ".jpg" is
        // appended, so 1000000 plus 42 gives "1000042.jpg".
        String filename = now.getTime() + (int) (Math.random() * 100) + ".jpg";
        System.out.println(filename);
        AVFile file = null;
        try {
            file = AVFile.withAbsoluteLocalPath(filename, photo.localImagePath);
        } catch (IOException e) {
            ToastUtils.showLong(context, e.getMessage());
            com.apkfuns.logutils.a_2.a("upload", e.toString());
            // Called from getView, so the row is removed after the grid has finished binding.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    photos.remove(photo);
                    notifyDataSetChanged();
                }
            });
            return;
        }
        final AVFile finalFile = file;
        final AVObject photoObject = new AVObject("Photos");
        // The upload has two stages. The "Photos" record with user, file and addTime is created
        // only after the file is saved, and the photo gets the objectId that deletePhoto needs
        // only after that record is saved.
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // With uploadFlag cleared, the next getView for this photo takes the remote
                    // branch and shows smallUrl instead of the local file.
                    textView.setVisibility(View.GONE);
                    photo.uploadFlag = false;
                    photo.initPhoto(finalFile);
                    notifyDataSetChanged();
                    photoObject.put("user", AVUser.getCurrentUser());
                    photoObject.put("image", finalFile);
                    photoObject.put("addTime", photo.addTime);
                    photoObject.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(AVException error) {
                            if (error != null) {
                                ToastUtils.showError(error);
                                // If the record cannot be saved, the uploaded file is deleted too
                                // and the row is removed, so the grid keeps no photo without a
                                // record.
                                finalFile.deleteInBackground();
                                photos.remove(photo);
                                notifyDataSetChanged();
                            } else {
                                photo.objectId = photoObject.getObjectId();
                            }
                        }
                    });
                } else {
                    ToastUtils.showError(e);
                    photos.remove(photo);
                    notifyDataSetChanged();
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                // Reaching 100 only means the file bytes are sent; the record save in the save
                // callback may still fail and remove the row.
                textView.setText(percent + "%");
                if (percent == 100) {
                    textView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    return;
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setListener(OnPhotoDeleteListener l) {
        this.listener = l;
    }

    /**
     * The photo must have an objectId, which is set only after both upload stages succeed. The
     * record is fetched and then deleted. On success the delete listener runs, then the photo is
     * removed and the grid refreshed. A failure at either step only shows the error and keeps the
     * row.
     */
    public void deletePhoto(final Photo photo) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("Photos");
        Analytics.trackError("photoid", photo.objectId);
        query.getInBackground(photo.objectId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                if (e != null) {
                    ToastUtils.showError(e);
                } else {
                    object.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException error) {
                            if (error == null) {
                                if(listener!=null){
                                    listener.onPhotoDeleted();
                                }
                                photos.remove(photo);
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.showError(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the list without refreshing, so callers must call notifyDataSetChanged afterward.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; every bind inflates and fills a new row.
        View view = LayoutInflater.from(context).inflate(R.layout.user_info_photo_item, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        view.setTag(holder);
        final Photo photo = photos.get(position);
        if (photo.uploadFlag) {
            // A photo still uploading is shown from its local file, decoded here, with the
            // progress text visible.
            final Bitmap bitmap = BitmapUtils.decodeBitmap(photo.localImagePath);
            holder.photoImage.setImageBitmap(bitmap);
            holder.uploadProgress.setVisibility(View.VISIBLE);
            // Only a photo whose status equals STATUS_NOT_UPLOAD starts an upload here; the status
            // is then overwritten with 0 before the next bind checks it again.
            if (photo.uploadStatus == Photo.STATUS_NOT_UPLOAD) {
                uploadPhoto(photo, holder.uploadProgress);
                photo.uploadStatus = 0;
            }
        } else {
            ImageLoaderHelper.displaySquareDefaultImage(context, holder.photoImage, 0, photo.smallUrl);
            holder.uploadProgress.setVisibility(View.INVISIBLE);
        }
        // The progress view's params get a height of a quarter of the screen's short side, so 1080
        // gives 270. The same params object is then set on both views, so they share one size.
        ViewGroup.LayoutParams params = holder.uploadProgress.getLayoutParams();
        params.height = AppConfig.getShortSide() / 4;
        holder.uploadProgress.setLayoutParams(params);
        holder.photoImage.setLayoutParams(params);

        if (editable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap. Confirming calls deletePhoto and dismisses
                // at once, while the row disappears only when the asynchronous delete succeeds.
                View dialogView = View.inflate(context, R.layout.dialog_delete_photo, null);
                final Dialog dialog = new Dialog(context, R.style.mydialog);
                dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePhoto(photo);
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });
        return view;
    }

    private class PhotoViewHolder {
        ImageView photoImage;
        ImageView deleteButton;
        TextView uploadProgress;

        public PhotoViewHolder(View convertView) {
            photoImage = (ImageView) convertView.findViewById(R.id.user_info_photo_item_img);
            deleteButton = (ImageView) convertView.findViewById(R.id.mImagDeletePhoto);
            uploadProgress = (TextView) convertView.findViewById(R.id.upPercentTV);
        }
    }
}
