/*
 * Has no members, so implementing it adds no behaviour.
 */
package pl.com.evviria.carassistant.util.ui;

public interface Marker2 {
}
