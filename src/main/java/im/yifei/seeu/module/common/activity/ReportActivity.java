/*
 * Lets the user report another user by choosing one of three reasons, attaching images and
 * submitting. Images come from three sources: a screenshot path passed by startWithScreenshot, a
 * remote image URL with its stored object id passed by startWithImages, and gallery picks handled
 * in onActivityResult, which are shrunk and saved again as JPEG. Three lists track them: bitmaps
 * for the grid thumbnails, imageUrls for the full-size viewer and imagePaths for local files to
 * upload. On submit, each local file is uploaded. Once every upload succeeds, their ids and any
 * passed picObjId go with the reason to CloudApi3.complain.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.BitmapUtils;
import im.yifei.seeu.util.DensityUtils;
import util.ImageUtils;
import im.yifei.seeu.util.ScreenshotUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.common.model.ProfileDetail;
import im.yifei.seeu.widget.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView reportButton;
    private ImageView pulpCheck, eroticismCheck, otherCheck;
    private RelativeLayout pulpLayout, eroticismLayout, otherLayout;
    private MyGridView gridView;

    /**
     * userId is the reported user, taken from the intent; reason stays null until a reason row is
     * tapped, and submit refuses to run until then.
     */
    private String userId = "", reason;

    /**
     * 50 dp converted to pixels, set in onCreate and on each pick.
     */
    private int thumbSize = 0;

    private final ReportGridAdapter gridAdapter = new ReportGridAdapter();
    private final ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Holds a file path: first the picked image's source path, then the path of its compressed
     * copy; null marks a failed step.
     */
    private String encodedImage;
    /**
     * One thumbnail per attached image; the grid shows these plus one trailing add cell.
     */
    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private ByteArrayOutputStream compressedStream;

    /**
     * picObjId is the object id of an already stored picture passed by startWithImages; sendReport
     * adds it to the ids without uploading anything.
     */
    private String picObjId = "", imageUrl = "";

    /**
     * Object ids of the files uploaded by the current submit, in the order their uploads complete;
     * cleared at the start of each submit.
     */
    private final List<String> picObjIds = new ArrayList<String>();

    private final ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Successful uploads in the current submit; sendReport runs when it reaches imagePaths.size().
     */
    private int uploadedCount = 0;

    /**
     * The calling activity's decor view is captured before the new screen opens, so the screenshot
     * shows the caller; its saved path travels as the "screenshot" extra.
     */
    public static void startWithScreenshot(Activity cxt, String userId, boolean takeLocalImage) {
        Intent intent = new Intent(cxt, ReportActivity.class);
        if (takeLocalImage) {
            String screenshot = ScreenshotUtils.saveScreenshot(cxt.getWindow()
                    .getDecorView());
            intent.putExtra("screenshot", screenshot);
        }
        intent.putExtra("userId", userId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cxt.startActivity(intent);
        cxt.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * The extra keys "iamgurl" and "picvObjId" must match those read in onCreate. cxt is cast to
     * Activity for the transition, so the caller must be an Activity.
     */
    public static void startWithImages(Context cxt, String userId, String image, String picObjId) {
        Intent intent = new Intent(cxt, ReportActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("iamgurl", image);
        intent.putExtra("picvObjId", picObjId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cxt.startActivity(intent);
        ((Activity) cxt).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * The first decode reads only the bounds. The sample size is the integer ratio of the long
     * side to 480 (landscape) or 800 (portrait). For example, 2000x1500 gives 2000 / 480 = 4.16,
     * so the sample is 4. A square image keeps a sample size of 1.
     */
    private Bitmap decodeSampledBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        int h = 800;
        int w = 480;
        int sampleSize = 1;
        if (options.outWidth > options.outHeight && options.outWidth > w) {
            sampleSize = (int) (options.outWidth / (float) w);
        } else if (options.outWidth < options.outHeight && options.outHeight > h) {
            sampleSize = (int) (options.outHeight / (float) h);
        }
        // A ratio under 1 cannot occur inside these branches, but the value is still kept at least
        // 1 before decoding.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        reportButton = (TextView) findViewById(R.id.tv_report);
        pulpLayout = (RelativeLayout) findViewById(R.id.relative_pulp);
        eroticismLayout = (RelativeLayout) findViewById(R.id.relative_eroticism);
        otherLayout = (RelativeLayout) findViewById(R.id.relative_other);
        pulpCheck = (ImageView) findViewById(R.id.pulp_choose);
        eroticismCheck = (ImageView) findViewById(R.id.eroticism_choose);
        otherCheck = (ImageView) findViewById(R.id.other_choose);
        gridView = (MyGridView) findViewById(R.id.gv);

        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        pulpLayout.setOnClickListener(this);
        eroticismLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The trailing cell opens the gallery picker with request code 4. Any other cell
                // opens the viewer at that index over imageUrls, which relies on bitmaps and
                // imageUrls holding the same images in the same order.
                if (position == bitmaps.size()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 4);
                } else {
                    ReportBigPicActivity.start(ReportActivity.this, position, imageUrls);
                }
            }
        });
    }

    /**
     * Decodes the file at encodedImage, scales it so the height is at most 960 with the aspect
     * ratio kept, then caps the width at 640. For a 720x1000 file (sample 1), the height 1000
     * becomes 960 and the width 960*720/1000 + 0.5 gives 691. That is over 640, so the height
     * becomes 640*960/691 + 0.5, which gives 889, and the result is 640x889.
     */
    private void compressImage() {

        //根据原始图片得到压缩图片
        Bitmap image = decodeSampledBitmap(encodedImage);
        if (image == null) {
            // A null path tells onActivityResult that compression failed.
            encodedImage = null;
            return;
        }
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        int targetHeight = 960;
        int targetWidth = 640;

        if (originalHeight > targetHeight) {
            targetWidth = (int) (targetHeight * originalWidth / (originalHeight * 1.f) + 0.5);
        } else {
            targetHeight = originalHeight;
            targetWidth = originalWidth;
        }

        if (targetWidth > 640) {
            targetHeight = (int) (640 * targetHeight / (targetWidth * 1.f) + 0.5);
            targetWidth = 640;
        }

        // The target keeps the aspect ratio, so this mainly scales, with at most a rounding-sized
        // crop.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(image, targetWidth, targetHeight);
        //压缩图片
        compressedStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, compressedStream);
        byte[] jpeg = compressedStream.toByteArray();
        // The saved JPEG's path replaces encodedImage; both bitmaps are then recycled because only
        // the file is used from here on.
        encodedImage = ImageUtils.saveJpeg(jpeg);
        if (!image.isRecycled()) {
            image.recycle();
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The loading dialog is shown and the counters reset, so a retry after a failed attempt starts
     * fresh. With no local images, the report is sent at once. Otherwise all uploads start
     * together.
     */
    private void submit() throws JSONException, IOException {
        if (reason == null) {
            showToast("请选择举报理由");
            return;
        }

        showLoadingWithMessage("正在上传");
        uploadedCount = 0;
        picObjIds.clear();
        if (imagePaths.size() == 0) {
            sendReport();
            return;
        }

        for (int i = 0; i < imagePaths.size(); i++) {
            // The millisecond clock and i are added as numbers before ".jpg" is appended, so each
            // file in one submit gets a distinct name.
            final AVFile avFile = AVFile.withAbsoluteLocalPath(new Date().getTime() + i + ".jpg",
                    imagePaths.get(i));
            avFile.saveInBackground(new SaveCallback() {

                @Override
                public void done(AVException e) {
                    if (e == null) {
                        picObjIds.add(avFile.getObjectId());
                        // Only the last successful upload sends the report. After any failure, the
                        // count cannot reach the total, so no report is sent for this attempt.
                        if (++uploadedCount == imagePaths.size()) {
                            sendReport();
                        }
                    } else {
                        showError(e);
                        dismissLoading();
                    }
                }

            });
        }

    }

    /**
     * The passed picObjId is added after the uploaded ids, and the reason is sent as the
     * ProfileDetail title. On success the screen closes; on error it stays open so the user can
     * submit again.
     */
    private void sendReport() {
        if (picObjId != null && !picObjId.equals("")) {
            picObjIds.add(picObjId);
        }
        ProfileDetail detail = new ProfileDetail();
        detail.title = reason;
        Analytics.trackError("举报图片id", "" + picObjIds);
        CloudApi3.complain(userId, detail, picObjIds, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                showError(e);
                dismissLoading();
            }

            @Override
            public void onSuccess(Object object) {
                showToast("举报成功，感谢你的反馈");
                dismissLoading();
                finish();
            }
        });
    }

    /**
     * Code 4 is the gallery pick started from the grid's last cell. -1 is RESULT_OK. The thumbnail
     * is decoded at 1/4 scale in RGB_565; a failure there is logged and the pick is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The thumbnail is added to bitmaps before the path is resolved and compressed. If
        // compression then fails, that thumbnail is removed again, which keeps bitmaps aligned
        // with imagePaths and imageUrls.
        Uri originalUri = null;
        switch (requestCode) {
            case 4:
                if (data == null) {
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (resultCode == -1) {
                        String state = Environment.getExternalStorageState();
                        // Gallery picks are refused unless external storage is mounted.
                        if (!state.equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        originalUri = data.getData(); // 获得图片的uri
                        encodedImage = ScreenshotUtils.getRealPathFromUri(this, originalUri);
                        ContentResolver mContentResolver = getContentResolver();
                        try {
                            thumbSize = DensityUtils.dpToPx(this, 50.0F);
                            BitmapFactory.Options deFactory = new BitmapFactory.Options();
                            deFactory.inPreferredConfig = Bitmap.Config.RGB_565;
                            deFactory.inSampleSize = 4;

                            InputStream in = mContentResolver.openInputStream(originalUri);
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(in, null, deFactory);
                            } finally {
                                // The stream is closed even when decoding throws.
                                in.close();
                            }
                            bitmaps.add(bitmap);
                            gridAdapter.notifyDataSetChanged();
                            Analytics.trackError("imagWith", "" + thumbSize);
                        } catch (Exception e) {
                            Analytics.trackError("Exception", e.getMessage());
                            break;
                        }
                    } else {
                        Toast.makeText(this, "获取错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (requestCode == 4) {
                    // The path is resolved from the content URI; if that gives null, the URI's own
                    // path is used instead.
                    encodedImage = ScreenshotUtils.getRealPathFromUri(this, originalUri); // 根据uri获得文件的绝对路径
                    if (encodedImage == null) {
                        encodedImage = originalUri.getPath();
                    }
                    if (encodedImage == null) {
                        Toast.makeText(this, "图片未找到", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    compressImage();
                    if (encodedImage == null) {
                        bitmaps.remove(bitmaps.size() - 1);
                        gridAdapter.notifyDataSetChanged();
                        Toast.makeText(this, "图片未找到", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    imagePaths.add(encodedImage);
                    imageUrls.add("file://" + encodedImage);
                    Analytics.trackError("mImagePath", "" + encodedImage);
                }
                break;
            default:
                break;
        }
        // Runs for every request code, including the early-break cases.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each reason row sets reason and shows only its own check mark, so choosing another row
        // replaces the earlier choice. Exceptions thrown by submit are caught here, which closes
        // the loading dialog and shows a failure toast.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // The transition runs the opposite way to the one used when the screen opened.
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;

            case R.id.relative_pulp:
                reason = "低俗信息";
                pulpCheck.setVisibility(View.VISIBLE);
                eroticismCheck.setVisibility(View.GONE);
                otherCheck.setVisibility(View.GONE);
                break;

            case R.id.relative_eroticism:
                reason = "色情骚扰";
                pulpCheck.setVisibility(View.GONE);
                eroticismCheck.setVisibility(View.VISIBLE);
                otherCheck.setVisibility(View.GONE);
                break;

            case R.id.relative_other:
                reason = "其他";
                pulpCheck.setVisibility(View.GONE);
                eroticismCheck.setVisibility(View.GONE);
                otherCheck.setVisibility(View.VISIBLE);

                break;

            case R.id.tv_report:
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    showToast("举报失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The count is one more than bitmaps so that the last cell is always the add button.
     */
    class ReportGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated on every call; convertView is not reused.
            convertView = View.inflate(ReportActivity.this, R.layout.report_grid_item, null);
            ImageView mImag = (ImageView) convertView.findViewById(R.id.id_item_image);

            if (position == getCount() - 1) {
                mImag.setBackgroundResource(R.drawable.report_add_pic);
            } else
                mImag.setImageBitmap(bitmaps.get(position));

            return convertView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // The screenshot is added to all three lists before initViews, so the first grid layout
        // already shows it.
        userId = getIntent().getStringExtra("userId");
        String screenshot = getIntent().getStringExtra("screenshot");
        if (screenshot != null && !screenshot.equals("")) {
            imagePaths.add(screenshot);
            imageUrls.add("file://" + screenshot);
            bitmaps.add(decodeSampledBitmap(screenshot));
        }

        initViews();

        imageUrl = getIntent().getStringExtra("iamgurl");
        picObjId = getIntent().getStringExtra("picvObjId");
        // The remote image's URL is added to imageUrls now, and its bitmap is decoded on a
        // background thread. The bitmap is inserted on the UI thread at the index captured here
        // (after any screenshot), so the grid order matches imageUrls. It is never added to
        // imagePaths, so it is not uploaded; picObjId stands for it in the report.
        if (imageUrl != null && !imageUrl.equals("")) {
            imageUrls.add(imageUrl);
            final int index = bitmaps.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapUtils.decodeBitmap(imageUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bitmaps.add(index, bitmap);
                            gridAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
        thumbSize = DensityUtils.dpToPx(this, 50.0F);
    }

}
