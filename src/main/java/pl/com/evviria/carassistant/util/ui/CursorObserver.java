/*
 * Keeps the header map of SectionedCursorAdapter in step with its cursor. A change rebuilds the
 * map through buildSections, and invalidation empties it, leaving only cursor rows.
 */
package pl.com.evviria.carassistant.util.ui;

import android.database.DataSetObserver;

final class CursorObserver extends DataSetObserver {
	final SectionedCursorAdapter owner;
	CursorObserver(SectionedCursorAdapter owner)
	{
	  this.owner = owner;
	}

	@Override
	public final void onChanged()
	{
	  this.owner.sections = this.owner.buildSections(this.owner.getCursor());
	}

	@Override
	public final void onInvalidated()
	{
	  this.owner.sections.clear();
	}
}
