package com.raltefen.fifili;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public AspectRatioImageView(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
    }

    /**
     * Height follows the drawable's proportions at the measured width; the drawable must have a
     * positive intrinsic width. For example, width 400 with a 200x100 drawable measures 400x200.
     * Without a drawable (Picasso clears it while a photo loads) it measures as an ImageView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Get the width measurement
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Set the height based on the aspect ratio of the image
        setMeasuredDimension(width,
                (width * getDrawable().getIntrinsicHeight())
                        / getDrawable().getIntrinsicWidth());

    }
}
