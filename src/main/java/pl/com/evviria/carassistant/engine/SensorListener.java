/*
 * Callback that receives raw sensor values with their accuracy and timestamp.
 */
package pl.com.evviria.carassistant.engine;

public interface SensorListener {

    void onSensorData(float[] values, int accuracy, long timestamp);
}
