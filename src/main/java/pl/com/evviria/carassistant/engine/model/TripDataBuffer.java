/*
 * Keeps a running sum, count and maximum of speed samples to give average and top speed.
 */
package pl.com.evviria.carassistant.engine.model;

public final class TripDataBuffer {

    private double speedSum;

    private long sampleCount;

    private float maxSpeed;

    public TripDataBuffer() {
    }

    public final void addSample(final float speed) {
        this.sampleCount++;
        this.speedSum += speed;

        if (speed > this.maxSpeed) {
            this.maxSpeed = speed;
        }
    }

    public final float getMaxSpeed() {
        return maxSpeed;
    }

    public final float getAverageSpeed() {
        // An empty buffer gives 0; samples of 10, 20 and 30 give 20.
        return this.sampleCount == 0 ? 0 : ((float) this.speedSum / this.sampleCount);
    }

    public final long getSampleCount() {
        return sampleCount;
    }

    /**
     * maxSpeed is not cleared, so it stays the top value since construction.
     */
    public final void reset() {
        this.sampleCount = 0;
        this.speedSum = 0.0;
    }
}
