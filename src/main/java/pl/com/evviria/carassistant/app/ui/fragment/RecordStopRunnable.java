package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Runnable that tells the record fragment its stop delay has elapsed.
 */
final class RecordStopRunnable implements Runnable {

    /**
     * Reference to the parent fragment.
     */
    private final TripRecordFragment fragment;

    /**
     * Constructs {@link #run()} callback for given record fragment.
     *
     * @param fragment  fragment that will be called back.
     */
    private RecordStopRunnable(final TripRecordFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Creates runnable for given fragment.
     *
     * @param fragment  parent fragment.
     * @return          constructed runnable.
     */
    public static Runnable create(final TripRecordFragment fragment){
        return new RecordStopRunnable(fragment);
    }

    @Override
    public final void run() {
        fragment.showCameraFatalError();
    }
}
