/*
 * Appends each Tag that the CursorIterator base hands to handleRow to a list the caller owns.
 * TripLogReader.readAllTagged uses it to collect the rows where tag = 1.
 */
package pl.com.evviria.carassistant.engine;

import android.database.Cursor;

import java.util.List;

import pl.com.evviria.carassistant.engine.db.CursorIterator;
import pl.com.evviria.carassistant.engine.model.Tag;

final class TaggedLogCollector extends CursorIterator {
	final TripLogReader reader;
	final List<Tag> results;

	TaggedLogCollector(TripLogReader reader, Cursor cursor, List<Tag> results) {
		super(cursor);
		this.reader = reader;
		this.results = results;
	}
	
	@Override
	public void handleRow(Tag tag) {
		results.add(tag);
	}
}
