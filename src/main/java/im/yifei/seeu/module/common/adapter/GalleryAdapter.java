/*
 * Binds a list of local image paths to gallery rows, one image per row. The class extends no
 * adapter base, so a caller asks for getCount and getView directly. Each row view is inflated once
 * and reused through a holder stored as its tag.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.List;

public class GalleryAdapter
{
    private LayoutInflater inflater;
    private List<String> imageUrls;
    private Context context;
    
    public GalleryAdapter(Context context, List<String> imageUrls)
    {
        this.context = context;
        this.imageUrls = imageUrls;
        this.inflater = LayoutInflater.from(context);
    }
    
    public int getCount()
    {
        return imageUrls.size();
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final GalleryViewHolder holder;
        // A recycled view already carries its holder in the tag, so only a fresh view is inflated
        // and looked up.
        if (convertView == null)
        {
            holder = new GalleryViewHolder();
            convertView = inflater.inflate(R.layout.activity_index_gallery_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        ImageLoaderHelper.displayImageWithSampling(context, holder.image, 0, "file:///" + imageUrls.get(position));
        
        return convertView;
    }
    
    private class GalleryViewHolder
    {
        ImageView image;
    }
}
