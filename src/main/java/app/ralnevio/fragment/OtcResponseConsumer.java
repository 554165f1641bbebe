/*
 * Receives the OneTimeCodeResponse on the main thread and shows the success dialog for status 200.
 * For any other status it shows the error with the try counts and lockout end. In both cases it
 * then hides the soft keyboard.
 */
package app.ralnevio.fragment;

import io.reactivex.functions.Consumer;

import pl.fenlalia.gjd.beans.OneTimeCodeResponse;

public final class OtcResponseConsumer<T> implements Consumer {
    public final OtcSubmitClickListener listener;

    public void accept(Object result) {
        OneTimeCodeResponse res = (OneTimeCodeResponse) result;

        String msg = "Response is: " + res;
        if (res.status == 200) {
            SmartWatchOtcFragment.showBurnSuccess(this.listener.fragment);
        } else {
            SmartWatchOtcFragment.showOtcError(this.listener.fragment, res.errorCode, res.tryNumber, res.maxTryNumber, res.blockedTo);
        }

        SmartWatchOtcFragment.hideKeyboard(this.listener.fragment, this.listener.view);
    }

    public OtcResponseConsumer(OtcSubmitClickListener listener) {
        this.listener = listener;
    }
}
