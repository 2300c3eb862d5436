/*
 * Runs a text search through TripEventRegistry. performFiltering stores the typed text in the
 * registry and returns the registry's search cursor, and publishResults swaps that cursor into the
 * fragment's list adapter.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.database.Cursor;
import android.widget.Filter;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.util.ui.SectionedCursorAdapter;

final class TripListFilter extends Filter {

    /**
     * Parent of the filter.
     */
    final TripListAdapter adapter;

    /**
     * Creates new filter for given list adapter.
     *
     * @param adapter   parent adapter.
     */
    TripListFilter(final TripListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(final CharSequence value) {

        final TripEventRegistry registry = TripEventRegistry.getInstance(adapter.listFragment);
        final FilterResults results = new FilterResults();
        // The constraint is cast to String; a null constraint passes through as null.
        registry.setSearchText((String) value);
        results.values = registry.getSearchCursor();
        return results;
    }

    /**
     * The cursor goes into whatever adapter the fragment currently holds, which is found through
     * the fragment and not through this filter's own adapter field.
     */
    @Override
    protected final void publishResults(final CharSequence value, final FilterResults results) {
        ((SectionedCursorAdapter)adapter.listFragment.getListAdapter()).swapCursor((Cursor) results.values);
    }
}
