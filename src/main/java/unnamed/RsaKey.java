/*
 * Holds the numbers for a modular-exponent key exchange. The random constructor draws a base, a
 * modulus and an exponent of numberLength bytes each and computes result = base^exponent mod
 * modulus; the other constructor takes all three as given. decrypt raises a received value to the
 * same exponent modulo the same modulus and keeps the outcome as a number, as lowercase hex text
 * and as the bytes of that text. The getters for those values return null until decrypt runs.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RsaKey {

	private BigInteger base;
	private BigInteger modulus;
	private BigInteger exponent;
	private BigInteger result;
	private byte[] bytes;
	private String hexString;
	
	BigInteger decrypted;
	BigInteger input;

	public RsaKey(int numberLength) {
	  Random rand = new SecureRandom();
	  
	  // numberLength must be at least 1, because the first and last bytes are adjusted.
	  byte[] r = new byte[numberLength];
	  
	  rand.nextBytes(r);
	  // The base's top byte is kept at 0x3F or below while the modulus's top byte is at least
	  // 0x40, so the base is always smaller than the modulus; setting the last bit makes the base
	  // odd.
	  r[0]= (byte) (r[0] & 0x3F);
	  r[r.length - 1] = (byte) (r[r.length - 1] | 0x01);
        
        this.base = new KeyExchangeCipher.PaddedBigInteger(r);         
        
	  rand.nextBytes(r);
	  // Clearing the top bit and setting the next one makes the modulus positive and fill its full
	  // length; the low bit makes it odd.
	  r[0] = (byte) (r[0] & 0x7F);
	  r[0] = (byte) (r[0] | 0x40);
	  r[r.length - 1] = (byte) (r[r.length - 1] | 0x01);
	  
	  this.modulus = new KeyExchangeCipher.PaddedBigInteger(r);      
	  
        rand.nextBytes(r);
        // The exponent is made positive and odd in the same way, without forcing its top bits.
        r[0] = (byte) (r[0] & 0x7F);
        r[r.length - 1] = (byte) (r[r.length - 1] | 0x01);
        
        this.exponent = new KeyExchangeCipher.PaddedBigInteger(r);
        
        this.result = this.base.modPow(this.exponent, this.modulus);
	}
	
	public RsaKey(KeyExchangeCipher.PaddedBigInteger base, KeyExchangeCipher.PaddedBigInteger modulus, KeyExchangeCipher.PaddedBigInteger exponent) {
	    this.base = base;
	    this.modulus = modulus;
	    this.exponent = exponent;
	    this.result = this.base.modPow(this.exponent, this.modulus);
	}
	
	public BigInteger getBase(){
	    return this.base;
	}
	
	public BigInteger getModulus() {
		return this.modulus;
	}
	
	public BigInteger getResult() {
		return this.result;
	}
	
	public byte[] getBytes() {
		return this.bytes;
	}
	
	public String getHexString() {
		return hexString;
	}
	
	public BigInteger getExponent() {
		return exponent;
	}
	
	public BigInteger getDecrypted() {
		return decrypted;
	}
	
	public BigInteger getInput() {
        return input;
    }
	
	public void decrypt(KeyExchangeCipher.PaddedBigInteger keyString) {
		
		input = keyString;
		
		decrypted = keyString.modPowPadded(exponent, modulus);
        // toByteArray can add a leading zero byte for the sign; the bytes go through
        // ByteUtils.trimSignBytes before the hex conversion.
        this.bytes = ByteUtils.trimSignBytes(decrypted.toByteArray());
		
		StringBuffer tmp = new StringBuffer();
		String hexVal;
		
		// 转为小写十六进制字符串
		for (int i=0; i < bytes.length; i++) {
			hexVal = Integer.toHexString(bytes[i] & 0xFF);
			// Single-digit values are padded with a zero, so 0x0A becomes "0a" and every byte
			// gives exactly two characters.
			if (hexVal.length() == 1) tmp.append('0').append(hexVal);
			else tmp.append(hexVal);
		}
		
		hexString = tmp.toString();
		// bytes is replaced by the characters of the hex text, so getBytes returns twice as many
		// bytes; one byte 0x0A becomes the two bytes of "0a".
		bytes = hexString.getBytes();
	}
	
	
}
