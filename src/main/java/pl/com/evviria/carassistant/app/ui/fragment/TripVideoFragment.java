/*
 * Plays a trip's recorded video, split into parts, in step with its logged tags, and shows speed
 * and acceleration over it. TripVideoLoadTask fills logReader, videoParts and videoStartTime, and
 * surfaceCreated then starts the part keyed by currentIndex. Every position is in milliseconds
 * from videoStartTime: the player's position within a part plus timeOffset, the start of that
 * part. Seek bar moves go through seekTo, which may switch parts. onPrepared starts playback,
 * applies any stored seek and sends a PlaybackProgressHandler tick, and onCompletion chains to the
 * next part.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TagValuationFilter;
import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.UnitThresholds;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.ui.HUDBlockLayout;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

public class TripVideoFragment extends AbstractTripDetailFragment implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, TitleResProvider {

	SeekBar seekBar;

	TextView currentTimeText;

	MediaPlayer mediaPlayer;

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	private ImageButton playToggleButton;

	/**
	 * Epoch milliseconds that every playback position is measured from; set by TripVideoLoadTask.
	 */
	long videoStartTime;

	/**
	 * Key in videoParts of the part loaded in the player.
	 */
	private int currentIndex;

	/**
	 * Milliseconds from videoStartTime to the start of the current part; this is added to the
	 * player position to get the overall position.
	 */
	private long timeOffset;

	private UnitThresholds speedColors;

	private TagValuationFilter accelerationChecker;

	/**
	 * Position within the part to seek to once the player is prepared; zero means no seek is
	 * pending. Starting at one means seekTo stores any seek made before the first prepare instead
	 * of sending it to the player.
	 */
	private int pendingSeek = 1;

	Trip trip;

	TripLogReader logReader;

	/**
	 * Holds one of the PlayerState constants; PlaybackProgressHandler and the play button both
	 * read it.
	 */
	int playerState;

	/**
	 * True while the user drags the seek bar; the progress tick skips its updates then.
	 */
	boolean seeking;

	SparseArray<VideoPart> videoParts;

	private LinearLayout noVideoBlock;

	private HUDBlockLayout speedBlock;

	private LinearLayout accXBlock;

	private LinearLayout accYBlock;

	private LinearLayout accZBlock;

	private TextView speedText;

	private TextView accXText;

	private ImageView accXDirection;

	private TextView accYText;

	private ImageView accYDirection;

	private TextView accZText;

	private ImageView accZDirection;

	ViewSwitcher videoSwitcher;

	/**
	 * When true, every update shows the acceleration blocks regardless of thresholds.
	 */
	private boolean alwaysShowBlocks = false;

	/**
	 * System time when the X block last had a reason to show, used for its 2500 ms hold; the Y and
	 * Z fields below work the same way.
	 */
	private long accXShownAt;

	private long accYShownAt;

	private long accZShownAt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trip_view_video, container, false);

		trip = getTrip();

		surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceViewVideoPlayback);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		seekBar = (SeekBar) rootView.findViewById(R.id.seekBarTripPlayer);
		seekBar.setOnSeekBarChangeListener(this);

		playToggleButton = (ImageButton) rootView.findViewById(R.id.imageButtonTripPlayToogle);
		playToggleButton.setOnClickListener(this);

		accXBlock = (LinearLayout) rootView.findViewById(R.id.linearLayoutBlockAccX);
		// Every HUD block starts hidden until a tag shows it.
		accXBlock.setVisibility(View.GONE);
		accXText = (TextView) rootView.findViewById(R.id.textViewAccX);
		accXDirection = (ImageView) rootView.findViewById(R.id.imageViewAccXDirection);

		accYBlock = (LinearLayout) rootView.findViewById(R.id.linearLayoutBlockAccY);
		accYText = (TextView) rootView.findViewById(R.id.textViewAccY);
		accYBlock.setVisibility(View.GONE);
		accYDirection = (ImageView) rootView.findViewById(R.id.imageViewAccYDirection);

		accZBlock = (LinearLayout) rootView.findViewById(R.id.linearLayoutBlockAccZ);
		accZBlock.setVisibility(View.GONE);
		accZText = (TextView) rootView.findViewById(R.id.textViewAccZ);
		accZDirection = (ImageView) rootView.findViewById(R.id.imageViewAccZDirection);

		currentTimeText = (TextView) rootView.findViewById(R.id.textViewTripPlayerCurrentTime);

		speedBlock = (HUDBlockLayout) rootView.findViewById(R.id.linearLayoutHUDCurrentSpeed);
		speedBlock.setVisibility(View.GONE);
		speedText = (TextView) rootView.findViewById(R.id.textViewCurrentSpeed);

		videoSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherVideo);
		noVideoBlock = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoVideo);

		playerState = PlayerState.STATE_IDLE;

		speedColors = UnitThresholds.create(getActivity());
		accelerationChecker = new TagValuationFilter();

		// Loading runs asynchronously; videoParts and logReader stay null until TripVideoLoadTask
		// succeeds.
		new TripVideoLoadTask(this, getActivity(), trip).execute();

		return rootView;
	}

	/**
	 * Seeks to position ms after videoStartTime. It reads the tag logReader returns for that time
	 * and uses the tag's video number as the part key. With no tag, nothing changes; if no part
	 * has that key, the player is released and the no-video block shown. Example: position 75000,
	 * with the tag in a part starting 60000 ms in, gives timeOffset 60000 and pendingSeek 15000.
	 */
	private void seekTo(final int position) {
		VideoPart currentPart = videoParts.get(currentIndex);
		long curTime = videoStartTime + position;
		int offsetFromStart = (int) (curTime - videoStartTime);
		Tag nearestLog = logReader.readAt(curTime);
		if (nearestLog != null) {
			updateTagDisplay(nearestLog);
			VideoPart nearestPart = videoParts.get(nearestLog.getVideoNumber());
			if (nearestPart != null) {
				noVideoBlock.setVisibility(View.INVISIBLE);
				if (nearestPart != currentPart) {
					currentIndex = nearestLog.getVideoNumber();
					timeOffset = nearestPart.getTimestamp() - videoStartTime;
					pendingSeek = offsetFromStart - (int) timeOffset;
					// The new player applies pendingSeek in onPrepared.
					startPlayback(getCurrentVideoPath());
				} else {
					int offset = offsetFromStart - (int) timeOffset;
					// With no stored seek, the player is asked to seek at once; otherwise the new
					// target replaces the stored one until onPrepared applies it.
					if (pendingSeek == 0) {
						if (mediaPlayer != null) {
							mediaPlayer.seekTo(offset);
						}
					} else {
						pendingSeek = offset;
					}
				}
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				noVideoBlock.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Path of the current part's file in the trip's video directory. It is null when no part has
	 * that key, and startPlayback turns null into the no-video block.
	 */
	private String getCurrentVideoPath() {
		VideoPart videoPart = videoParts.get(currentIndex);
		return videoPart != null ? new File(VideoStorage.getInstance().getTripDir(trip), videoPart.getFileName())
				.getAbsolutePath() : null;
	}

	/**
	 * Moves to the part under the next key while that key is below the part count; startPlayback
	 * keeps a playing state playing. After the last part it marks playback completed and rewinds
	 * through seekTo(0).
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (currentIndex + 1 < videoParts.size()) {
			currentIndex++;
			timeOffset = videoParts.get(currentIndex).getTimestamp() - videoStartTime;
			startPlayback(getCurrentVideoPath());
		} else {
			playerState = PlayerState.STATE_PLAYBACK_COMPLETED;
			seekTo(0);
			updatePlayButton();
		}
	}

	private void startPlayback(String videoPath) {
		if (videoPath != null) {
			// A running playback stays playing, so part switches continue without a tap; otherwise
			// the player waits in the preparing state.
			playerState = playerState == PlayerState.STATE_PLAYING ? PlayerState.STATE_PLAYING
					: PlayerState.STATE_PREPARING;
			// Without a surface nothing is opened; surfaceCreated calls this method again later.
			if (surfaceHolder != null) {
				if (mediaPlayer != null) {
					// An existing player is reset and reused for the next file.
					mediaPlayer.reset();
				} else {
					mediaPlayer = new MediaPlayer();
				}
				try {
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setDataSource(videoPath);
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setScreenOnWhilePlaying(true);
					mediaPlayer.prepareAsync(); // prepare async to not block main thread
				} catch (IOException e) {
					// Unable to create media player
					Log.w("DRIVE_ASSISTANT", "Unable to open content: " + videoPath, e);
					noVideoBlock.setVisibility(View.VISIBLE);
				} catch (IllegalArgumentException iae) {
					Log.w("DRIVE_ASSISTANT", "Unable to open content: " + videoPath, iae);
					noVideoBlock.setVisibility(View.VISIBLE);
				}
			}
		} else {
			noVideoBlock.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Overall position in ms from videoStartTime; for example, a player at 15000 in a part
	 * starting 60000 ms in gives 75000.
	 */
	final int getCurrentPosition() {
		// A pending seek, or else the player position, shifted by the part's offset.
		return (pendingSeek != 0 ? pendingSeek : (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0))
				+ (int) timeOffset;
	}

	public final long getCurrentTimeMillis() {
		return videoStartTime + getCurrentPosition();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	/**
	 * Called once prepareAsync finishes. It starts the player only if play was requested and
	 * otherwise parks it as paused. It then applies and clears any stored seek and sends one
	 * progress tick.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		updateVideoLayout();

		if (playerState == PlayerState.STATE_PLAYING) {
			mediaPlayer.start();
			noVideoBlock.setVisibility(View.INVISIBLE);
		} else {
			playerState = PlayerState.STATE_PAUSED;
		}

		if (pendingSeek != 0) {
			mediaPlayer.seekTo(pendingSeek);
			pendingSeek = 0;
		}

		progressHandler.sendEmptyMessage(1);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		startPlayback(getCurrentVideoPath());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Applies a stored seek if playback is already running.
		if (playerState == PlayerState.STATE_PLAYING && pendingSeek != 0) {
			mediaPlayer.seekTo(pendingSeek);
			pendingSeek = 0;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("DRIVE_ASSISTANT", "surfaceDestroyed in TripVideoFragment");
		// Ticks stop and the player is released, since the surface is gone. The state returns to
		// idle, so a later surfaceCreated prepares a player afresh.
		progressHandler.removeMessages(1);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playerState = PlayerState.STATE_IDLE;
	}

	private final Handler progressHandler = new PlaybackProgressHandler(this);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (Log.isLoggable("DRIVE_ASSISTANT", Log.VERBOSE)) {
			Log.v("DRIVE_ASSISTANT", "onProgressChanged: " + progress);
		}
		// Only user drags seek; the tick's own setProgress calls also land here, with fromUser
		// false.
		if (fromUser) {
			Date cTime = new Date(trip.getStart().getTime() + progress);
			currentTimeText.setText(Formatter.formatDate(cTime));
			seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
		// Stops ticks so they don't move the thumb during the drag; onStopTrackingTouch restarts
		// them.
		progressHandler.removeMessages(1);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		progressHandler.sendEmptyMessage(1);
	}

	/**
	 * Refreshes the HUD from one tag, and shows speed only when the tag has a location. An
	 * acceleration axis shows when it passes its threshold: high for X, medium for Y, low for Z.
	 * It stays up for 2500 ms after the last such reading and hides at the first update after
	 * that. Example: exceeded at 10000, an update at 12600 hides it. Values and icons update even
	 * while a block is hidden.
	 */
	void updateTagDisplay(final Tag nearestLog) {
		if (nearestLog.getLocation() != null) {
			speedBlock.setVisibilityAnimated(View.VISIBLE);
			speedBlock.setBackgroundColorAnimated(speedColors.lookupValue(nearestLog.getLocation().getSpeed()));
			speedText.setText(Formatter.formatSpeed(nearestLog.getLocation().getSpeed()));
		}
		// Expects at least three acceleration values: X, Y and Z.
		float nearestAccX = nearestLog.getAcceleration()[0];
		float nearestAccY = nearestLog.getAcceleration()[1];
		float nearestAccZ = nearestLog.getAcceleration()[2];

		long now = System.currentTimeMillis();

		if (alwaysShowBlocks || TagValuationFilter.exceedsHighThreshold(nearestAccX)) {
			accXShownAt = now;
			accXBlock.setVisibility(View.VISIBLE);
		} else if (now - accXShownAt > 2500) {
			accXBlock.setVisibility(View.GONE);
		}
		accXText.setText(Formatter.formatAcceleration(nearestAccX));
		// Positive X shows the left sign; anything else shows the right.
		accXDirection.setImageResource(nearestAccX > 0 ? R.drawable.road_sign_left : R.drawable.road_sign_right);

		if (alwaysShowBlocks || TagValuationFilter.exceedsMediumThreshold(nearestAccY)) {
			accYShownAt = now;
			accYBlock.setVisibility(View.VISIBLE);
		} else if (now - accYShownAt > 2500) {
			accYBlock.setVisibility(View.GONE);
		}
		accYText.setText(Formatter.formatAcceleration(nearestAccY));
		accYDirection.setImageResource(R.drawable.road_sign_bad);

		if (alwaysShowBlocks || TagValuationFilter.exceedsLowThreshold(nearestAccZ)) {
			accZShownAt = now;
			accZBlock.setVisibility(View.VISIBLE);
		} else if (now - accZShownAt > 2500) {
			accZBlock.setVisibility(View.GONE);
		}
		accZText.setText(Formatter.formatAcceleration(nearestAccZ));
		accZDirection.setImageResource(nearestAccZ > 0 ? R.drawable.arrow_top : R.drawable.arrow_down);
	}

	private void updatePlayButton() {
		if (playToggleButton != null) {
			if (playerState == PlayerState.STATE_PLAYING) {
				playToggleButton.setImageResource(R.drawable.trip_pause);
			} else {
				playToggleButton.setImageResource(R.drawable.trip_play);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageButtonTripPlayToogle) {
			if (playerState == PlayerState.STATE_PLAYING) {
				// Pausing also stops ticks, so the clock freezes.
				playerState = PlayerState.STATE_PAUSED_BY_USER;
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				updatePlayButton();
				progressHandler.removeMessages(1);
			} else if (playerState == PlayerState.STATE_PAUSED_BY_USER || playerState == PlayerState.STATE_PAUSED
					|| playerState == PlayerState.STATE_PLAYBACK_COMPLETED) {
				// Broadcasts a music-service pause command before playback starts.
				Intent command = new Intent("com.android.music.musicservicecommand");
				command.putExtra("command", "pause");
				getActivity().sendBroadcast(command);

				playerState = PlayerState.STATE_PLAYING;
				if (mediaPlayer != null) {
					mediaPlayer.start();
				} else {
					// A player that was released, for example after seekTo reached a stretch with
					// no video, is rebuilt and prepared.
					startPlayback(getCurrentVideoPath());
				}
				updatePlayButton();
				progressHandler.sendEmptyMessage(1);
			} else {
				// For idle or preparing states this only records the intent; onPrepared then starts
				// the player.
				playerState = PlayerState.STATE_PLAYING;
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i("DRIVE_ASSISTANT", "Destroying TripVideoFragment");
		// Only a player that is playing is stopped; the log reader is closed only if loading got
		// far enough to set it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (logReader != null) {
			logReader.close();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateVideoLayout();
	}

	/**
	 * Fits the surface to the screen width while keeping the video's aspect ratio. It returns
	 * early while either video dimension is still zero. Example: 1280x720 video on a 1080 px
	 * screen gives a 607 px height.
	 */
	private void updateVideoLayout() {
		if (videoParts != null && videoParts.size() != 0 && mediaPlayer != null) {
			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();

			if (videoWidth == 0 || videoHeight == 0) {
				return;
			}

			final Display display = getActivity().getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			lp.width = screenWidth;
			lp.height = (int) (((float) videoHeight / (float) videoWidth) * screenWidth);

			surfaceView.setLayoutParams(lp);
		}
	}

	@Override
	public final int getTitleResId() {
		return R.string.title_section_trip_video;
	}
}
