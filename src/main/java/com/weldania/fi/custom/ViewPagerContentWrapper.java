package com.weldania.fi.custom;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Attach as a global layout listener on the pager. It only ever grows the pager to fit taller page
 * content and never shrinks it.
 */
public class ViewPagerContentWrapper implements ViewTreeObserver.OnGlobalLayoutListener {
    private ViewPager mViewPager;

    public ViewPagerContentWrapper(ViewPager v) {
        mViewPager = v;
    }

    @Override
    public void onGlobalLayout() {
        int position = mViewPager.getCurrentItem();
        // The current page is checked, and the next one as well; a page the pager does not hold
        // is skipped.
        check(position);
        check(position + 1);
    }

    // Grows the pager when the page's content is taller than the pager itself. Pages lie side by
    // side, one pager width plus the page margin apart, so a page is found by its left edge: the
    // child order follows no item order.
    private void check(int position) {
        ViewGroup vg = null;
        int left = mViewPager.getPaddingLeft() + position * (mViewPager.getWidth() + mViewPager.getPageMargin());
        for (int i = 0; i < mViewPager.getChildCount(); i++)
            if (mViewPager.getChildAt(i).getLeft() == left)
                vg = (ViewGroup) mViewPager.getChildAt(i);
        View view = vg == null ? null : vg.getChildAt(0);
        if (view == null)
            return;

        int height = view.getHeight();
        if (height > mViewPager.getHeight())
            resize(height);
    }

    private void resize(int height) {
        // This replaces the pager's layout params with LinearLayout ones, so the pager's parent
        // has to be a LinearLayout.
        mViewPager.setLayoutParams (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
