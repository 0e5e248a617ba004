/*
 * Base for scanners that append found items to a result list and report progress between the given
 * bounds; cancel only sets a flag that subclasses must poll.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public abstract class ScanTask {

	protected Context context;

	protected boolean cancelled = false;
	protected boolean stopped = false;

	protected ScanCallback listener;

	public ScanTask(Context context, ScanCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	public abstract void scan(List<TrashItem> result, int fromProgress, int toProgress);
}
