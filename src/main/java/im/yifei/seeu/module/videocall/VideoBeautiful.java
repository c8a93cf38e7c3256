/*
 * Shows a camera preview with a selectable overlay image on top. initViews wires the surface
 * callbacks and the filter list, and onCreate then calls surfaceCreated itself so the camera opens
 * right away. The later system callback reuses that camera, because opening is skipped while the
 * field is set. surfaceChanged starts the preview, while surfaceDestroyed or onDestroy stop and
 * release the camera and null the field so it can be reopened. Picking a list row shows its large
 * image over the preview, or hides it for the first row.
 */
package im.yifei.seeu.module.videocall;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.Analytics;

/**
 * 视频美化
 * 
 *
 */
public class VideoBeautiful extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	private ImageView backButton;
	private ImageView saveButton;
	private ImageView filterImage;
	private SurfaceView surfaceView;
	private ListView filterList;
	private SurfaceHolder surfaceHolder;
	private Camera camera;

	/**
	 * Row icons and names share indices 0–4. filterBigIcons is one shorter because row 0 has no
	 * overlay, so row n uses filterBigIcons[n-1].
	 */
	int[] filterIcons = { R.drawable.filter1, R.drawable.filter2, R.drawable.filter3, R.drawable.filter4, R.drawable.filter5 };
	int[] filterBigIcons = { R.drawable.filterbig1, R.drawable.filterbig2, R.drawable.filterbig3, R.drawable.filterbig4 };
	String[] filterNames = { "无", "毛玻璃", "hello kitty", "多啦A梦", "钢铁侠" };

	private int filterIndex = 1;
	FilterAdapter filterAdapter ; 

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		saveButton = (ImageView) findViewById(R.id.ivSave);
		filterImage = (ImageView) findViewById(R.id.mImagFilter1);
		surfaceView = (SurfaceView) findViewById(R.id.svVideoBeautification);
		filterList = (ListView) findViewById(R.id.lvFilter);
		surfaceHolder = surfaceView.getHolder();
		// Registering this activity lets the surface's created, changed and destroyed events drive
		// the camera.
		surfaceHolder.addCallback(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		filterAdapter = new FilterAdapter();
		filterList.setAdapter(filterAdapter);
	}

	@SuppressLint("NewApi")
	private int findFrontCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the index of the first front-facing camera, or -1 if there is none, reusing one
		// CameraInfo for each index.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return -1;
	}

	@SuppressLint("NewApi")
	private int findBackCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return -1;
	}

	private void releaseCamera() {
		// A second call does nothing, because the field is already null.
		if (camera == null) {
			return;
		} else {
			// The callback is cleared and the preview stopped before release. Nulling the field
			// lets surfaceCreated open a fresh camera later.
			camera.setPreviewCallback(null); 
			camera.stopPreview();
			camera.release();
			camera = null;
		}

	}

	private class FilterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows filterIcons (5 entries), which matches filterNames index for
			// index.
			return filterIcons.length;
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
			FilterViewHolder holder ;
			// A row is inflated only when no recycled view is passed in. Its holder is stored in
			// the view's tag, so later binds skip findViewById.
			if(convertView == null){
				convertView = LayoutInflater.from(VideoBeautiful.this).inflate(R.layout.list_filter_item, null);
				holder = new FilterViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FilterViewHolder)convertView.getTag();
			}
			
			holder.icon.setImageResource(filterIcons[position]); 
			holder.name.setText(filterNames[position]);
			return convertView;
		}
		
		private class FilterViewHolder{
			ImageView icon ;
			TextView name ; 
			public FilterViewHolder(View root){
				icon = (ImageView)root.findViewById(R.id.ivFilter);
				name = (TextView)root.findViewById(R.id.tvFilterName);
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the screen with a left-in, right-out slide transition.
		case R.id.ivBack:
			finish();
			overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_beautification);
		initViews();
		// This opens the camera before the system's own callback. The camera == null check in
		// surfaceCreated stops that later call from opening a second one, but it still sets the
		// preview display.
		surfaceCreated(surfaceHolder);
		
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping row 2 ("hello kitty") shows filterBigIcons[1], while row 0
				// hides the overlay.
				if(position != 0 ){
					filterImage.setVisibility(View.VISIBLE);
					filterImage.setImageResource(filterBigIcons[position-1]);
				} else {  
					// 无情况下 隐藏滤镜
					filterImage.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Analytics.trackError("打开摄像头surfaceChanged", "surfaceChanged");
		
		// The preview starts only if a camera was opened; after a failed open the field is null
		// and nothing happens.
		if (camera != null)
			camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The front camera is preferred and the back camera is the fallback. If neither exists, -1
		// is still passed to Camera.open.
		int cammeraId = findFrontCameraId();
		if (cammeraId == -1) {
			cammeraId = findBackCameraId();
		}
		Analytics.trackError("CammeraIndex", "" + cammeraId);
		// Any exception from opening the camera or attaching the display is only reported to
		// Analytics, so the camera field may stay null.
		try {
			Analytics.trackError("正常打开摄像头", "正常打开摄像头");
			if (camera == null)
				camera = Camera.open(cammeraId);
			if (holder != null)
				camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Analytics.trackError("打开摄像头异常", "打开摄像头异常");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface releases the camera, and surfaceCreated reopens it when a new surface
		// arrives.
		releaseCamera();
	}

}
