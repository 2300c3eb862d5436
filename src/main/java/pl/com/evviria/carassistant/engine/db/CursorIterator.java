/*
 * Binds CursorProcessor to Tag rows: CursorReader.toTag converts each row, and the constructor
 * always walks the cursor forward, first row to last.
 */
package pl.com.evviria.carassistant.engine.db;

import android.database.Cursor;

import pl.com.evviria.carassistant.engine.model.Tag;

public abstract class CursorIterator extends CursorProcessor<Tag> {

    public CursorIterator(final Cursor cursor) {
        super(cursor, false);
    }

    @Override
    public final Tag readRow(final Cursor cursor) {
        return CursorReader.toTag(cursor);
    }
}
