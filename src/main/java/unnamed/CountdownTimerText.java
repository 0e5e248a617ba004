/*
 * Turns an Android CountDownTimer into a colour-spanned remaining-time label and passes it to a
 * Listener. Each onTick stores the remaining milliseconds and fires onWarning while at most 60
 * whole seconds remain. It then calls buildText, which splits the time into days, hours, minutes
 * and seconds, and appendUnits, which writes the unit strings and colours each number. The
 * spanCursor field carries the current character offset between buildText, appendUnits and
 * appendSegment during one build. The listener hears of a new tick label only when its text
 * differs from the last one. showRemaining pushes a label for any given time without touching that
 * state.
 */
package unnamed;

import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class CountdownTimerText extends CountDownTimer {

    /**
     * Receiver for the timer's output; each call into it is skipped while the listener is null.
     */
    public interface Listener {
        /**
         * The type argument is the tag passed to the constructor, so one listener can tell several
         * timers apart.
         */
        void onTextUpdate(CharSequence text, int type);

        void onCountdownEnd();

        /**
         * 剩余 60 秒内时调用
         */
        void onWarning();
    }

    /**
     * Colours for the digits of each unit. -1 stays in place until setColors runs, and as an ARGB
     * int it is opaque white.
     */
    protected int dayColor = -1;
    protected int hourColor = -1;
    protected int minuteColor = -1;
    protected int secondColor = -1;
    private Listener listener;
    private MarketBaseActivity activity;
    /**
     * Plain text of the last label sent from onTick, used to suppress repeats when ticks come
     * faster than the label's one-second resolution.
     */
    private String lastText;
    /**
     * Long.MIN_VALUE marks that no tick has happened yet.
     */
    private long lastMillisUntilFinished = Long.MIN_VALUE;
    private int prefixResId;
    private int tag;
    private int tickCount = 0;
    protected String prefixText;
    protected String dayText;
    protected String hourText;
    protected String minuteText;
    protected String secondText;
    /**
     * Character offset where the next number's colour span starts; appendSegment moves it past
     * each number and its unit text.
     */
    protected int spanCursor = 0;
    protected int spanPosition = 0;

    public CountdownTimerText(MarketBaseActivity activity, Listener listener, int tag,
                              long millisInFuture, long countDownInterval, int prefixResId) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.listener = listener;
        this.prefixResId = prefixResId;
        this.tag = tag;

        // A non-positive resource id means no prefix, and buildText then skips both the prefix and
        // its trailing space.
        prefixText = this.prefixResId > 0 ? this.activity.getString(this.prefixResId) : "";
        dayText = this.activity.getString(R.string.Time_day);
        hourText = this.activity.getString(R.string.Time_hour);
        minuteText = this.activity.getString(R.string.Time_minute);
        secondText = this.activity.getString(R.string.Time_second);
    }

    public void setColors(int dayColor, int hourColor,
                          int minuteColor, int secondColor) {
        this.dayColor = activity.resolveColor(dayColor);
        this.hourColor = activity.resolveColor(hourColor);
        this.minuteColor = activity.resolveColor(minuteColor);
        this.secondColor = activity.resolveColor(secondColor);

    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onCountdownEnd();
        }
    }

    /**
     * Returns the value from the latest tick, or -1 before the first tick.
     */
    public long getRemainingMillis() {
        return lastMillisUntilFinished != Long.MIN_VALUE ? lastMillisUntilFinished
                : -1;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        lastMillisUntilFinished = millisUntilFinished;

        // Integer division means the warning starts at 60999 ms (60 s) and then repeats on every
        // later tick, not just once.
        if (millisUntilFinished / 1000 <= 60 && listener != null) {
            listener.onWarning();
        }

        SpannableStringBuilder text = buildText(millisUntilFinished);

        String newText = text.toString();
        // The labels are compared as plain strings, so a label whose spans differ but whose text
        // matches is not sent again.
        if (!newText.equals(lastText)) {
            lastText = newText;

            if (listener != null) {
                listener.onTextUpdate(text, tag);
            }
        }
    }

    /**
     * Pushes a label for any time on every call. It does not update lastText or the stored
     * remaining time, so the next tick may send the same text again.
     */
    public void showRemaining(long millisUntilFinished) {
        SpannableStringBuilder text = buildText(millisUntilFinished);
        if (listener != null) {
            listener.onTextUpdate(text, tag);
        }
    }

    /**
     * Example: 90061000 ms becomes 90061 s, which gives 1 day, 1 hour (3661 / 3600), 1 minute (61
     * / 60) and 1 second.
     */
    private SpannableStringBuilder buildText(long millisUntilFinished) {

        /** Convert to seconds */
        millisUntilFinished /= 1000;

        /** Extract the "left over" days from the number of seconds total */
        long days = millisUntilFinished / (60 * 60 * 24);
        /** Extract the "left over" hours from the number of seconds total */
        long hours = (millisUntilFinished % (60 * 60 * 24)) / (60 * 60);
        /** Extract the "left over" minutes from the number of seconds total */
        long minutes = (millisUntilFinished % (60 * 60)) / 60;
        long seconds = millisUntilFinished % 60;


        SpannableStringBuilder text = new SpannableStringBuilder();
        if (prefixResId > 0) {
            text.append(prefixText).append(" ");
            // Number colouring starts just after the prefix and its space.
            spanCursor = prefixText.length() + 1;
        }


        appendUnits(days, hours, minutes, seconds, text);

        return text;
    }

    /**
     * The largest non-zero unit decides which units are shown, and every smaller unit is shown
     * even when it is zero. For example, 3725 s gives hours, minutes and seconds (1, 2, 5) but no
     * days.
     */
    protected void appendUnits(long days, long hours, long minutes, long seconds, SpannableStringBuilder text) {
        // 按天、时、分、秒拼接文字，并为每个数字单独着色

        if (days == 0 && hours == 0 && minutes == 0) {
            text.append(activity.getString(R.string.date_second, seconds));
        } else if (days == 0 && hours == 0) {
            text.append(activity.getString(R.string.date_minute, minutes)).append(" ");
            text.append(activity.getString(R.string.date_second, seconds));
        } else if (days == 0) {
            text.append(activity.getString(R.string.date_hour, hours)).append(" ");
            text.append(activity.getString(R.string.date_minute, minutes)).append(" ");
            text.append(activity.getString(R.string.date_second, seconds));
        } else {
            text.append(activity.getString(R.string.date_day, days)).append(" ");
            text.append(activity.getString(R.string.date_hour, hours)).append(" ");
            text.append(activity.getString(R.string.date_minute, minutes)).append(" ");
            text.append(activity.getString(R.string.date_second, seconds));
        }

        // Colours the numbers in the order they were appended. Each gap passed to appendSegment
        // must equal the length of the unit text and space that follow that number, or later spans
        // land on the wrong characters.
        if (days != 0 || hours != 0 || minutes != 0) {
            if (days == 0 && hours == 0) {
                spanCursor = appendSegment(minutes, text, minuteColor, 3); // 分钟
            } else if (days == 0) {
                spanCursor = appendSegment(hours, text, hourColor, 4); // 小时
                spanCursor = appendSegment(minutes, text, minuteColor, 3); // 分钟
            } else {
                spanCursor = appendSegment(days, text, dayColor, 3); // 天
                spanCursor = appendSegment(hours, text, hourColor, 4); // 小时
                spanCursor = appendSegment(minutes, text, minuteColor, 3); // 分钟
            }
        }
        // Seconds always come last, so the returned offset is not kept.
        appendSegment(seconds, text, secondColor, 2); // 秒
    }

    /**
     * Spans the digits of number starting at spanCursor, moves spanCursor to their end and returns
     * that end plus decimals, which skips the unit text. Example: with spanCursor 0 and minutes
     * 12, the span covers 0 to 2 and the next number starts at 5.
     */
    private int appendSegment(long number, SpannableStringBuilder text,
                              int color, int decimals) {
        String value = number + "";
        int end = spanCursor + value.length();
        // EXCLUSIVE_INCLUSIVE means text inserted right at the end of the digits takes on their
        // colour.
        text.setSpan(new ForegroundColorSpan(color), spanCursor, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spanCursor = end;
        return end + decimals;
    }

}
