package unnamed;

/**
 * Byte array helpers for the key exchange.
 */
public class ByteUtils {

    /**
     * Drops the leading zero bytes that BigInteger.toByteArray and padding put before the
     * magnitude; at least one byte is kept. For example {0, 0, 0x12, 0x34} gives {0x12, 0x34}.
     */
    public static byte[] trimSignBytes(byte[] bytes) {
        int start = 0;
        while (start < bytes.length - 1 && bytes[start] == 0) {
            start++;
        }
        byte[] trimmed = new byte[bytes.length - start];
        System.arraycopy(bytes, start, trimmed, 0, trimmed.length);
        return trimmed;
    }
}
