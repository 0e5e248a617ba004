/*
 * Encrypts by adding, to each data byte, one byte from each of two key strings modulo 256, cycling
 * through each key independently. Decrypts by subtracting the same key bytes, so
 * decrypt(encrypt(x)) returns x. The keys are turned into bytes with String.getBytes on every
 * call, using the platform default charset.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class XorCipher implements Session {

    private String key1;
    private String key2;

    public XorCipher(String key1, String key2) {
        this.key1 = key1;
        this.key2 = key2;
    }

    @Override
    public byte[] encrypt(byte[] data) throws UnsupportedEncodingException {

        // The counters wrap separately, so keys of different lengths stay out of step. For
        // example, keys of length 2 and 3 realign every 6 bytes.
        int loop1 = 0, loop2 = 0;
        byte[] dst = new byte[data.length];
        byte[] bkey1 = key1.getBytes();
        byte[] bkey2 = key2.getBytes();

        for (int i = 0; i < data.length; ++i) {
            if (loop1 == bkey1.length) {
                loop1 = 0;
            }
            if (loop2 == bkey2.length) {
                loop2 = 0;
            }
            // The (byte) cast keeps only the low 8 bits, so overflow wraps. For example, data 250
            // with key bytes 3 and 4 gives 257, stored as 1.
            dst[i] = (byte) ((data[i] + (bkey1[loop1] + bkey2[loop2])) % 0x100);
            ++loop1; ++loop2;
        }

        return dst;
    }

    @Override
    public byte[] decrypt(byte[] data) throws UnsupportedEncodingException {
        byte[] dst = new byte[data.length];
        byte[] bkey1 = key1.getBytes();
        byte[] bkey2 = key2.getBytes();
        for (int i = 0; i < data.length; ++i) {
            // Indexing by i modulo each key length matches the wrapping counters in encrypt. For
            // example, stored 1 minus 3 and 4 gives -6, whose low byte is 250, the original value.
            dst[i] = (byte) (data[i] - (bkey1[i % bkey1.length] + bkey2[i % bkey2.length]));
        }
        return dst;
    }

}
