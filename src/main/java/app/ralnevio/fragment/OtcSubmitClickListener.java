/*
 * Handles the submit button. If the code field holds more than whitespace, it runs OtcBurnCallable
 * on the io scheduler and delivers the reply to OtcResponseConsumer on the main thread. A progress
 * dialog is shown on subscribe and hidden on termination. If the field is empty or blank, it shows
 * an empty-code error and sends no request.
 */
package app.ralnevio.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import pl.fenlalia.gjd_zwd.R;

public final class OtcSubmitClickListener implements View.OnClickListener {
    public final SmartWatchOtcFragment fragment;
    /**
     * The root view handed to hideKeyboard, both here and again after the reply arrives.
     */
    public final View view;

    public OtcSubmitClickListener(SmartWatchOtcFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public final void onClick(View v) {
        SmartWatchOtcFragment.hideKeyboard(this.fragment, this.view);
        EditText editText = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_edit_text);

        // trim leading and trailing whitespace before checking for an empty code
        CharSequence text = editText.getText();
        int start = 0;
        // Two-pointer scan: start moves right past leading blanks, then end moves left past
        // trailing ones. For "  12 " it stops with start 2 and end 3, leaving "12". Empty or
        // all-blank text ends with start past end, so the length checked below is 0.
        int end = text.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            char current = text.charAt(startFound ? end : start);
            boolean isBlank = Character.isWhitespace(current) || Character.isSpaceChar(current);
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isBlank) {
                break;
            }
            end--;
        }

        if (text.subSequence(start, end + 1).length() > 0) {
            Observable observable = Observable.fromCallable(new OtcBurnCallable(this));
            Context context = SmartWatchOtcFragment.contextOf(this.fragment);
            ProgressDialog progressDialog = new ProgressDialog(context);
            Observable scheduled = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // Both the show and hide steps share one dialog instance, created for this click only.
            ShowProgressConsumer onSubscribe = new ShowProgressConsumer<>(progressDialog);
            Observable withProgress = scheduled.doOnSubscribe(onSubscribe);
            HideProgressAction hideProgress = new HideProgressAction(progressDialog);
            // doOnTerminate hides the dialog after either a reply or an error. Errors are passed
            // to the second subscribe argument, so they never reach OtcResponseConsumer.
            withProgress.doOnTerminate(hideProgress)
                    .subscribe(new OtcResponseConsumer<>(this), e -> { });
        } else {
            LinearLayout errorContainer = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_container);
            errorContainer.setVisibility(View.VISIBLE);
            TextView errorTextView = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_text_view);
            errorTextView.setText(this.fragment.getString(R.string.fragment_add_smart_watch_one_time_code_burn_empty_code));
            TextView timer = this.fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_timer_text_view);
            // Hides the lockout timer line, leaving only the empty-code message in the error area.
            timer.setVisibility(View.GONE);
        }
    }

}
