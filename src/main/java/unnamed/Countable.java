/*
 * Contract for any type that can report how many items it holds, through count().
 */
package unnamed;

public interface Countable<Data> {
	public int count();
}
