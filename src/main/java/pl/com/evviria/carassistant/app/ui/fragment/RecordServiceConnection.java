package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps the record fragment's service messenger set while bound; after a disconnect it is null, so
 * users must check it.
 */
final class RecordServiceConnection implements ServiceConnection {

    /**
     * Reference to the parent fragment.
     */
    final TripRecordFragment fragment;

    /**
     * Constructs service connection that is aware of the trip record fragment.
     *
     * @param fragment  fragment for which the connection was created.
     */
    RecordServiceConnection(final TripRecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        fragment.serviceMessenger = new Messenger(service);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        fragment.serviceMessenger = null;
    }
}
