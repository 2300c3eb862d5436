/*
 * Carries a context and a message so that AppUtils.showToast can post a long toast to the UI
 * thread through Activity.runOnUiThread.
 */
package pl.com.evviria.carassistant.util;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Context context;
    final String message;

    ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
    }
}
