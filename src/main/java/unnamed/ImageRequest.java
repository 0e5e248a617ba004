package unnamed;

import android.content.Context;

/**
 * The HTTP client that fetches a full-size image.
 */
public class ImageRequest extends HttpClientFactory {

    /**
     * A new client; fails when the device has no active network.
     */
    public static ImageRequest create(Context context) throws ClientException {
        try {
            HttpClientFactory.createClient(context);
        } catch (NetworkInfoUnavailableException e) {
            throw new ClientException(e);
        }
        return new ImageRequest();
    }

    public static class ClientException extends Exception {
        public ClientException(Throwable cause) {
            super(cause);
        }
    }
}
