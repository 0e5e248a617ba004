/*
 * Checks account form input (a phone number, a six-character auth code, a password, and an
 * old/new/confirm password trio) and returns true only when it passes. On failure, each check
 * shows a short toast chosen by the kind of error; the single-field checks show it only when
 * asked. Checks run in a fixed order and stop at the first failure, so at most one toast appears
 * per call. Passwords are bounded by encoded byte length rather than character count, and the new
 * password may not contain any of % , < >.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountValidator {

	public static boolean validatePhone(MarketBaseActivity activity,
			final String phoneNumber, boolean toastIfInvalid) {
		boolean result = false;
		if (TextUtils.isEmpty(phoneNumber)) {
			if(toastIfInvalid) {
				MarketApplication.getInstance().showToast(R.string.anzhi_user_tel_txt,
						Toast.LENGTH_SHORT);
			}
		} else {
			// matches() requires the whole string to be digits, so "0123" passes while "138-0000"
			// fails on the dash; no length limit is applied.
			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(phoneNumber);
			if (!matcher.matches()) {
				if(toastIfInvalid) {
					MarketApplication.getInstance().showToast(R.string.anzhi_user_tel_error,
							Toast.LENGTH_SHORT);
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean validateAuthCode(MarketBaseActivity activity,
			String authCode, boolean toastIfInvalid) {
		boolean result = false;
		if (TextUtils.isEmpty(authCode)) {
			if(toastIfInvalid) {
				MarketApplication.getInstance().showToast(
						R.string.immediately_register_code_input_hint,
						Toast.LENGTH_SHORT);
			}
		} else {
			// Only the length is checked, so any six characters such as "ab12cd" pass, while five
			// or seven fail.
			if (authCode.length() != 6) {
				if(toastIfInvalid) {
					MarketApplication.getInstance().showToast(R.string.anzhi_user_auth_code_txt,
							Toast.LENGTH_SHORT);
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Always toasts on failure, since there is no flag; returns true only when the old password is
	 * present and at most 16 bytes, the new one passes the same rules as validatePassword, and the
	 * confirmation matches it exactly.
	 */
	public static boolean validatePasswordChange(MarketBaseActivity activity,
			   String oldPassword, String password, String againPassword) {
		boolean result = false;
		if(TextUtils.isEmpty(oldPassword)) {
			MarketApplication.getInstance().showToast(R.string.anzhi_user_old_pwd_is_null,
					Toast.LENGTH_SHORT);
			Logger.e(oldPassword);
			return result;
		} else {
			try {
				// The old password is measured in GB2312 bytes, where a Chinese character counts
				// as two; if that charset is unavailable the exception is printed, the length
				// check is skipped, and validation continues.
				if (oldPassword.getBytes("GB2312").length > 16) {// 密码最长16位
					MarketApplication.getInstance().showToast(R.string.anzhi_user_pwd_oldpwderror,
							Toast.LENGTH_SHORT);
					return result;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(password)) {
			char[] chs = "%,<>".toCharArray();
			for (char c : chs) {
				if (password.contains("" + c)) {
					MarketApplication.getInstance().showToast(R.string.anzhi_user_pwd_error2,
							Toast.LENGTH_SHORT);
					return result;
				}
			}
			// Bytes come from the default charset, so limits are in bytes: "abcde" is 5 bytes and
			// fails, "abcdef" is 6 and passes.
			if (password.getBytes().length < 6
					|| password.getBytes().length > 16) {// 密码最短6位，最长16位
				MarketApplication.getInstance().showToast(R.string.anzhi_user_new_pwd_is_null,
						Toast.LENGTH_SHORT);
				return result;
			}
		} else {
			MarketApplication.getInstance().showToast(R.string.anzhi_user_new_pwd_is_null,
					Toast.LENGTH_SHORT);
			return result;
		}
		if(TextUtils.isEmpty(againPassword)) {
			MarketApplication.getInstance().showToast(
					R.string.anzhi_user_confirm_pwd_is_null,
					Toast.LENGTH_SHORT);
			return result;
		} else if (!password.equals(againPassword)) {
			MarketApplication.getInstance().showToast(
					R.string.anzhi_user_change_pwd_no_same,
					Toast.LENGTH_SHORT);
			return result;
		} else {
			result = true;
		}
		return result;
	}

	public static boolean validatePassword(MarketBaseActivity activity,
			final String password, boolean toastIfInvalid) {
		boolean result = false;
		if (!TextUtils.isEmpty(password)) {
			char[] chs = "%,<>".toCharArray();
			// Each forbidden character is tested separately, and the first one found ends the
			// check.
			for (char c : chs) {
				if (password.contains("" + c)) {
					if(toastIfInvalid) {
						MarketApplication.getInstance().showToast(R.string.anzhi_user_pwd_error2,
								Toast.LENGTH_SHORT);
					}
					return result;
				}
			}
			// "secret1" is 7 bytes and passes; a 17-character ASCII string is 17 bytes and fails
			// with the length toast.
			if (password.getBytes().length < 6
					|| password.getBytes().length > 16) {// 密码最短6位，最长16位
				if(toastIfInvalid) {
					MarketApplication.getInstance().showToast(R.string.anzhi_user_pwd_error1,
							Toast.LENGTH_SHORT);
				}
				return result;
			} else {
				result = true;
			}
		} else {
			if(toastIfInvalid) {
				MarketApplication.getInstance().showToast(R.string.anzhi_user_pwd_is_null,
						Toast.LENGTH_SHORT);
			}
		}
		return result;
	}
}
