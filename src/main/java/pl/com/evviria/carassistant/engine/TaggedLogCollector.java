package pl.com.evviria.carassistant.engine;

import android.database.Cursor;

import java.util.List;

import pl.com.evviria.carassistant.engine.a.CursorIterator;
import pl.com.evviria.carassistant.engine.model.Tag;

/**
 * Adds every row it receives to the given list, which the caller creates and owns.
 */
final class TaggedLogCollector extends CursorIterator {
	final TripLogReader reader;
	final List results;

	TaggedLogCollector(TripLogReader reader, Cursor cursor, List results) {
		super(cursor);
		this.reader = reader;
		this.results = results;
	}
	
	@Override
	public void handleRow(Tag obj) {
		// Each row object must be a Tag. Anything else throws ClassCastException.
		Tag data = (Tag) obj;
		results.add(data);
	}
}
