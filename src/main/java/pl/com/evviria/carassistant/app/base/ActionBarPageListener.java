/*
 * Keeps the action bar's selected tab in step with the pager: each swipe to a page selects the tab
 * at the same index, so tab order must match page order.
 */
package pl.com.evviria.carassistant.app.base;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

final class ActionBarPageListener extends ViewPager.SimpleOnPageChangeListener {

    final BaseViewPagerActivity activity;
    final ActionBar actionBar;

    ActionBarPageListener(BaseViewPagerActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public final void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }

}
