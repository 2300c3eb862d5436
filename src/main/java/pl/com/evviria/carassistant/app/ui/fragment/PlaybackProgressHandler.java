/*
 * Drives the video screen's progress tick. Each message 1 refreshes the seek bar, clock text and
 * HUD of TripVideoFragment, then schedules the next tick. The loop runs only while the fragment is
 * playing and not being seeked. Once that check fails, or any step throws, no new tick is sent,
 * and the fragment must send message 1 again to restart it.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.util.Formatter;

final class PlaybackProgressHandler extends Handler {
	final TripVideoFragment fragment;

	PlaybackProgressHandler(final TripVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
			case 1:
				if (!fragment.seeking && fragment.playerState == PlayerState.STATE_PLAYING) {
					try {
						if (fragment.mediaPlayer != null && !fragment.seeking) {
							int position = fragment.getCurrentPosition();
							if (fragment.seekBar != null) {
								fragment.seekBar.setProgress(position);
							}
							Date cTime = new Date(fragment.trip.getStart().getTime() + position);
							fragment.currentTimeText.setText(Formatter.formatDate(cTime));
						}
						long curMillis = fragment.getCurrentTimeMillis();
						Tag nearestLog = fragment.logReader.readAt(curMillis);
						if (nearestLog != null) {
							fragment.updateTagDisplay(nearestLog);
						}
						// Aligns the next tick to the next 200 ms step of trip time: at 10034 ms
						// the delay is 200 - 34 = 166 ms.
						sendMessageDelayed(obtainMessage(1), 200 - curMillis % 200);
					} catch (Exception e) {
						Log.w("DRIVE_ASSISTANT", "Fatal error occurred, timer stopped.", e);
					}
				}
				break;
		}
	}
}
