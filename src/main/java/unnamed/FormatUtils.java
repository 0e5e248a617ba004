/*
 * Turns raw values into display text: byte counts into B, K, M or G strings, timestamps into dates
 * or relative ages read from string resources, numbers and emails into masked forms, and HTTP
 * header values into file names and lengths. The size formatters pick a unit by comparing against
 * powers of 1024. They truncate the number to one or two decimals before formatting it. formatTrim
 * feeds splitSize, and formatSizeBytes feeds the two span builders, which strike out the old size
 * in an "old new" text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class FormatUtils {
	/**
	 * The span builders join the two sizes with this, and its length enters their offset
	 * arithmetic, so the strike range follows any change to it.
	 */
	public static String SPACE = " ";
	public static String EMPTY = "";
	public static String PLACEHOLDER = "@#___@";
	public static String HIDDEN_MARK = "___###";
	/** Wraps each id of a stored id list, e.g. ",12,34,"; a plain character, as it is also a split pattern. */
	public static final String ID_SEPARATOR = ",";
	/** Splits a target of several fields; a plain character, as it is also a split pattern. */
	public static final String TARGET_SEPARATOR = ";";

	/** 切分字符串*/
	public static String[] splitSafe(String String, String separatorChars) {

		// Null or empty input gives null rather than an empty array, and an empty separator gives
		// the whole string as one element. The separator is a regular expression for String.split,
		// which drops trailing empty parts: ",12,34," split on "," gives {"", "12", "34"}.
		if (isEmpty(String)) {
			return null;
		} else if (isEmpty(separatorChars)) {
			return new String[] { String };
		} else {
			return String.split(separatorChars);
		}
	}

	public static boolean isEmpty(String string) {
		return string == null || EMPTY.equals(string);
	}

	public static String nullToEmpty(String string) {
		return string == null ? EMPTY : string;
	}

	public static String joinRange(final String[] array, final String delim,
			int start, int end) {
		// A bad range returns EMPTY instead of throwing, and end is exclusive. The delimiter
		// follows every element including the last: {"a","b","c"} with "," over 0..3 gives
		// "a,b,c,".
		if (array == null || array.length == 0 || start < 0 || end > array.length || start >= end) {
			return EMPTY;
		}
		final StringBuilder buf = new StringBuilder();
		for (int i = start; i < end;  i++) {
			buf.append(array[i]);
			buf.append(delim);
		}
		return buf.toString();
	}
	
	//对数字或字符串中间部分进行掩码。
	public static String maskMiddle(String s, int len) {
		// Keeps len characters at each end and puts one star per hidden character between them:
		// "13812345678" with len 3 gives "138*****678". A string shorter than 2 * len gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		int l = s.length();
		if (l >= len * 2) {
			sb.append(s.substring(0, len));
			for (int i = 0; i < l - len * 2; i++) {
				sb.append("*");
			}
			sb.append(s.substring(l - len));
		}
		return sb.toString();
	}

	//对邮件进行掩码
	public static String maskEmailUser(String email) {

		boolean abnormal = false;
		int star_begin = 0, star_length = 0, begin, end;
		int pos = email.indexOf("@");// 置@在字符串中的位置

		if (pos == -1)
			return email;

		if (pos >= 4) {
			star_begin = 2;// 保留开头两位
			star_length = pos - 1;// 遮掩到@前一位为止
		} else if (pos <= 3) {
			abnormal = true;
		}

		StringBuilder sb = new StringBuilder();
		begin = star_begin;// 截取email头部无需遮掩部分
		end = star_length;// 截取email尾部无需遮掩部分

		sb = sb.append(email.substring(0, begin));
		if (!abnormal) {
			if (pos >= 8) {
				for (int i = 0; i < 5; i++) {
					sb.append("*");
				}
			} else if (pos >= 4) {
				for (int i = 0; i < end - begin; i++) {
					sb.append("*");
				}
			}
		}
		sb.append(email.substring(end));

		return sb.toString();
	}

	//定义用户输入信息类型。
	public enum InputKind {
		EMAIL,
		PURENUMBER,
		PHONE,
		NULL
	}


	public static InputKind classifyInput(String input) {

		if (StringUtils2.isEmpty(input))
			return InputKind.NULL;

		// 邮箱格式
		if (Pattern.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", input))
			return InputKind.EMAIL;

		// 纯数字
		if (Pattern.matches("\\d+", input))
			return InputKind.PURENUMBER;

		return InputKind.NULL;
	}

	/**
	 * 根据文件大小得到对应的单位（M、K、B），并添加到size后面
	 * 
	 * @param isR
	 *            是否显示小数 true:是 false:否
	 */
	public static String formatSizeStyled(long size, boolean isR) {
		// isR switches both patterns between fixed decimals and whole numbers, and DecimalFormat
		// rounds half-even when it drops decimals. For example, 1536 bytes truncates to 1.5, then
		// gives "1.50K" with isR or "2K" without. Zero gives "0M", and negative sizes fall into
		// the byte band.
		DecimalFormat df = new DecimalFormat(isR ? "#.00" : "#");
		DecimalFormat df1 = new DecimalFormat(isR ? "#.0" : "#");

		if (size == 0) {
			return String.valueOf(size) + "M";
		} else if (size < 1 * 1024L) {
			return String.valueOf(size) + "B";
		} else if (size < 10240L * 1024L / 1024L) // 1K～10K
		{
			return df.format((size * 100L / 1024L) / 100f) + "K";
		} else if (size < 102400L * 1024L / 1024L) // 10K～100K
		{
			// This band uses the two-decimal pattern on a one-decimal value, so 15360 bytes gives
			// "15.00K" with isR.
			return df.format((size * 10L / 1024L) / 10f) + "K";
		} else if (size < 1024L * 1024L) { // 100K～1M
			return String.valueOf(size / 1024L) + "K";
		} else if (size < 10240L * 1024L) // 1M~10M
		{
			return df.format((size * 100L / 1024L / 1024L) / 100f) + "M";
		} else if (size < 102400L * 1024L) // 10M～100M
		{
			return df1.format((size * 10L / 1024L / 1024L) / 10F) + "M";
		} else if (size < 1024L * 1024L * 1024L) { // 100M～1G
			return String.valueOf(size / 1024L / 1024L) + "M";
		} else {
			return df.format((100L * size / 1024L / 1024L / 1024L) / 100f)
					+ "G";
		}
	}
	
	/**
	 * 根据文件大小得到对应的单位（M、K、B），并添加到size后面
	 * 
	 * @param isR
	 *            1M～100M之间是否按格式输出 true:是 false:否
	 * @param zeroSize
	 *            格式是否保留小数 true：保留 false:不保留
	 */
	public static String formatSize(long size, boolean isR, boolean zeroSize) {
		// Unlike formatSizeStyled, the K and G bands print raw float text, so 1024 gives "1.0K".
		// isR matters only from 1M to 100M, where it picks the DecimalFormat over raw text, and
		// zeroSize picks the patterns. For 1572864 bytes, truncated to 1.5: "1.50M" with both
		// flags, "2M" with isR alone, "1.5M" without isR.
		DecimalFormat df = new DecimalFormat(zeroSize ? "#.00" : "#");
		DecimalFormat df1 = new DecimalFormat(zeroSize ? "#.0" : "#");
		if (size == 0) {
			return String.valueOf(size) + "M";
		} else if (size < 1024L) // 小于1K
		{
			return String.valueOf(size) + "B";
		} else if (size < 10240L) // 1K～10K
		{
			return String.valueOf((size * 100L / 1024L) / 100f) + "K";
		} else if (size < 102400L) // 10K～100K
		{
			return String.valueOf((size * 10L / 1024L) / 10f) + "K";
		} else if (size < 1024L * 1024L) // 100K~1M
		{
			return String.valueOf(size / 1024L) + "K";
		} else if (size < 10240L * 1024L) // 1M~10M
		{
			return isR ? df.format((size * 100L / 1024L / 1024L) / 100f) + "M"
					: String.valueOf((size * 100L / 1024L / 1024L) / 100f)
							+ "M";
		} else if (size < 102400L * 1024L) // 10M～100M
		{
			return isR ? df1.format((size * 10L / 1024L / 1024L) / 10F) + "M"
					: String.valueOf((size * 10L / 1024L / 1024L) / 10F) + "M";
		} else if (size < 1024L * 1024L * 1024L) // 100M～1G
		{
			return String.valueOf(size / 1024L / 1024L) + "M";
		} else {
			return String.valueOf((100L * size / 1024L / 1024L / 1024L) / 100f)
					+ "G";
		}
	}
	
	public static String formatSizeCompact(long size, boolean isR) {
		return formatSize(size, isR, true);
	}
	
	public static String formatSizeBytes(long bytes) {
		// isR is false, so zeroSize has no effect and every band prints raw float text: 1572864
		// gives "1.5M".
		return formatSize(bytes, false, true);
	}
	
	public static CharSequence buildSizeChangeText(Context ctx, long min, long max, int startTagLen, boolean hasStartTag) {
		String oldSizeStr = formatSizeBytes(min);
		String newSizeStr = formatSizeBytes(max);
		String content = oldSizeStr + SPACE + newSizeStr;
		if (hasStartTag) {
			content = ctx.getString(R.string.app_size, content);
		}
		// begin counts back from the end of content, so it finds the old size only when the
		// formatted text ends with the two sizes. Without the tag, "12.5M" and "3.2M" give "12.5M
		// 3.2M", with begin 0 and end 5. The strike covers 0..5, and the range from 6 to the end
		// goes to styleRange with startTagLen.
		int begin = content.length() - oldSizeStr.length() - SPACE.length() - newSizeStr.length();
		int end = begin + oldSizeStr.length();
		CharSequence text = StringUtils2.styleRange(content, startTagLen, end
				+ SPACE.length(), content.length());
		SpannableString spanText = new SpannableString(text);
		StrikethroughSpan strike = new StrikethroughSpan();
		spanText.setSpan(strike, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanText;
	}
	
	public static CharSequence buildSizeZeroText(Context ctx, long min, int startTagLen, boolean hasStartTag) {
		String oldSizeStr = formatSizeBytes(min);
		String zeroStr = ctx.getString(R.string.update_list_zero);
		String content = oldSizeStr + SPACE + zeroStr;
		if (hasStartTag) {
			content = ctx.getString(R.string.size_text, content);
		}
		int begin = content.length() - oldSizeStr.length() - SPACE.length() - zeroStr.length();
		int end = begin + oldSizeStr.length();
		CharSequence text = StringUtils2.styleRange(content, startTagLen, end
				+ SPACE.length(), content.length());
		SpannableString spanText = new SpannableString(text);
		StrikethroughSpan strike = new StrikethroughSpan();
		spanText.setSpan(strike, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanText;
	}
	
	public static String formatTwoDecimals(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Always two decimals, truncated to hundredths first: 512 gives "512.00B", and 1536 gives
		// "1.50K".
		if (size < 10 * 1024L * 1024L) // 小于10M
		{
			if (size < 1 * 1024L) // 小于1K
			{
				return df.format(((float) size)) + "B";
			} else if (size < 1 * 1024L * 1024L) { // 小于1M
				return df.format((size * 100 / 1024L) / 100f) + "K";
			} else { // 大于1M
				return df.format((size * 100 / 1024L / 1024) / 100f) + "M";
			}
		} else if (size < 1024L * 1024L * 1024L) { // 10M～1G
			return df.format((size * 100 / 1024L / 1024) / 100f) + "M";
		} else { // 大于1G
			return df.format((size * 100 / 1024L / 1024 / 1024) / 100f) + "G";
		}
	}
	
	/**
	 * The size as formatTrim gives it, split into the number and its unit: 1536 gives {"1.5", "K"}.
	 */
	public static String[] splitSize(long size) {
		String text = formatTrim(size);
		int unit = text.length() - 1;
		return new String[] { text.substring(0, unit), text.substring(unit) };
	}

	public static String cut(String str) {
		// Strips trailing fraction zeros and a bare dot: "1.50" gives "1.5", and "2.00" gives "2".
		// It expects a fractional part, as "#0.00" always gives, because the pattern would also
		// strip zeros that end a whole number.
		return str.replaceAll("[.]?0+?$", "");
	}
	
	/**
	 * 根据文件大小得到对应的单位（M、K、B），并添加到size后面并去除末尾全部为0的小数末尾 此方法和formatSize类似
	 */
	public static String formatTrim(long size) {
		// 1536 gives "1.5K", 1048576 gives "1M" and 500 gives "500B".
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 10 * 1024L * 1024L) // 小于10M
		{
			if (size < 1 * 1024L) // 小于1K
			{
				return cut(df.format(((float) size))) + "B";
			} else if (size < 1 * 1024L * 1024L) { // 小于1M
				return cut(df.format((size * 100 / 1024L) / 100f)) + "K";
			} else { // 大于1M
				return cut(df.format((size * 100 / 1024L / 1024) / 100f)) + "M";
			}
		} else if (size < 1024L * 1024L * 1024L) { // 10M～1G
			return cut(df.format((size * 100 / 1024L / 1024) / 100f)) + "M";
		} else { // 大于1G
			return cut(df.format((size * 100 / 1024L / 1024 / 1024) / 100f))
					+ "G";
		}
	}
	
	public static String getFileNameFromHeader(org.apache.http.Header header) {
		String fileName = null;
		if (header == null) {
			return fileName;
		}

		String name = header.getValue();
		if (name != null) {
			// Skipping 10 characters passes "filename=" and its opening quote, so the name runs to
			// the next quote: filename="a%20b.apk" decodes to "a b.apk". Without "filename=", or
			// with no closing quote, the result is null.
			int begin = name.indexOf("filename=");
			if (begin >= 0) {
				begin += 10;
			}
			int end = name.indexOf("\"", begin);

			if (begin >= 0 && begin < end) {
				fileName = Uri.decode(name.substring(begin, end));
			}
		}
		return fileName;
	}
	
	public static long getContentRangeLength(Header header) {
		long len = -1;
		if (header != null) {
			String range = header.getValue();
			Logger.logInfo("getContentRangeLength range "
					+ range);
			if (!StringUtils2.isBlank(range, true)) {
				String value = range.trim();
				// The total after the slash is the length, so "bytes 0-99/1000" gives 1000. A "*"
				// total, a failed parse or a slash at index 0 leaves -1.
				int idx = value.indexOf("/");
				if (idx > 0) {
					value = value.substring(idx + 1);
					try {
						len = Long.parseLong(value);
					} catch (Throwable e) {
						Logger.logError(e);
					}
				}
			}
		}
		return len;
	}
	
	public static long getContentLength(Header header) {
		long len = -1;
		// A null, blank or unparsable value gives -1, and the parse failure is not logged.
		if (header != null && !StringUtils2.isBlank(header.getValue(), true))
			try {
				len = Long.parseLong(header.getValue());
			} catch (Exception e) {

			}
		return len;

	}

	public static String getHeaderValue(Header header) {
		if (header == null)
			return null;
		return header.getValue();
	}

	public static String formatDateDefault(long time) {
		return formatDate(time, DateFormatMode.MODE1);
	}

	public static String formatDate(long time, DateFormatMode mode) {
		String dateFormatString = mode.toString();

		// Builds a new formatter per call, using the default locale and time zone.
		return new SimpleDateFormat(dateFormatString).format(new Date(time));
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatRefreshTime(MarketBaseActivity activity,
			long refreshTime) {
		long current = System.currentTimeMillis();
		long timespan = current - refreshTime;
		// A future refresh time counts as none. Under a day the text shows the refresh's own
		// HH:mm, even if that was the previous calendar day.
		if (timespan < 0) {
			return activity.getString(R.string.update_refresh_date, activity
					.getString(R.string.update_refresh_date_none));
		} else if (timespan < 1000 * 60) {
			return activity.getString(R.string.update_refresh_date, activity
					.getString(R.string.update_refresh_date_recently));
		} else if (timespan < 1000 * 60 * 60 * 24) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			return activity.getString(R.string.update_refresh_date,
					dateFormat.format(new Date(refreshTime)));
		} else {
			return activity.getString(R.string.update_refresh_date, activity
					.getString(R.string.update_refresh_date_day_more));
		}
	}

	public static String formatRefreshAge(long ts) {
		Resources res = MarketApplication.getInstance().getResources();
		long delta = System.currentTimeMillis() - ts;
		// The one-second floor makes the smallest age 1 second and maps future timestamps to it.
		// Each band divides by its unit: 3 hours (10,800,000 ms) shows 3 in the day band, and 20
		// days shows 2 weeks. Months count as 30 days and years as 365.
		delta = Math.max(1000, delta);
		if (delta < 1000 * 60) {
			return res.getString(
					R.string.update_refresh_date_within_minute, delta / 1000);
		} else if (delta < 1000 * 60 * 60) {
			return res.getString(R.string.update_refresh_date_within_hour,
					delta / 1000 / 60);
		} else if (delta < 1000 * 60 * 60 * 24) {
			return res.getString(R.string.update_refresh_date_within_day,
					delta / 1000 / 60 / 60);
		} else if (delta < 1000 * 60 * 60 * 24 * 7) {
			return res.getString(R.string.update_refresh_date_within_week,
					delta / 1000 / 60 / 60 / 24);
		} else if (delta < 1000L * 60 * 60 * 24 * 30) {
			return res.getString(R.string.update_refresh_date_within_month,
					delta / 1000 / 60 / 60 / 24 / 7);
		} else if (delta < 1000L * 60 * 60 * 24 * 365) {
			return res.getString(R.string.update_refresh_date_within_year,
					delta / 1000 / 60 / 60 / 24 / 30);
		} else {
			return res.getString(R.string.update_refresh_date_more_year, delta
					/ 1000 / 60 / 60 / 24 / 365);
		}
	}

	public static enum DateFormatMode {
		MODE1("yyyy-MM-dd HH:mm:ss:SSS"),
		MODE2("yyyy/MM/dd"),
		;
		private String mode;
		private DateFormatMode(String mode) {
			this.mode = mode;
		}

		/**
		 * formatDate uses this as the SimpleDateFormat pattern, so it must keep returning the
		 * pattern, not the constant name.
		 */
		@Override
		public String toString() {
			return mode;
		}
	}
}
