/*
 * Draws a scanner overlay on top of the inherited zxing ViewfinderView. Each onDraw call paints
 * four steps over the framing rect in a fixed order: the corner brackets, the dark mask around the
 * frame, a moving gradient scan line, and the candidate result points. The points are scaled from
 * preview coordinates into frame coordinates. The pass then schedules another redraw of only the
 * frame region after 16 ms, which keeps the scan line animating. Every drawing step shares the
 * inherited paint, so each step sets its own color or shader first.
 */
package com.telvinex.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewfinderView extends ViewfinderView {


    /**
     * Applied separately in drawCorners: to the frame width for the horizontal arms and to the
     * frame height for the vertical arms.
     */
    public float cornerRatio = 0.1f; // 角线宽度比例（边长的10%）
    /**
     * Field initializers run after the super constructor returns, so getResources() is usable
     * here. The value is converted from dp to pixels, e.g. 4dp becomes 8px at density 2.
     */
    public float cornerThickness = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4,
            getResources().getDisplayMetrics()
    ); // 角线厚度 4dp
    public int cornerColor = Color.WHITE; // 角线颜色

    // 扫描线相关属性
    public int scanLineOffset = 0;
    public float scanLineHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4,
            getResources().getDisplayMetrics());
    /**
     * Added to the int scanLineOffset each frame, so the fraction is truncated: at density 1.5 the
     * speed is 4.5px, and the offset goes 0, 4, 8 instead of 0, 4.5, 9.
     */
    public float scanLineSpeed = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            3,
            getResources().getDisplayMetrics()); // 移动速度：每帧3dp
    /**
     * Index-matched with gradientColors; the two arrays must keep the same length for
     * LinearGradient.
     */
    public float[] gradientPositions = {0.0f, 0.5f, 1.0f}; // 线性渐变停止点
    public int[] gradientColors = { // 渐变色从透明到不透明再到透明
            0x00FFFFFF,   // 起始透明（白色 alpha=0）
            Color.WHITE,  // 中间不透明（白色 alpha=255）
            0x00FFFFFF    // 结束透明（白色 alpha=0）
    };

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draw order matters because every step shares the paint: corners first, then the mask, then
     * the scan line, then the result points.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        refreshSizes(); // 确保扫描框与相机预览同步
        Rect previewFramingRect = cameraPreview == null ? null : cameraPreview.getPreviewFramingRect();

        // framingRect is filled by refreshSizes only once the camera preview has a size; until
        // then nothing is drawn and no redraw is scheduled.
        if (framingRect == null || previewFramingRect == null) {
            return; // 防止空指针异常
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 绘制角框
        paint.setColor(cornerColor);
        drawCorners(canvas);

        // 绘制遮罩层
        paint.setColor(maskColor);
        // The four mask strips cover everything outside the frame: the full-width band above it,
        // the left and right side strips, and the full-width band below it.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        // The side and bottom strips stop at or start one pixel past right and bottom, so the
        // frame's last column and row stay unmasked.
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

        // 绘制移动扫描线
        drawScanLine(canvas);

        // 计算结果点缩放比例
        float scaleX = (float) framingRect.width() / previewFramingRect.width();
        // Maps preview pixels onto the on-screen frame, e.g. a 600px-wide frame over a 300px
        // preview gives scaleX 2, so a point at x=100 is drawn at frameLeft+200.
        float scaleY = (float) framingRect.height() / previewFramingRect.height();

        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        int frameLeft = framingRect.left;
        int frameTop = framingRect.top;

        // Points found since the last frame become "last" points and a fresh list starts
        // collecting. Last points from a frame with no new points are dropped.
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            possibleResultPoints = new ArrayList<>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setAlpha(CURRENT_POINT_OPACITY);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentPossible) {
                canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                        (int) (point.getY() * scaleY) + frameTop,
                        POINT_SIZE, paint);
            }
        }

        // The previous frame's points are drawn once more, fainter (alpha 80) and smaller (radius
        // 3).
        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                        (int) (point.getY() * scaleY) + frameTop,
                        3.0f, paint);
            }
        }

        // 仅更新扫描框区域（避免全屏刷新）
        postInvalidateDelayed(16L,
                framingRect.left,
                framingRect.top,
                framingRect.right,
                framingRect.bottom);
    }
    /**
     * Advances the line by the speed and wraps it to the top once it passes the frame height. For
     * a 300px-high frame with a 6px step, the offset reaches 300, then 306, which resets it to 0.
     */
    private void drawScanLine(Canvas canvas) {
        // 更新当前偏移量
        scanLineOffset += scanLineSpeed;
        if (scanLineOffset > framingRect.height()){ // 到达框底时重置
            scanLineOffset = 0;
        }



        // 动态创建线性渐变（固定渐变范围，移动扫描线位置）
        float startX = framingRect.left;
        float startY = framingRect.top + scanLineOffset;
        float endX = framingRect.right;
        float endY = framingRect.top + scanLineOffset; // 水平渐变（横向过渡）

        // The gradient runs across the frame horizontally, transparent at both edges and opaque
        // white in the middle. It is rebuilt every frame because its y position moves with the
        // line.
        LinearGradient gradient = new LinearGradient(
                startX, startY,
                endX, endY,
                gradientColors,
                gradientPositions,
                android.graphics.Shader.TileMode.CLAMP
        );

        // 绘制移动扫描线
        paint.setShader(gradient);
        canvas.drawRect(
                framingRect.left,
                framingRect.top + scanLineOffset,
                framingRect.right,
                framingRect.top + scanLineOffset + scanLineHeight,
                paint
        );
        paint.setShader(null); // 重置Shader避免影响其他绘制
    }

    /**
     * Each corner is two filled rects meeting at the frame corner. For example, a 600×400 frame
     * with ratio 0.1 gets 60px horizontal and 40px vertical arms, each cornerThickness thick.
     */
    private void drawCorners(Canvas canvas) {
        int left = framingRect.left;
        int top = framingRect.top;
        int right = framingRect.right;
        int bottom = framingRect.bottom;

        // 计算角线参数（横线按宽度，竖线按高度）
        float cornerLength = framingRect.width() * cornerRatio;
        float cornerHeight = framingRect.height() * cornerRatio;

        // 左上角
        canvas.drawRect(left, top, left + cornerLength, top + cornerThickness, paint);
        canvas.drawRect(left, top, left + cornerThickness, top + cornerHeight, paint);

        // 右上角
        canvas.drawRect(right - cornerLength, top, right, top + cornerThickness, paint);
        canvas.drawRect(right - cornerThickness, top, right, top + cornerHeight, paint);

        // 左下角
        canvas.drawRect(left, bottom - cornerThickness, left + cornerLength, bottom, paint);
        canvas.drawRect(left, bottom - cornerHeight, left + cornerThickness, bottom, paint);

        // 右下角
        canvas.drawRect(right - cornerLength, bottom - cornerThickness, right, bottom, paint);
        canvas.drawRect(right - cornerThickness, bottom - cornerHeight, right, bottom, paint);
    }
}
