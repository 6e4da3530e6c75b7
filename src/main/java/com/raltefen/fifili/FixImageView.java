package com.raltefen.fifili;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture on the photo screens. Each touch of the user's finger leaves a red circle over the
 * picture, marking the problem; the marks are drawn with the picture, so the drawing cache holds
 * both. resetList() clears them.
 */
public class FixImageView extends ImageView {

    private static final float RADIUS = 40f;
    private final List<PointF> marks = new ArrayList<PointF>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            marks.add(new PointF(event.getX(), event.getY()));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PointF mark : marks) {
            canvas.drawCircle(mark.x, mark.y, RADIUS, paint);
        }
    }

    public void resetList() {
        marks.clear();
        invalidate();
    }

    public List<PointF> getMarks() {
        return marks;
    }
}
