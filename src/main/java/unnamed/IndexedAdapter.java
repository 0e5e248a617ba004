/*
 * Abstract list adapter that also acts as a section listener and section indexer, passing null to
 * its parent constructor.
 */
package unnamed;

import android.widget.SectionIndexer;

public abstract class IndexedAdapter extends ListAdapterBase implements
		SectionHelper.SectionListener, SectionIndexer {
	protected IndexedAdapter() {
		super(null);
	}
}
