/*
 * Counts down the lockout after the last allowed code attempt. Each tick shows the time left as
 * mm:ss, and when it ends it hides the error and enables the submit button again. finishTime is an
 * absolute wall-clock time, and the fragment reads it back in onResume to build a fresh timer
 * after a pause.
 */
package app.ralnevio.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.fenlalia.gjd_zwd.R;

public final class OtcCountDownTimer extends CountDownTimer {
    public final SmartWatchOtcFragment fragment;
    /**
     * A one-element array used as a mutable holder shared with whoever created the timer; each
     * tick overwrites its only slot.
     */
    public final long[] remainingTime;
    public final long finishTime;

    public void onFinish() {
        LinearLayout errorContainer = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_container);
        errorContainer.setVisibility(View.GONE);
        TextView timerTextView = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_timer_text_view);
        timerTextView.setVisibility(View.GONE);
        TextView errorTextView = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_text_view);
        errorTextView.setText(this.fragment.getString(R.string.fragment_add_smart_watch_one_time_code_error));
        Button nextButton = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_next_button);
        nextButton.setEnabled(true);
    }

    public void onTick(long interval) {
        // The time left comes from finishTime and the clock rather than from the tick argument, so
        // the display stays tied to the server's end time.
        this.remainingTime[0] = this.finishTime - System.currentTimeMillis();
        TextView timerTextView = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_timer_text_view);
        // Formatting the duration as a UTC date makes mm:ss read as minutes and seconds, so 125000
        // ms shows 02:05. Whole hours wrap, so 3725000 ms also shows 02:05.
        SimpleDateFormat timerFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        timerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timerTextView.setText(this.fragment.getString(R.string.fragment_add_smart_watch_one_time_code_error_timer, timerFormat.format(new Date(this.remainingTime[0]))));
    }

    public OtcCountDownTimer(SmartWatchOtcFragment fragment, long[] remainingTime, long finishTime, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.remainingTime = remainingTime;
        this.finishTime = finishTime;
    }
}
