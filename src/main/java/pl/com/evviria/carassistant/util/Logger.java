/*
 * Routes log output by AppFlags.debuggable. Errors always reach logcat and, in non-debuggable
 * builds, Mint as well. Verbose messages and cursor dumps appear only in debuggable builds.
 */
package pl.com.evviria.carassistant.util;

import android.database.Cursor;
import android.util.Log;

import com.splunk.mint.Mint;

import pl.com.evviria.carassistant.flags.AppFlags;

public abstract class Logger {
	public static void logError(String tag, String message, Exception e){
		Log.e(tag, message, e);
		if(!AppFlags.debuggable) {
			Mint.logExceptionMessage(tag, message, e);
		}
	}
	public static void logVerbose(String tag, String message) {
		if(AppFlags.debuggable) {
            Log.v(tag, message);
        }
	}
	
	public static void logCursor(Cursor cursor) {
		if(AppFlags.debuggable) {
            StringBuilder sb = new StringBuilder();
            // Dumps only the cursor's current row, so the cursor must be positioned on a row.
            // Columns are joined with "; ", giving output such as "Row: 3, Values: a; b".
            int columnsCount = cursor.getColumnCount();
            for(int i=0;i<columnsCount;i++) {
                sb.append(cursor.getString(i));
                if(i<columnsCount-1) {
                    sb.append("; ");
                }
            }
            Log.v("DRIVE_ASSISTANT", String.format("Row: %d, Values: %s", cursor.getPosition(), sb.toString()));
        }
	}
}
