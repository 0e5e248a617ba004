package unnamed;

/**
 * The text cipher under another name; see {@link CipherUtils}. Without a key, the client's key
 * ({@link ProtocolUtils#getAppKey}) is used.
 */
public class CryptoUtils extends CipherUtils {

    public static String encrypt(String text) {
        return encrypt(text, ProtocolUtils.getAppKey());
    }
}
