package pl.com.evviria.carassistant.engine.model;

/** Longitudinal levels, with the values of OverallLevel. */
public final class LongitudinalLevel extends OverallLevel {
}
