/*
 * Adapts a ProgressListener to the ICallback binder stub, passing progress and cancel calls
 * straight to the delegate.
 */
package unnamed;

public class CallbackAdapter extends ICallback.Stub {

	private ProgressListener delegate;

	public CallbackAdapter(ProgressListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onProgress(int progress) {
		delegate.onProgress(progress);
	}

	@Override
	public void onCancel() {
		delegate.onCancel();
	}

}
