/*
 * Declares one no-argument refresh method that implementers must provide.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
