/*
 * Holds one side of a key exchange and the session cipher built from it. createDefault makes a
 * side with a freshly generated RsaKey, while createFromKeys wraps given base, modulus and result
 * values. The generated side publishes its values through getPublicKeyString, takes the peer's
 * answer through importKey, and only then gets an RsaCipher, so encrypt and decrypt throw
 * NotReadyException until importKey succeeds. PaddedBigInteger keeps byte forms at a fixed minimum
 * length so both sides derive the same bytes.
 */
package unnamed;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class KeyExchangeCipher implements Session {

	/**
	 * Null until importKey succeeds.
	 */
	private RsaCipher cipher;
	private RsaKey keyPair;
	/**
	 * True for createDefault, false for createFromKeys; it selects the public-key format and
	 * allows importKey.
	 */
	private boolean useKeyPair;

	private KeyExchangeCipher() {
	}

	/**
	 * 以缺省信息创建本类对象。
	 *
	 * @return 创建的实例
	 */
	public static KeyExchangeCipher createDefault() {
		KeyExchangeCipher kexc = new KeyExchangeCipher();
		kexc.useKeyPair = true;
		kexc.keyPair = new RsaKey(64);
		return kexc;
	}

	/**
	 * 以给定的Base、Modulus和Result创建本类对象。
	 *
	 * @return 创建的实例
	 */
	public static KeyExchangeCipher createFromKeys(PaddedBigInteger base,
			PaddedBigInteger modulus, PaddedBigInteger result) {
		KeyExchangeCipher kexc = new KeyExchangeCipher();
		kexc.useKeyPair = false;
		kexc.keyPair = new RsaKey(base, modulus, result);
		return kexc;
	}

	/**
	 * 获得公钥字符串表达。
	 * 
	 * @return 字符串表达
	 */
	public String getPublicKeyString() {
		if (keyPair == null) {
			Logger.error("This encryption never initializes a key pair.");
			return null;
		}
		String report = null;
		// The generated side reports a JSON array of three encoded values (base, modulus, result
		// in that order); the other side reports only its encoded result.
		if (useKeyPair) {
			BigInteger a, p, t;
			a = keyPair.getBase();
			p = keyPair.getModulus();
			t = keyPair.getResult();
			if (a == null || p == null || t == null) {
				// 密钥未生成。
				return null;
			}
			try {
				JSONArray bigIntegerArray = new JSONArray();
				bigIntegerArray.put(0,
						HashUtils.encode(a.toByteArray()));
				bigIntegerArray.put(1, HashUtils.encode(p.toByteArray()));
				bigIntegerArray.put(2, HashUtils.encode(t.toByteArray()));
				report = bigIntegerArray.toString();
			} catch (JSONException ex) {
				Logger.logException(ex);
			}
		} else {
			BigInteger t;
			t = keyPair.getResult();
			if (t == null) {
				return null;
			}
			byte[] bytes = t.toByteArray();
			report = HashUtils.encode(bytes);
		}
		return report;
	}

	/**
	 * 获得私钥字符串表达。
	 *
	 * @return 私钥字符串表达
	 */
	public String getPrivateKeyString() {
		return keyPair == null ? null : keyPair.getHexString();
	}

	/**
	 * 导入对方机构计算后的Result值，并据此建立会话密码。
	 *
	 * @param result
	 *            对方机构计算后的Result值
	 */
	public void importKey(String result) {
		// On a createFromKeys instance or with a null result this does nothing and the cipher
		// stays unset; decode or key errors are logged and also leave it unset.
		if (useKeyPair && result != null) {
			try {
				PaddedBigInteger bi;
				byte[] bytes = HashUtils.decode(result);
				bi = new PaddedBigInteger(bytes);
				// The peer's value must be applied to keyPair before the cipher is built from the
				// key pair's bytes.
				keyPair.decrypt(bi);
				cipher = new RsaCipher(keyPair.getBytes());
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * 获取密码机构。
	 * 
	 * @return 密码机构。
	 */
	public RsaKey getKeyPair() {
		return keyPair;
	}

	@Override
	public byte[] encrypt(byte[] input) throws NotReadyException {
		if (cipher == null) {
			throw new NotReadyException();
		}
		return cipher.encrypt(input);
	}

	@Override
	public byte[] decrypt(byte[] input) throws NotReadyException {
		if (cipher == null) {
			throw new NotReadyException();
		}
		return cipher.decrypt(input);
	}

	/**
	 * An
	 * exception indicates that S-Key is not ready yet to encrypt data, that is
	 * to say, before keys exchange.
	 * 
	 */
	public static class NotReadyException extends Exception {

		public NotReadyException() {
			super("S-Key not ready yet to start Midas.");
		}
	}
	
	/**
	 * 当密钥长度为512时，由于转换成大整数后可能会变短，
	 * 导致对方计算出的密钥与与本机计算出的不一致。
	 * 此类可固定大整数的长度，以确保两边计算结果一致。
	 * 
	 * @see BigInteger
	 */
	public static class PaddedBigInteger extends BigInteger {

		public PaddedBigInteger(byte[] bytes) {
			super(bytes);
		}

		public PaddedBigInteger(String s, int base) {
			super(s, base);
		}

		public PaddedBigInteger(String s) {
			super(s);
		}

		@Override
		public byte[] toByteArray() {
			// Arrays shorter than 64 bytes are left-padded with zeros, e.g. 62 bytes gain two
			// leading zero bytes; longer arrays pass through unchanged.
			return padToLength(super.toByteArray());
		}
		
		/**
		 * 默认的modPow实现中，返回的大整数长度不足时会导致对方与本方计算出的密钥不同。
		 * 这里使用固定长算法
		 */
		@Override
		public BigInteger modPow(BigInteger exponent, BigInteger m) {
			return modPowPadded(exponent, m);
		}
		
		/**
		 * 计算modPow，并以PaddedBigInteger返回结果。
		 * 
		 * @param exponent 指数
		 * @param m 模
		 * @return 计算结果
		 * @see {@link BigInteger#modPow(BigInteger, BigInteger)}
		 */
		public PaddedBigInteger modPowPadded(BigInteger exponent, BigInteger m) {
			BigInteger result = super.modPow(exponent, m);
			
			// Rebuilding through the decimal string makes the result a PaddedBigInteger, so its
			// toByteArray is padded too.
			return new PaddedBigInteger(result.toString());
		}
		
		private byte[] padToLength(byte[] bytes) {
			int dif = 64 - bytes.length;
			byte[] ba = bytes;
			if (dif > 0) {
				ba = new byte[64];
				for (int i = 0; i < dif; i++) {
					ba[i] = (byte)0;
				}
				System.arraycopy(bytes, 0, ba, dif, bytes.length);
			}
			return ba;
		}
	} 
}
