/*
 * Draws one circle per adapter page and fills the one at mCurrentPage. setViewPager links it to a
 * pager: page selection moves the filled dot, and adapter changes trigger a new measure and
 * redraw. The page count is read from the pager on every measure and draw, so no stored copy can
 * go stale.
 */
package com.obralix.weather.weather;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager: one ring per page, the current page filled. It follows page
 * changes and adapter changes of the pager it is given.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private int mCurrentPage;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    /**
     * An adapter change can change the page count and with it the view's width, so a layout pass
     * is requested as well as a redraw.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The default radius is 3 dp, for example 9 px at density 3. The ring stroke is 1 dp.
        mRadius = 3 * density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(0xFFFFFFFF);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    /**
     * The pager must already have its adapter. Calling again with the same pager is harmless.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager and adapter first, so a repeated call leaves no
        // duplicate listener or observer.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page, because onPageSelected reports only later changes.
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Set here as well, so the dot moves even when no pager is attached.
        mCurrentPage = item;
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 4 pages with radius 9 px, stroke 3 px and no padding give 72 + 27 + 6 + 1 =
        // 106 px wide and 18 + 6 + 1 = 25 px high. The stroke terms leave room for the rings'
        // outlines.
        int count = getCount();
        // Dots are 2 radii wide with one radius between them.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + mPaintStroke.getStrokeWidth() * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius
                + mPaintStroke.getStrokeWidth() * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Draws nothing when there are no pages, no pager or no adapter.
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        // Centers the row within the padded width. For example, 4 dots of radius 9 in a 200 px
        // view give rowWidth 99 and left 50.5, so centers fall at 59.5, 86.5, 113.5 and 140.5.
        float rowWidth = count * 2 * mRadius + (count - 1) * mRadius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * step;
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
