/*
 * Runs the trip service's message loop. Each Message.what code starts, pauses or restarts video
 * recording, processes one sensor sample, or drives a two-step shutdown. Samples (code 4) go to
 * the log writer, the three trip aggregates and the service's SampleListeners, and the latest one
 * is kept on the service. Shutdown runs as code 6, which queues code 7 and computes the trip
 * summary, and then as code 7, which quits the looper, releases resources, flushes the writer and
 * saves the trip as finished. Errors during codes 6 and 7 fall back to forceReleaseAll.
 */
package pl.com.evviria.carassistant.engine;

import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.TripDataBuffer;
import pl.com.evviria.carassistant.engine.model.TripMetrics;
import pl.com.evviria.carassistant.engine.model.TripStatistics;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.flags.AppFlags;
import pl.com.evviria.carassistant.util.CameraUtils;
import pl.com.evviria.carassistant.util.Logger;

final class TripLoggerHandler extends Handler {
	final TripLoggerService service;
	final TripLogWriter writer;
	final TripStatistics accelerometerFilter;
	final TripMetrics locationFilter;
	final TripDataBuffer speedFilter;

	TripLoggerHandler(TripLoggerService service, TripLogWriter writer,
			TripStatistics accelerometerFilter, TripMetrics locationFilter,
			TripDataBuffer speedFilter) {
		this.service = service;
		this.writer = writer;
		this.accelerometerFilter = accelerometerFilter;
		this.locationFilter = locationFilter;
		this.speedFilter = speedFilter;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.logVerbose("DRIVE_ASSISTANT_SERVICE", "Handler msg. received: " + msg.what);
		try {

			// start or restart recording
			if (msg.what == 0
					|| msg.what == 1) {

				// Code 1 reconfigures the camera for the current display rotation and surface size
				// before recording starts again.
				if (msg.what == 1) {
					service.camera.stopPreview();
					CameraUtils.prepareCamera(
							service.camera,
							CameraUtils.getDisplayRotation(
									service.displayRotation, service.cameraId),
							service.activeSurface.getWidth(),
							service.activeSurface.getHeight());
				}
				service.startVideoRecording();

			} else if (msg.what == 2) {
				// pause recording
				service.releaseMediaRecorder();
				if (!service.stopRequested && service.currentSegment != null) {
					service.currentSegment.setStartTime(System.currentTimeMillis());
				}

			} else if (msg.what == 3) {
				// restart recording with a new segment
				service.releaseMediaRecorder();
				if (!service.stopRequested && service.currentSegment != null) {
					service.currentSegment.setStartTime(System.currentTimeMillis());
				}

				// Code 3 also releases the camera, and starts recording again only when no stop
				// was requested.
				service.releaseCamera();
				if (!service.stopRequested) {
					service.startVideoRecording();
				}

			} else if (msg.what == 4) {
				// process a sensor sample
				Tag tag = (Tag) msg.obj;

				// The first fix with an accuracy of 20 m or better becomes the trip start
				// location, and later fixes never replace it.
				if (service.trip.getStartLocation() == null
						&& tag.getLocation() != null
						&& tag.getLocation().getAccuracy() <= 20.0f) {
					service.trip.setStartLocation(tag.getLocation());
				}

				// Code 10 only sets stopping. The next sample is then marked as a tag, the trip is
				// flagged as having tags, result code 4 is sent and the flag is cleared, so each
				// code 10 tags one sample.
				if (service.stopping) {
					service.trip.setHasTags(true);
					tag.setTag(true);
					service.stopping = false;
					service.resultReceiver.send(4,
							null);
				}

				// process incoming data by various components
				writer.queue(tag);
				accelerometerFilter.addSample(tag.getAcceleration());
				locationFilter.addLocation(tag.getLocation());
				speedFilter.addSample(tag.getLocation() != null ? tag
						.getLocation().getSpeed() : 0.0f);

				// run any external listeners and collectors
				for (SampleListener sl : service.eventHandlers) {
					sl.onSample(service, tag);
				}

				// buffer for retrieval for offscreen components
				service.sensorReadingBuffer = tag;

				// stability: increase min write interval if writer cannot keep
				// up
				long delay = System.currentTimeMillis() - tag.getTime();
				// Latency is now minus the sample time. Above 500 ms the interval grows by 25 ms;
				// otherwise it shrinks by 25 ms while above 250, so 300 becomes 275 and 250 stays
				// 250.
				if (delay > 500L) {
					service.minWriteInterval += 25L;
				} else if (service.minWriteInterval > 250L) {
					service.minWriteInterval -= 25L; // decrease if there is no
														// lag
				}

				if (AppFlags.debuggable) {
					Logger.logVerbose("DRIVE_ASSISTANT_SERVICE", "Processed sensor data: " + tag
							+ ", latency: " + delay);
				}

			} else if (msg.what == 5) {
				service.resultReceiver.send(2,
						null);

			} else if (msg.what == 6) {
				Log.i("DRIVE_ASSISTANT_SERVICE", "Service stop requested.");
				// Code 7 is appended to the queue, so it runs only after this message finishes and
				// after any messages already waiting.
				service.serviceHandler
						.sendEmptyMessage(7);

				// cancel the scheduled task
				service.gcTask.cancel(false);

				long stopTime;
				// The stop time is the current segment's start time after video stops, otherwise
				// the last sample's time, otherwise now. Trip duration is that time minus the trip
				// start.
				if (service.videoEnabled) {
					TripLoggerService.stopVideoRecording(service);
					stopTime = service.currentSegment.getStartTime();
				} else {
					stopTime = service.sensorReadingBuffer != null ? service.sensorReadingBuffer.getTime()
							: System.currentTimeMillis();
				}
				
				// Setting the end location and resolving addresses both need a last sample that
				// has a fix.
				if (service.sensorReadingBuffer != null && service.sensorReadingBuffer.getLocation() != null) {
					service.trip.setTargetLocation(service.sensorReadingBuffer.getLocation());

					Log.d("DRIVE_ASSISTANT_SERVICE", "Fetching trip location from Google services.");
					Geocoder geocoder = new Geocoder(service, Locale.getDefault());
					TripEventRegistry.resolveAddresses(geocoder, service.trip);
				}

				service.trip.setDuration(stopTime - service.trip.getStart().getTime());
				service.trip.setDistance(this.locationFilter.getTotalDistance());
				service.trip.setMaxSpeed(this.speedFilter.getMaxSpeed());
				service.trip.setQuality(this.accelerometerFilter.classify());

			} else if (msg.what == 7) {
				Log.d("DRIVE_ASSISTANT_SERVICE", "Stopping service main thread and releasing resources.");
				// Quitting the looper ends the loop once this message returns, so the remaining
				// steps still run here.
				Looper.myLooper().quit();
				service.releaseResources();
				writer.flush();

				service.trip.setStatus(TripStatus.FINISHED);
				service.tripSessionManager.saveTrip(service, service.trip);

			} else if (msg.what == 10) {
				service.stopping = true;

			}
			Logger.logVerbose("DRIVE_ASSISTANT_SERVICE", "Handler msg. processed: " + msg.what);

		} catch (Exception e) {
			Logger.logError("DRIVE_ASSISTANT_SERVICE", "Handler msg. processed with error: " + msg.what, e);

			if (msg.what == 6
					|| msg.what == 7) {
				service.forceReleaseAll();
			}
		}
	}
}
