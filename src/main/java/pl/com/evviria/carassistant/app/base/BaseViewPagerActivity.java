/*
 * Tabbed pager activity base: subclasses supply the page fragments, which become pager pages and
 * action bar tabs with matching indices. Swiping selects the tab through ActionBarPageListener,
 * and tapping a tab moves the pager through onTabSelected, so the two stay in step both ways. In
 * debug builds, create, resume and destroy are reported to a tracker.
 */
package pl.com.evviria.carassistant.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.flags.AppFlags;
import pl.com.evviria.carassistant.util.ui.debug.DebugActivityTracker;

import roboguice.RoboGuice;

/**
 * Abstract, so onMenuItemClick from the menu listener interface is left to subclasses.
 */
public abstract class BaseViewPagerActivity extends BaseActivity implements
		ActionBar.TabListener, MenuItem.OnMenuItemClickListener {

	protected ViewPager viewPager;
	protected FragmentStatePagerAdapter pagerAdapter;

	public BaseViewPagerActivity(int layoutResId) {
		super(layoutResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		// Needs an action bar from the theme, because getSupportActionBar returns null without one
		// and this call would then fail.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		pagerAdapter = new FragmentsPagerAdapter(this, this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// The limit equals the page count, so with 3 pages it is 3 and every page fragment stays
		// alive while swiping.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setOnPageChangeListener(new ActionBarPageListener(this,
				actionBar));
		// Tabs are added in adapter order, so tab i always sits at the same position as page i.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
		}

        if(AppFlags.debuggable){
            DebugActivityTracker.getInstance(this).onActivityCreated(this);
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(AppFlags.debuggable){
            DebugActivityTracker.getInstance(this).onActivityDestroyed(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppFlags.debuggable){
            DebugActivityTracker.getInstance(this).onActivityResumed(this);
        }
    }

    @Override
	public void onContentChanged() {
		super.onContentChanged();
		RoboGuice.getInjector(this).injectViewMembers(this);
	}

	/**
	 * Scrolls with animation; the page listener then selects the matching tab.
	 */
	public final void selectPage(int index) {
		viewPager.setCurrentItem(index, true);
	}

	/**
	 * Called by FragmentsPagerAdapter to build the pages; list order sets both page order and tab
	 * order.
	 */
	protected abstract List<Fragment> createFragments();

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
