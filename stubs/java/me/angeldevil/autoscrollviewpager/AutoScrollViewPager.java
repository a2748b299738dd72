/*
 * Stand-in for me.angeldevil.autoscrollviewpager.AutoScrollViewPager (AutoScrollViewPager library):
 * that library is on no package registry this build can use. An androidx ViewPager that moves to its
 * next page (after the last: the first) every interval given to startAutoScroll, on the main looper.
 */
package me.angeldevil.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** Auto-advancing ViewPager; setScrollFactor stretches the page change animation. */
public class AutoScrollViewPager extends ViewPager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            mainHandler.postDelayed(this, interval);
        }
    };
    private int interval;
    private double scrollFactor = 1.0;

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /** Moves to the next page every intervalInMillis ms from now on. */
    public void startAutoScroll(int intervalInMillis) {
        interval = intervalInMillis;
        mainHandler.removeCallbacks(advance);
        mainHandler.postDelayed(advance, interval);
    }

    /** Page change animations last factor times as long as a plain ViewPager's. */
    public void setScrollFactor(double factor) {
        scrollFactor = factor;
    }

    private void showNextPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
    }

    /** ViewPager keeps its Scroller in a private field; replace it with one that scales durations. */
    private void installScroller() {
        try {
            Interpolator interpolator = null;
            try {
                Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
                interpolatorField.setAccessible(true);
                interpolator = (Interpolator) interpolatorField.get(null);
            } catch (ReflectiveOperationException ignored) {
                // the default interpolator then
            }
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
                }
            });
        } catch (ReflectiveOperationException | RuntimeException e) {
            // keeps ViewPager's own scroller: the factor then has no effect
        }
    }
}
