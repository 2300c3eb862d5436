package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Runnable that tells the record fragment its resume delay has elapsed.
 */
final class RecordResumeRunnable implements Runnable {

    /**
     * Reference to the parent fragment.
     */
    private final TripRecordFragment fragment;

    /**
     * Constructs {@link #run()} callback for given record fragment.
     *
     * @param fragment  fragment that will be called back.
     */
    private RecordResumeRunnable(final TripRecordFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Creates runnable for the fragment.
     *
     * @param fragment  parent fragment.
     * @return          constructed runnable.
     */
    public static Runnable create(final TripRecordFragment fragment){
        return new RecordResumeRunnable(fragment);
    }

    @Override
    public final void run() {
        fragment.autostartTracking();
    }
}
