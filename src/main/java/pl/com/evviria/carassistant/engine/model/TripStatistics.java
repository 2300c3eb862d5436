/*
 * Sums acceleration samples per axis and classifies a trip from the mean of axis 0, which gives
 * the longitudinal level, and of axis 2, which gives the lateral level. The two combine into an
 * overall level.
 */
package pl.com.evviria.carassistant.engine.model;

public final class TripStatistics {
    private double[] axisAccumulator = new double[3];
    private long eventCount;

    public void addSample(final float[] acceleration) {
        eventCount++;
        axisAccumulator[0] += acceleration[0];
        axisAccumulator[1] += acceleration[1];
        axisAccumulator[2] += acceleration[2];
    }

    public TripRating classify() {
        final TripRating tripRating = new TripRating();
        tripRating.overallRating = OverallLevel.UNKNOWN;
        tripRating.lateralRating = LateralLevel.UNKNOWN;
        tripRating.longitudinalRating = LongitudinalLevel.UNKNOWN;
        /* update trip rating */
        if (this.eventCount >= 50) {
            final float ax = (float) axisAccumulator[0] / eventCount;
            final float az = (float) axisAccumulator[2] / eventCount;

            // A mean above 0.4 rates HIGH, above 0.2 MEDIUM, and anything else LOW; for example,
            // 50 samples summing to 25 give a mean of 0.5 and HIGH.
            if (az > 0.4) {
                tripRating.lateralRating = LateralLevel.HIGH;
            } else if (az > 0.2) {
                tripRating.lateralRating = LateralLevel.MEDIUM;
            } else {
                tripRating.lateralRating = LateralLevel.LOW;
            }

            if (ax > 0.4) {
                tripRating.longitudinalRating = LongitudinalLevel.HIGH;
            } else if (ax > 0.2) {
                tripRating.longitudinalRating = LongitudinalLevel.MEDIUM;
            } else {
                tripRating.longitudinalRating = LongitudinalLevel.LOW;
            }

            // Takes the larger axis level minus one and maps it to the OverallLevel whose value
            // minus one equals it; any other value becomes UNKNOWN.
            int overallRating = Math.max(tripRating.lateralRating - 1,
                    tripRating.longitudinalRating - 1);

            if (overallRating == OverallLevel.LOW - 1) {
                overallRating = OverallLevel.LOW;
            } else if (overallRating == OverallLevel.MEDIUM - 1) {
                overallRating = OverallLevel.MEDIUM;
            } else if (overallRating == OverallLevel.HIGH - 1) {
                overallRating = OverallLevel.HIGH;
            } else {
                overallRating = OverallLevel.UNKNOWN;
            }

            tripRating.overallRating = overallRating;
        }
        return tripRating;
    }
}
