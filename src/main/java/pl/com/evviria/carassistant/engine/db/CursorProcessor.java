/*
 * Walks a cursor row by row, either forward or backward from the last row. Each row becomes an
 * object through the subclass's readRow and is passed to handleRow. The walk ends at the cursor's
 * end or after stop is called, and the cursor is closed however it ends.
 */
package pl.com.evviria.carassistant.engine.db;

import android.database.Cursor;
import android.util.Log;

import pl.com.evviria.carassistant.util.Logger;

public abstract class CursorProcessor<T> {
    private Cursor cursor;
    private boolean reverseOrder;
    private boolean stopped;

    public CursorProcessor(final Cursor cursor, final boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        this.cursor = cursor;
    }

    public final void processRows() {
        try {
            // moveToLast positions a reversed walk and returns false on an empty cursor, which
            // skips the loop.
            boolean firstTimeReversed = reverseOrder && cursor.moveToLast();
            while (!stopped && (firstTimeReversed || (reverseOrder && cursor.moveToPrevious()) || (!reverseOrder && cursor.moveToNext()))) {
                firstTimeReversed = false;
                try {
                    Logger.logCursor(cursor);
                    T row = readRow(cursor);
                    handleRow(row);
                } catch (Exception e) {
                    // A failing row is only logged, and the walk moves on to the next one.
                    Log.e("DRIVE_ASSISTANT", "Error occurred during object processing: " + e.toString());
                }
            }
        } finally {
            cursor.close();
        }
    }

    protected final boolean isAtLastRow() {
        return cursor.isLast();
    }

    protected final void stop() {
        stopped = true;
    }

    public abstract T readRow(final Cursor cursor);

    public abstract void handleRow(T row);

}
