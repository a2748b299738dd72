/*
 * Stand-in for com.rd.PageIndicatorView (PageIndicatorView library): that library is on no package
 * registry this build can use. A row of dots that follows a ViewPager's page.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * count dots of radius dp, padding dp apart; the dot of the selected page has selectedColor. With
 * interactive animation the colour moves between dots while the pager is dragged.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 3;
    private int radiusDp = 6;
    private int paddingDp = 8;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x33FFFFFF;
    private AnimationType animationType = AnimationType.NONE;
    private boolean interactiveAnimation;
    private int selection;
    private int scrollPosition;
    private float scrollOffset;
    private ViewPager viewPager;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) {
            selection = Math.max(0, this.count - 1);
        }
        requestLayout();
        invalidate();
    }

    /** In dp. */
    public int getRadius() {
        return radiusDp;
    }

    public void setRadius(int radiusDp) {
        this.radiusDp = Math.max(0, radiusDp);
        requestLayout();
        invalidate();
    }

    /** Space between dots, in dp. */
    public int getPadding() {
        return paddingDp;
    }

    public void setPadding(int paddingDp) {
        this.paddingDp = Math.max(0, paddingDp);
        requestLayout();
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
        invalidate();
    }

    public void setInteractiveAnimation(boolean interactive) {
        interactiveAnimation = interactive;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        scrollPosition = selection;
        scrollOffset = 0f;
        invalidate();
    }

    /** Follows pager's page; the count becomes its adapter's count when it has one. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(this);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            setCount(adapter.getCount());
        }
        setSelection(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (interactiveAnimation) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        // Without interactive animation, the selected dot changes at once. The real library
        // animates this change over its animation duration, and this stub has no timed animation.
        if (!interactiveAnimation) {
            scrollPosition = selection;
            scrollOffset = 0f;
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollPosition = selection;
            scrollOffset = 0f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int radius = px(radiusDp);
        int stroke = px(1);
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * px(paddingDp) + 2 * stroke;
        width += getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + 2 * stroke + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = px(radiusDp);
        float stroke = px(1);
        float step = 2 * radius + px(paddingDp);
        float cy = getPaddingTop() + stroke + radius;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + stroke + radius + i * step;
            float share = selectedShare(i);
            // Only FILL changes the shape here: a dot holding less than half the selection is
            // drawn as a ring. Every other AnimationType, such as WORM, SLIDE or SCALE, which the
            // real library draws with its own shapes and motion, is only a colour blend in this
            // stub.
            boolean hollow = animationType == AnimationType.FILL && share < 0.5f;
            paint.setStyle(hollow ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(stroke * 2);
            paint.setColor(blend(unselectedColor, selectedColor, share));
            canvas.drawCircle(cx, cy, hollow ? radius - stroke : radius, paint);
        }
    }

    /** 1 for the selected dot, shared between two dots while dragging. */
    private float selectedShare(int index) {
        if (scrollOffset == 0f) {
            return index == scrollPosition ? 1f : 0f;
        }
        if (index == scrollPosition) return 1f - scrollOffset;
        if (index == scrollPosition + 1) return scrollOffset;
        return 0f;
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private int px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
