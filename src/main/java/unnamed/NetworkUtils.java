package unnamed;

/**
 * Reading of request result codes.
 */
public class NetworkUtils {

    /** Whether a request's code says the server could not be reached (-1, see Codec#sendTo). */
    public static boolean isNetworkError(int code) {
        return code == -1;
    }
}
