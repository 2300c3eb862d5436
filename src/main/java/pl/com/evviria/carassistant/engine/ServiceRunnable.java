/*
 * Binds one service so that the static TripLoggerService.runTrip can be passed anywhere a Runnable
 * is expected.
 */
package pl.com.evviria.carassistant.engine;

final class ServiceRunnable implements Runnable {
	private final TripLoggerService service;
	
	private ServiceRunnable(TripLoggerService service) {
		this.service = service;
	}

	public static Runnable create(TripLoggerService service) {
		return new ServiceRunnable(service);
	}

	@Override
	public void run() {
		TripLoggerService.runTrip(this.service);
	}
}
