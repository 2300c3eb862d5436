/*
 * Preference settings screen that also supplies its title string resource through
 * TitleResProvider.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

public final class SettingsFragment extends pl.com.evviria.carassistant.app.ui.preference.SettingsFragment
		implements TitleResProvider {
	@Override
	public final int getTitleResId() {
		return R.string.title_section_settings;
	}
}
