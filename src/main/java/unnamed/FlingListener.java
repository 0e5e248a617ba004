/*
 * Receives each pan step of a fling and a final end notice.
 */
package unnamed;

public interface FlingListener {

	public void onFlingStep(float x, float y);
	public void onFlingEnd();
}
