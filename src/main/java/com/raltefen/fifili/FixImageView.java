package com.raltefen.fifili;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture on the photo screens. Each stroke of the user's finger (e.g. a circle round the
 * problem) is kept and drawn in red over the picture, so the drawing cache holds both.
 * resetList() clears them.
 */
public class FixImageView extends ImageView {

    private final List<Path> strokes = new ArrayList<Path>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            strokes.add(new Path());
            strokes.get(strokes.size() - 1).moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    public void resetList() {
        strokes.clear();
        invalidate();
    }
}
