/*
 * Holds a context, a user agent and a uri, and hands them to a MediaPlayer as its data source,
 * with the user agent sent as a request header.
 */
package im.yifei.seeu.module.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Where VideoPlayer reads the video: the uri, fetched with the app's user agent.
 */
public class VideoDataSource {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public VideoDataSource(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    void applyTo(MediaPlayer mediaPlayer) throws IOException {
        Map<String, String> headers = new HashMap<>();
        // A new header map is built on each call, so every fresh MediaPlayer gets its own.
        headers.put("User-Agent", userAgent);
        mediaPlayer.setDataSource(context, uri, headers);
    }
}
