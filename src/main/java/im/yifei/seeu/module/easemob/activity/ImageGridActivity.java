/*
 * Queries MediaStore for every external video, most recently modified first, and shows each in a
 * CursorAdapter cell with a thumbnail and its length in seconds. The grid and the click handler
 * share one cursor; the handler moves it to the tapped row to read the path and duration. The
 * activity owns the cursor and closes it in onDestroy.
 */
package im.yifei.seeu.module.easemob.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

/**
 * 选择本地视频: a grid of the phone's videos; the one tapped goes back to the chat as "path" and
 * "dur" (milliseconds).
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_grid);
        // The projection order fixes the column indexes used below: 0 is _ID, which CursorAdapter
        // requires, 1 is the file path and 2 is the duration in milliseconds.
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        GridView gridView = (GridView) findViewById(R.id.gv_video);
        gridView.setAdapter(new CursorAdapter(this, cursor, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((ImageView) view.findViewById(R.id.iv_video_thumb)).setImageBitmap(
                        ThumbnailUtils.createVideoThumbnail(cursor.getString(1), MediaStore.Video.Thumbnails.MICRO_KIND));
                ((TextView) view.findViewById(R.id.tv_video_duration)).setText(cursor.getInt(2) / 1000 + "\"");
            }
        });
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match cursor rows one to one, so moving to the position selects the
        // tapped video before its columns are read.
        cursor.moveToPosition(position);
        Intent intent = new Intent();
        intent.putExtra("path", cursor.getString(1));
        intent.putExtra("dur", cursor.getInt(2));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
