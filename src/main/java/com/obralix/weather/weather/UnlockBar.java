/*
 * Draws a rounded track with a thumb and turns horizontal drags into a thumb offset. onDraw reads
 * mThumbOffset, mHintOffset and mDragging, which onTouchEvent, the spring animator and the hint
 * animator write. A drag starts on ACTION_DOWN near the thumb and follows the finger, clamped to
 * getMaxOffset(). When the offset reaches that maximum the listener fires and the thumb goes back
 * to the left end at once. A release before that hands the offset to springBack(), and a new touch
 * cancels a running spring. Both animators are cancelled on detach.
 */
package com.obralix.weather.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slide to unlock: a track with a round thumb at its left end. Dragging the thumb to the right
 * end calls OnUnlockListener.onUnlock(); letting go earlier springs it back.
 */
public class UnlockBar extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrackRect = new RectF();
    private OnUnlockListener mOnUnlockListener;
    /**
     * Thumb offset from the left end, in pixels, set by the finger or the spring-back.
     */
    private float mThumbOffset;
    /**
     * Extra offset of the hint animation, added while the thumb is not held.
     */
    private float mHintOffset;
    /**
     * Finger x minus the thumb offset at ACTION_DOWN. During the move the offset is x −
     * mTouchStartX, so the thumb keeps the spot where it was grabbed.
     */
    private float mTouchStartX;
    /**
     * True only from a touch that started on the thumb until its release or the unlock; while it
     * is true, onDraw leaves out the hint offset.
     */
    private boolean mDragging;
    private ValueAnimator mHintAnimator;
    private ValueAnimator mSpringAnimator;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0x55FFFFFF);
        mThumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        mOnUnlockListener = onUnlockListener;
    }

    /**
     * Starts the hint: the thumb nudges right and back until the view is detached.
     */
    public void setAnimationImage() {
        // Cancelling the earlier hint first keeps two endless animators from both writing
        // mHintOffset.
        if (mHintAnimator != null) {
            mHintAnimator.cancel();
        }
        mHintAnimator = ValueAnimator.ofFloat(0f, 1f);
        mHintAnimator.setDuration(700);
        mHintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mHintAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mHintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Goes from 0 to 0.6 × radius and back, 700 ms each way; with a 56 px radius the
                // thumb nudges up to 33.6 px right.
                mHintOffset = (float) animation.getAnimatedValue() * getThumbRadius() * 0.6f;
                invalidate();
            }
        });
        mHintAnimator.start();
    }

    private float getThumbRadius() {
        // Half the padded height, so the thumb spans the track's height; a height of 112 px with
        // no padding gives 56.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * How far the thumb can travel.
     */
    private float getMaxOffset() {
        // Padded width less one thumb diameter, never negative: width 480 and radius 56 give 480 −
        // 112 = 368 px of travel.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getThumbRadius());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 240 × 56 dp unless the parent's spec fixes or caps the size; at density 2 that
        // is 480 × 112 px.
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHintAnimator != null) {
            mHintAnimator.cancel();
        }
        if (mSpringAnimator != null) {
            mSpringAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getThumbRadius();
        mTrackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mTrackRect, radius, radius, mTrackPaint);
        // Capping at the maximum keeps the hint from pushing the thumb past the end of the track.
        float offset = mDragging ? mThumbOffset : Math.min(mThumbOffset + mHintOffset, getMaxOffset());
        canvas.drawCircle(getPaddingLeft() + radius + offset, getPaddingTop() + radius, radius * 0.85f, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on (or just beside) the thumb starts a slide.
                if (event.getX() > getPaddingLeft() + mThumbOffset + 3 * getThumbRadius()) {
                    // With offset 0 and radius 56 the limit is x = 168, two radii past the thumb's
                    // centre, and there is no left-hand limit.
                    return false;
                }
                // A spring that is still running would overwrite the offset that the finger now
                // controls.
                if (mSpringAnimator != null) {
                    mSpringAnimator.cancel();
                }
                mDragging = true;
                mTouchStartX = event.getX() - mThumbOffset;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture halfway through a
                    // slide.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                mThumbOffset = Math.max(0, Math.min(event.getX() - mTouchStartX, getMaxOffset()));
                invalidate();
                // The check for a positive maximum stops a view with no room to travel from
                // unlocking on its first move.
                if (getMaxOffset() > 0 && mThumbOffset >= getMaxOffset()) {
                    // Ending the drag here makes later moves of the same gesture return false and
                    // makes ACTION_UP skip the spring-back.
                    mDragging = false;
                    mThumbOffset = 0;
                    invalidate();
                    if (mOnUnlockListener != null) {
                        mOnUnlockListener.onUnlock();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    springBack();
                }
                return true;
            default:
                return mDragging;
        }
    }

    /**
     * Animates the thumb back to the left end.
     */
    private void springBack() {
        // Starts from wherever the finger left the thumb, so a release at 200 px eases back to 0
        // over 250 ms and slows near the end.
        mSpringAnimator = ValueAnimator.ofFloat(mThumbOffset, 0f);
        mSpringAnimator.setDuration(250);
        mSpringAnimator.setInterpolator(new DecelerateInterpolator());
        mSpringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSpringAnimator.start();
    }
}
