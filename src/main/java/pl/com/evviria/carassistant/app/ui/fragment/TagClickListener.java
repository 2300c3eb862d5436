/*
 * Click listener that forwards every click on the view it is set on to TagFragment.onViewClicked.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.view.View;

final class TagClickListener implements View.OnClickListener {
	private final TagFragment fragment;

	private TagClickListener(final TagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		fragment.onViewClicked();
	}

	public static View.OnClickListener create(final TagFragment fragment) {
		return new TagClickListener(fragment);
	}
}
