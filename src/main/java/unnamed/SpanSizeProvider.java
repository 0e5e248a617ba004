package unnamed;

/**
 * An adapter of a grid whose items span a varying number of columns.
 */
public interface SpanSizeProvider {

    /** The columns the item at position takes. */
    int getSpanSize(int position);

    /** The columns of the grid. */
    int getSpanCount();
}
