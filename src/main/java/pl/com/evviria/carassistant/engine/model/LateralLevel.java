package pl.com.evviria.carassistant.engine.model;

/** Lateral levels, with the values of OverallLevel. */
public final class LateralLevel extends OverallLevel {
}
