/*
 * Pager adapter whose pages come from BaseViewPagerActivity.createFragments, reached through the
 * inherited context field.
 */
package pl.com.evviria.carassistant.app.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import pl.com.evviria.carassistant.util.ui.FragmentTabsAdapter;

final class FragmentsPagerAdapter extends FragmentTabsAdapter {

    final BaseViewPagerActivity activity;

    /**
     * createFragments casts the inherited context to BaseViewPagerActivity, so construction needs
     * that type; BaseViewPagerActivity passes itself for both parameters.
     */
    FragmentsPagerAdapter(BaseViewPagerActivity activity, FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }

    @Override
    public final List<Fragment> createFragments() {
        // Runs inside the base constructor, before this class sets its own field.
        return ((BaseViewPagerActivity) context).createFragments();
    }

}
