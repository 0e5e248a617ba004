/*
 * Watches the SMS provider and pulls a numeric verification code from a new incoming message,
 * handing it to the listener. register stamps the start time and subscribes to the sms URI. Each
 * change notification then queries unread inbox messages from senders beginning with 106, received
 * since that time, newest first. Messages are scanned until one lacks the required marker text or
 * until a code is found.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {
	private Context context;
	private long startTime;

	private SmsCodeListener listener;

	public interface SmsCodeListener {
		void onCodeFound(String code);
	}

	public SmsCodeObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
		this.startTime = System.currentTimeMillis();
	}

	public void setListener(SmsCodeListener listener) {
		this.listener = listener;
	}

	public void register() {
		try {
			// Resetting the start time here means only messages arriving after this registration
			// are considered, not those since construction.
			this.startTime = System.currentTimeMillis();
			context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void unregister() {
		try {
			context.getContentResolver().unregisterContentObserver(this);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			String[] projection = { "_id", "address", "body", "date", "read", "type"};
			// The date filter uses the start time, the address must begin with 106, read=0 keeps
			// unread messages only, and type=1 keeps received messages only.
			String selection = "date>=" + startTime + " and address like '106%' and read=0 and type=1";
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), projection, selection, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				int bodyIndex = cursor.getColumnIndex("body");
				// Defaults are two fixed prefixes, each followed by six digits. Stored entries
				// have the form "prefix-N" and replace the defaults: for example, "code:-4" gives
				// the prefix "code:" and the regex \d{4}.
				String[] codes = AppPreferenceStore.getInstance(context).getSmsCheckCode();
				String[][] strs = new String[][]{{"验证码是：", "\\d{6}"}, {"验证码为:", "\\d{6}"}};
				if (codes != null) {
					strs = new String[codes.length][2];
					for (int i=0;i<codes.length;i++) {
						String code = codes[i];
						String[] c = code.split("-");
						if (c.length == 2) {
							strs[i][0] = c[0];
							strs[i][1] = "\\d{"+c[1]+"}";
						}
					}
				}
				do {
					String body = cursor.getString(bodyIndex);
					// the first message not mentioning 安智 ends the search
					if (!body.contains("安智")) {
						break;
					}
					boolean isFind = false;
					for (int i=0;i<strs.length;i++) {
						// A two-step match: the first finds prefix plus digits, then the second
						// takes only the digits from that match. For example, "...验证码是：123456..."
						// first yields "验证码是：123456" and then "123456".
						Pattern pattern = Pattern.compile(strs[i][0] + strs[i][1]);
						Matcher matcher = pattern.matcher(body);
						if (matcher.find()) {
							String s = matcher.group();
							Pattern p = Pattern.compile(strs[i][1]);
							Matcher m = p.matcher(s);
							if (m.find()) {
								String str = m.group();
								if (listener != null) {
									listener.onCodeFound(str);
								}
								isFind = true;
								break;
							}
						}
					}
					// At most one code is reported per change notification, taken from the newest
					// matching message.
					if (isFind) {
						break;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			// The cursor is closed even when the query or matching throws; a failure while closing
			// is ignored.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
