/*
 * Declares handlers for scale, pan and swipe gesture events.
 */
package unnamed;

public interface GestureCallback {
	
	public void onScale(float scale);
	public void onPan(float dx, float dy);
	public void onSwipe(float dx, float dy);
}
