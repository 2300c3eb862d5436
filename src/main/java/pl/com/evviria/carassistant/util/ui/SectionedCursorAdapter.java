/*
 * Lists section header rows between the rows of a cursor. swapCursor builds the header map, keyed
 * by list position including headers, from the subclass's buildSections. It also registers a
 * CursorObserver that rebuilds or clears the map when the cursor changes. A non-header position
 * maps back to a cursor row by subtracting the headers at or before it. Headers use view type 0
 * with createSectionView and bindSectionView, and cursor rows use type 1 with newView and
 * bindView.
 */
package pl.com.evviria.carassistant.util.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.SortedMap;

/**
 * Interleaves header rows with cursor rows. sections is keyed by list position and is null while
 * no cursor is swapped in, with getCount returning 0 then.
 */
public abstract class SectionedCursorAdapter extends CursorAdapter {	
	private DataSetObserver observer;
	
	private Activity activity;
	SortedMap<Integer, Object> sections;
	
	
	public SectionedCursorAdapter(Activity activity) {
		super(activity, null, 0);
		this.activity = activity;	
		
		observer = new CursorObserver(this);		
	}
	
	protected final LayoutInflater getInflater() {
		return activity.getLayoutInflater();
	}
	
	protected final boolean isSectionPosition(int position)
	{
		return sections.containsKey(position);
	}
	
	// Subtracts the number of section headers at or before the given list position.
	private int toCursorPosition(int position)
	{
		int sectionCount = 0;
		// Counts every header at or before the position. With headers at 0 and 4, position 5
		// subtracts 2 and reads cursor row 3, and position 1 reads row 0.
		for (Integer sectionPosition : sections.keySet()) {
			if (position >= sectionPosition) {
				sectionCount++;
			}
		}
		
		return position - sectionCount;	    
	}	
	
	@Override
	public Object getItem(int position)
	{		
		return isSectionPosition(position) ? 
				sections.get(position) : 
				super.getItem(toCursorPosition(position));
	}
	
	@Override
	public long getItemId(int position)
	{
		// A header's id is its list position.
		return isSectionPosition(position) ? 
				position : 
				super.getItemId(toCursorPosition(position));
	}
	
	@Override
	public int getCount() {
		return sections == null ? 0 : super.getCount() + sections.size();
	}
	
	@Override
	public int getViewTypeCount() { return 2; }
	
	
	@Override
	public int getItemViewType(int position)
	{
		// Like isSectionPosition, this reads sections without a null check, so it relies on
		// getCount reporting 0 while no cursor is set.
		if (!sections.containsKey(position)) return 1;
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result;
		
		if (isSectionPosition(position)) {
			if (convertView == null) {
				// Reusing convertView depends on the two view types, which make sure a recycled
				// view matches the kind of row.
				convertView = createSectionView();
			}
			
			bindSectionView(convertView, getItem(position));
			result = convertView;
		} else {
			if (!getCursor().moveToPosition(toCursorPosition(position))) {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
		
			View v;
			if (convertView == null) {
				v = newView(activity, getCursor(), parent);
			} else {
				v = convertView;
			}
			// The tag holds the list position, not the cursor row.
			v.setTag(position);
			bindView(v, activity, getCursor());
			result = v;
		}
		
		return result;
	}	
		
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Unregisters from the outgoing cursor before super.swapCursor replaces it, so the old
		// cursor stops driving rebuilds.
		if (getCursor() != null)
		{
			getCursor().unregisterDataSetObserver(observer);
		}
		
		Cursor old = super.swapCursor(cursor);		
		if (cursor != null)
		{
			// The map is built before the observer is registered, so it matches the new cursor
			// from the start.
			sections = buildSections(cursor);
			cursor.registerDataSetObserver(observer);
		}
		else
		{
			sections = null;
		}
		
		return old;
	}
	
	protected abstract SortedMap<Integer, Object> buildSections(Cursor cursor);
	
	protected abstract View createSectionView();
	
	protected abstract void bindSectionView(View view, Object section);
}
