/*
 * Lets callers get a section's text views and its expandable item.
 */
package unnamed;

import android.widget.TextView;

public interface SectionViews {
	TextView[] getTextViews();
	Object getExpandableItem();
}
