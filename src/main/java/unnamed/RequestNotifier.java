package unnamed;

/**
 * Listener of a request for classes that can't take {@link BaseRequest.Listener}'s onStart (an
 * activity has its own); {@link BaseRequest#setListener(Listener)} takes it as well.
 */
public class RequestNotifier {

    private RequestNotifier() {
    }

    public interface Listener {
        /**
         * Called before the request is sent, as {@link BaseRequest.Listener#onStart}.
         */
        void onRequestStart();

        void onResult(int statusCode, Object... response);
    }
}
