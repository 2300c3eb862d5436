/*
 * Integer codes for the trip video player's states; a pause by the user has its own code, apart
 * from other pauses.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * States of the trip video player in TripVideoFragment.
 */
final class PlayerState {
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_PAUSED_BY_USER = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;
}
