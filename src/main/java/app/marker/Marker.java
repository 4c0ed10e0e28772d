/*
 * Deprecated interface with no members, usable only as a type tag.
 */
package app.marker;

@Deprecated
public interface Marker {
}
