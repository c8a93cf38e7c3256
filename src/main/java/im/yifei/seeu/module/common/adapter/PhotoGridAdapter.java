/*
 * Lets a status's image grid show thumbnails of its AVFile list instead of plain URLs. The
 * superclass gets null for its own data, and the list here supplies both the count and each URL. A
 * null list shows as an empty grid.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;

import com.avos.avoscloud.AVFile;

import java.util.List;

/**
 * ImageAdapter over a status's image files, showing their 200x200 thumbnails.
 */
public class PhotoGridAdapter extends ImageAdapter {
    private List<AVFile> files;

    public PhotoGridAdapter(List<AVFile> files, Context context, int imageSize) {
        super(null, context, imageSize);
        this.files = files;
    }

    @Override
    public String getUrl(int position) {
        // Each cell asks the file for a 200 by 200 thumbnail URL, whatever imageSize the grid was
        // given.
        return files.get(position).getThumbnailUrl(false, 200, 200);
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }
}
