/*
 * Declares a sub-interface of Controllable that adds no members of its own.
 */
package unnamed;

public interface MapOverlay extends Controllable {
}
