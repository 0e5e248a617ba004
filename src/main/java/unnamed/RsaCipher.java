package unnamed;

/**
 * Session stream cipher keyed by the bytes that the key exchange agreed on (see
 * {@link KeyExchangeCipher#importKey}). It is the RC4 key stream: every message starts a fresh
 * stream from the key, so encrypt and decrypt are the same operation.
 */
public class RsaCipher {

    private final byte[] key;

    public RsaCipher(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] input) {
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        byte[] output = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + state[i]) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            output[n] = (byte) (input[n] ^ state[(state[i] + state[j]) & 0xFF]);
        }
        return output;
    }

    public byte[] decrypt(byte[] input) {
        return encrypt(input);
    }
}
