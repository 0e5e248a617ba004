/*
 * Callback contract for status text, progress, decisions on errors and new URLs, and reset.
 */
package unnamed;

public interface ProgressReporter {
	
	String getStatusText();
	
	void onProgress(long current);
	
	boolean handleError(int arg1, String arg2);
	
	boolean checkUrl(String newUrl);
	
	void reset();
}
