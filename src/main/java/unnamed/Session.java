package unnamed;

/**
 * A cipher that turns request bodies into bytes for the wire and back.
 */
public interface Session {

    byte[] encrypt(byte[] input) throws Exception;

    byte[] decrypt(byte[] input) throws Exception;
}
