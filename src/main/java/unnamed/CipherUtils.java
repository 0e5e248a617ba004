package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS5 padding) for values kept on the device. The key is the UTF-8
 * bytes of a 24 character text (a shorter one is padded with zero bytes, a longer one cut); the
 * cipher text is Base64 without line breaks.
 */
public class CipherUtils {

    /**
     * Returns null when the text is null or the cipher fails.
     */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Returns null when the text is null or is not a cipher text of this key.
     */
    public static String decrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] bytes = new byte[24];
        byte[] raw = key.getBytes("UTF-8");
        System.arraycopy(raw, 0, bytes, 0, Math.min(raw.length, bytes.length));
        return new SecretKeySpec(bytes, "DESede");
    }
}
