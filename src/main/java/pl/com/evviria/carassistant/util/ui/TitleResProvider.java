package pl.com.evviria.carassistant.util.ui;

/**
 * getTitleResId returns a string resource id, which FragmentTabsAdapter uses as the pager tab
 * title.
 */
public interface TitleResProvider {
	int getTitleResId();	
}
