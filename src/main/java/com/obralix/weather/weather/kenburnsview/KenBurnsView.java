package com.obralix.weather.weather.kenburnsview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An ImageView whose image covers the view and slowly zooms in while it pans from the top-left
 * to the bottom-right, then goes back, for as long as the view is attached.
 */
public class KenBurnsView extends ImageView {
    private static final long DURATION = 15000;
    private static final float MAX_ZOOM = 1.2f;

    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;
    /**
     * 0 at the start of the move, 1 at its end.
     */
    private float mProgress;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                postInvalidateOnAnimation();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Drawables without a size (e.g. plain colours) simply fill the view.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            super.onDraw(canvas);
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Scale to cover the view, then zoom further, and pan across the part that sticks out.
        float scale = Math.max((float) viewWidth / width, (float) viewHeight / height)
                * (1f + (MAX_ZOOM - 1f) * mProgress);
        float dx = (viewWidth - width * scale) * mProgress;
        float dy = (viewHeight - height * scale) * mProgress;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        canvas.save();
        canvas.concat(mMatrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}
