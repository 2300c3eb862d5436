/*
 * Integer reasons for stopping tracking; STOPPED is an alias of USER_STOP, so both are 1 and
 * compare equal.
 */
package pl.com.evviria.carassistant.engine.model;

/**
 * Reasons for a stop of trip tracking, kept by TripRecordFragment as its stopReason. A stop by
 * the user is the plain "stopped" case.
 */
public final class TrackingState {
    public static final int USER_STOP = 1;
    public static final int STOPPED = USER_STOP;
    public static final int ERROR = 2;
    public static final int STOPPED_BY_ERROR = 3;
    public static final int STOPPED_BY_GC = 4;
}
