/*
 * Supplies a fixed list of fragments to a view pager. The constructor calls createFragments once,
 * before any subclass field initialisers run, so implementations cannot rely on those fields.
 * getItem gives each fragment the hosting activity's intent extras as arguments. getPageTitle
 * looks up the title of fragments that implement TitleResProvider and returns an empty title for
 * others.
 */
package pl.com.evviria.carassistant.util.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public abstract class FragmentTabsAdapter extends FragmentStatePagerAdapter {
	
	protected FragmentActivity context;
	private List<Fragment> fragments;
	
	public abstract List<Fragment> createFragments();
	
	public FragmentTabsAdapter (FragmentActivity context) {
		super(context.getSupportFragmentManager());
		
		this.context = context;		
		this.fragments = createFragments();
	}
	
	@Override
	public Fragment getItem(int position) {
		Bundle args = context.getIntent().getExtras();
		Fragment fragment = fragments.get(position);
		fragment.setArguments(args);		
		
		return fragment; 		
	}

	@Override
	public int getCount() { return fragments.size();	}

	
	@Override
	public CharSequence getPageTitle(int position) {
		Fragment fragment = fragments.get(position);		
		return fragment instanceof TitleResProvider ? context.getString(((TitleResProvider) fragment).getTitleResId()) : "";
	}	
}
