/*
 * Draws a gray dashed quadratic curve from (startX, startY) to (endX, endY), then a solid filled
 * triangle at the end point. The four coordinates are plain fields read on every draw, and they
 * stay 0 until code in the package sets them. The curve's control point depends on how far the end
 * lies below the start.
 */
package im.yifei.seeu.module.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;

import im.yifei.seeu.R;
import im.yifei.seeu.util.DensityUtils;

/**
 * 画虚线箭头
 * 
 *
 */
public class DashArrow extends View {
	/**
	 * Kept so onDraw can resolve the color resource and convert dp to pixels.
	 */
	Context context;
	float startX, startY, endX, endY;

	public DashArrow(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(context.getResources().getColor(R.color.gray));

		p.setStrokeWidth(DensityUtils.dpToPx(context, 1));
		p.setAntiAlias(true);
		// 虚线效果
		PathEffect effects = new DashPathEffect(new float[] { DensityUtils.dpToPx(context, 6), DensityUtils.dpToPx(context, 3), }, 1);
		// Dash pattern is 6dp drawn, 3dp gap, shifted by a phase of 1 pixel.
		p.setPathEffect(effects);
		p.setStyle(Style.STROKE);
		// 绘制动画路线
		Path path = new Path();
		path.moveTo(startX, startY);
		float centerX, centerY;
		// This is the default control point, used when the end is at least 50 px below the start.
		// For example, start (200,100) and end (300,400) give (50,250).
		centerX = startX / 4;
		centerY = (startY + endY) / 2;

		//采用二次函数，控制点为中心
		if (endY - startY < 0) {
			//采用二次函数，控制点为中心
			centerX = (startX + endX) / 2;
			// When the end is above the start, the control point sits 100 px above the end,
			// halfway across.
			centerY = endY - 100;
		} else if (endY - startY < 50) {
			centerX = (startX + endX) / 2;
			// When the end is 0–49 px below the start, the curve bows upward. For example, start
			// (0,100) and end (100,130) give control (50,50).
			centerY = startY - 50;
		}
		path.quadTo(centerX, centerY, endX, endY);

		// 绘制动画路线
		canvas.drawPath(path, p);

		// 绘制箭头 箭头宽32 高23 箭头坐标定位在虚线尖端中点
		float arrowStartX = endX - (32 / 2);
		// The arrow is drawn solid and filled, so the dash effect is removed. Its sizes of 32 and
		// 23 are raw pixels, not dp.
		p.setPathEffect(null);
		p.setStyle(Style.FILL);
		path = new Path();
		path.moveTo(arrowStartX, endY);
		path.lineTo(arrowStartX + 32, endY);
		// The apex is 23 px below endY at endX, so the triangle points down with its top edge
		// centred on the curve's end.
		path.lineTo(((arrowStartX + arrowStartX + 32) / 2), endY + 23);
		path.close();
		canvas.drawPath(path, p);

	}

}
