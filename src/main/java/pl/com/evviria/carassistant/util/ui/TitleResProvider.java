package pl.com.evviria.carassistant.util.ui;

/**
 * scheduleBind returns a string resource id, which FragmentTabsAdapter uses as the pager tab
 * title.
 */
public interface TitleResProvider {
	int scheduleBind();	
}
