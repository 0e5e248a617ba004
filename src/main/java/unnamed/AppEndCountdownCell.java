/*
 * Shows a live countdown to an app's end time in the bottom area of a list cell and tells an
 * InfoListener when it reaches zero. init() stops any earlier timer, takes the remaining time as
 * the data's end time minus BaseRequest.getServerElapsed(), and starts a CountdownTimerText only
 * when that is positive. Each tick's text goes through showText() into the bottom info. Because
 * init() cancels first, each cell has at most one timer running.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class AppEndCountdownCell extends AppCardHolder {

    /**
     * Receives the cell's data when the countdown finishes, so the owner can refresh that item.
     */
    public interface InfoListener {
        void onInfoChanged(AppInfo info);
    }

    private InfoListener listener;

    private CountdownTimerText countdownTimer;

    /**
     * Bridges timer callbacks to the cell: warnings are ignored, each text update is shown in the
     * bottom info, and the end is forwarded to the listener.
     */
    private CountdownTimerText.Listener countdownListener = new CountdownTimerText.Listener() {

        @Override
        public void onWarning() {
        }

        @Override
        public void onTextUpdate(CharSequence text, int percent) {
            // The percent value is ignored; only the text is shown.
            showText(text);
        }

        @Override
        public void onCountdownEnd() {
            // With no listener set, the end of the countdown goes unreported.
            if (listener != null) {
                listener.onInfoChanged((AppInfo) getData());
            }
        }
    };

    public AppEndCountdownCell(MarketBaseActivity activity, ListContext listContext, AppInfo info) {
        super(activity, listContext, info);
    }

    /**
     * Protected so a subclass can send the countdown text somewhere else; here it fills the bottom
     * info with no second value.
     */
    protected void showText(CharSequence text) {
        setBottomInfo(text, null);
    }

    public void setStateListener(InfoListener listener) {
        this.listener = listener;
    }

    /**
     * Assigned in createBottomView(); it is null until that method has run.
     */
    public TextView infoText;

    public void setText(CharSequence text) {

        // A null text leaves the previous text in place. Unlike setTextVisibility(), this does not
        // check infoText, so createBottomView() must have run first.
        if (text != null) {
            infoText.setText(text);
        }

    }

    public void setTextVisibility(int visibility) {
        if (infoText != null)
            infoText.setVisibility(visibility);
    }

    public void init() {
        // Cancelling first keeps a re-init from leaving the old timer ticking alongside the new
        // one.
        cancelCountdown();
        long end = ((AppInfo) getData()).getEndTime();
        long delta = end - BaseRequest.getServerElapsed();

        // If the end time is at or before the server-based now, no timer starts and the bottom
        // text is left unchanged.
        if (delta > 0) {
            countdownTimer = new CountdownTimerText(getActivity(), countdownListener, -1, delta, 1000,
                    R.string.banner_action_end) {
                // Shows only the largest nonzero unit, and colors only its digits. Example: 0
                // days, 2 hours, 30 minutes gives "2 " plus hourText, with the span covering 1
                // character from spanCursor. 0 days, 0 hours, 0 minutes, 45 seconds gives "45 "
                // plus secondText, with a 2-character span.
                @Override
                protected void appendUnits(final long days, final long hours, final long minutes,
                        final long seconds,
                        SpannableStringBuilder text) {
                    // countdown in seconds,hours,minutes and days
                    if (days == 0 && hours == 0 && minutes == 0) {
                        text.append("" + seconds).append(" ").append(secondText);
                        spanPosition = spanCursor + String.valueOf(seconds).length();
                        text.setSpan(new ForegroundColorSpan(secondColor), spanCursor, spanPosition,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (days == 0 && hours == 0) {
                        text.append("" + minutes).append(" ").append(minuteText);
                        spanPosition = spanCursor + String.valueOf(minutes).length();
                        text.setSpan(new ForegroundColorSpan(minuteColor), spanCursor, spanPosition,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (days == 0) {
                        text.append("" + hours).append(" ").append(hourText);
                        spanPosition = spanCursor + String.valueOf(hours).length();
                        text.setSpan(new ForegroundColorSpan(hourColor), spanCursor, spanPosition,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        text.append("" + days).append(" ").append(dayText);
                        spanPosition = spanCursor + String.valueOf(days).length();
                        text.setSpan(new ForegroundColorSpan(dayColor), spanCursor, spanPosition,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                };
            };

            // All four unit colors use the same resource, so every unit's digits look alike.
            countdownTimer.setColors(R.color.general_rule_c_9,
                    R.color.general_rule_c_9, R.color.general_rule_c_9, R.color.general_rule_c_9);
            // Puts the starting value on screen at once, before start() begins ticking.
            countdownTimer.showRemaining(delta);
            countdownTimer.start();
        }
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public View createBottomView() {
        // The divider line from the shared layout is hidden, and the info text is kept to one line
        // so the countdown does not wrap.
        View bottomInflater = inflateLayout(R.layout.subject_info_bottom);
        View divider = bottomInflater.findViewById(R.id.deviderline);
        if (bottomInflater != null) {
            infoText = (TextView) bottomInflater.findViewById(R.id.txt_subject_info);
            divider.setVisibility(View.GONE);
            infoText.setSingleLine();
        }

        return bottomInflater;

    }

    @Override
    protected boolean isBottomHidden() {
        // The bottom area is always shown, so the countdown always has a place to appear.
        return false;
    }

    public int getOpWidth() {
        return getActivity().getDimensionPx(R.dimen.list_item_op_width);
    }

}
