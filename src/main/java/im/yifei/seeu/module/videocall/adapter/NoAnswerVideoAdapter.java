/*
 * Lists missed directed video calls. Each row shows the caller's avatar and a sentence built from
 * their nickname and the call time, and tapping the avatar opens that user's profile. Rows are
 * read by position straight from the NoAnswerVideo list given to the constructor, which the
 * adapter holds by reference.
 */
package im.yifei.seeu.module.videocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.videocall.model.NoAnswerVideo;
import im.yifei.seeu.util.Analytics;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.List;

public class NoAnswerVideoAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;

    List<NoAnswerVideo> videos;

    public NoAnswerVideoAdapter(Context context, List<NoAnswerVideo> videos) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.videos = videos;
    }

    public NoAnswerVideo getVideo(int pos) {
        return videos.get(pos);
    }

    /**
     * Converts full-width characters to ASCII. U+3000 becomes a plain space, and U+FF01 to U+FF5E
     * drop by 0xFEE0, so '！' (U+FF01) becomes '!' (U+0021). Other characters, including Chinese
     * text, stay as they are, and a null string throws.
     */
    public String toHalfWidth(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                chars[i] -= 0xfee0;
            }
        }
        String str = new String(chars);
        return str;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoRecordViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_video_record_item, null);
            holder = new VideoRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (VideoRecordViewHolder) convertView.getTag();

        ImageLoaderHelper.displayImageWithSampling(context, holder.avatarView, 500, videos.get(position).avatar);
        // The full-width commas and brackets in this sentence are converted by toHalfWidth before
        // the text is shown.
        String recodTime = videos.get(position).nickname + "在" +
                DateUtils2.formatDateTime(videos.get(position).mDate) + "时，向您发起定向视频，" +
                "可惜您没有接通....（赶紧点击头像发起对话挽回Ta吧!)";
        // Reports each row's formatted call time to Analytics on every bind, including when
        // scrolling rebinds a recycled row.
        Analytics.trackError("错过人记录时间", DateUtils2.formatDateTime(videos.get(position).mDate) + "时间");
        String text = toHalfWidth(recodTime);
        holder.contentView.setText(text);

        // A new listener is set on every bind, so a recycled row opens the profile for its current
        // position, not the one it was created for.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherUserActivity.start(context, videos.get(position).objectId);
            }
        });
        return convertView;
    }

    private class VideoRecordViewHolder {
        ImageView avatarView;
        TextView contentView;

        public VideoRecordViewHolder(View root) {
            avatarView = (ImageView) root.findViewById(R.id.iv_avatar);
            contentView = (TextView) root.findViewById(R.id.list_video_record_item);
        }
    }
}
