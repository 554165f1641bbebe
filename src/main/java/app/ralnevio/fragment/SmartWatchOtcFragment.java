/*
 * Screen where the user enters a one-time code for a smart watch device whose id comes from the
 * fragment arguments. onViewCreated wires the buy, call-center and submit views. It also sends a
 * subscriptions request whose reply decides how the other-payments link looks. The submit chain
 * reports back through showBurnSuccess or showOtcError, and showOtcError may lock the submit
 * button behind an OtcCountDownTimer that onPause cancels and onResume rebuilds. The host must
 * implement DeleteListener, which is asked to delete the device after a successful burn.
 */
package app.ralnevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.resources.ViewIds;
import app.mypackages.BaseServerFragment;
import app.listener.DeleteListener;
import app.network.ResultCallbackAdapter;
import app.net.request.SetUserRequest;
import app.model2.BaseBean;
import app.model2.LocationHolder;

import java.util.Collection;
import java.util.HashMap;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.MyPackagesActivity;
import pl.fenlalia.gjd.beans.DeviceContext;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.OneTimeCodeResponse;
import pl.fenlalia.gjd_zwd.R;

public final class SmartWatchOtcFragment extends BaseServerFragment {
    /**
     * Stores the device id in the arguments under the same key that onViewCreated reads.
     */
    public static final Fragment newInstance(long id) {
        Fragment result = null;
        Bundle args = new Bundle();
        args.putLong("pl.fenlalia.gjd.IntentExtras.ID", id);
        result = new SmartWatchOtcFragment();
        result.setArguments(args);

        return result;
    }

    /**
     * The attached context, used by contextOf and getTitleRes; it is null before onAttach.
     */
    public Context mContext;
    /**
     * Set once showOtcError starts a lockout. It stays set after onPause cancels it, which is how
     * onResume knows a timer must be rebuilt.
     */
    public CountDownTimer mCountdownTimer;
    public DeleteListener mSmartWatchOtcCallbacks;
    public long mDeviceId;
    /**
     * Maps view ids to looked-up views; it is created on first lookup and cleared in
     * onDestroyView.
     */
    public HashMap<Integer, View> viewCache;


    public SmartWatchOtcFragment() {
    }

    @Override
    public int getLayoutRes() {
        return  R.layout.fragment_add_smart_watch_one_time_code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On result code -46 the tracker status is set to 1 and the host is asked to delete this
        // device. Any other result goes to the base class.
        if (resultCode == -46)
        {
            GpsTracker gpsTracker = GJDApplication.instance.getGpsTracker(mDeviceId);
            gpsTracker.setTrackerStatus(1);
            mSmartWatchOtcCallbacks.onDeleteRequested(mDeviceId);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(final Context pContext) {
        super.onAttach(pContext);
        mContext = pContext;

        // Only a host implementing DeleteListener is accepted; any other context fails here with a
        // RuntimeException.
        if (pContext instanceof DeleteListener) {
            mSmartWatchOtcCallbacks = (DeleteListener) pContext;
        } else {
            throw new RuntimeException(pContext.toString() + " must implement mSmartWatchOtcCallbacks");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewCache != null) {
            // Cached views belong to the destroyed view tree, so the cache is emptied so that a
            // new view's lookups find fresh views.
            viewCache.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCountdownTimer != null) {
            // A CountDownTimer cannot be paused, so it is cancelled here and replaced in onResume.
            mCountdownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCountdownTimer != null) {
            // Rebuilds the timer from the saved end time. For example, a pause 30 s into a 90 s
            // lockout gives a new 60000 ms timer. If the end time has already passed, the negative
            // length makes the new timer run onFinish at once.
            long blockedTo = ((OtcCountDownTimer) mCountdownTimer).finishTime;
            long[] remainingTime = new long[1];
            remainingTime[0] = blockedTo - System.currentTimeMillis();
            mCountdownTimer = new OtcCountDownTimer(this, remainingTime, blockedTo, remainingTime[0], 1000L);
            mCountdownTimer.start();
        }
    }

    @Override
    public int getTitleRes() {
        // Class names are compared exactly, so only a MyPackagesActivity host, and not a subclass,
        // gets the activate title.
        if (mContext.getClass().getName().equals(MyPackagesActivity.class.getName())) {
            return R.string.activate;
        }
        return R.string.activityNames_ralneVio;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mDeviceId keeps its previous value, which is 0 for a fresh
            // instance.
            mDeviceId = args.getLong("pl.fenlalia.gjd.IntentExtras.ID");
        }

        Button otcButton = findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_buy_code_button);
        otcButton.setText(getString(R.string.fragment_add_smart_watch_one_time_code_buy_code));
        otcButton.setOnClickListener(new OtcClickListener(0, this));

        TextView uhdTextView = findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_uhd_text_view);
        uhdTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        uhdTextView.setOnClickListener(new OtcClickListener(1, this));

        Button submitButton = findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_next_button);
        submitButton.setOnClickListener(new OtcSubmitClickListener(this, view));

        SetUserRequest request = new SetUserRequest(DeviceContext.PGPS);
        // Inside this anonymous handler, this is the ActivityHolder, and that holder is what the
        // two listeners below receive.
        serverActivity.sendRequest(request, new ActivityHolder() {
            @Override
            public void onSuccess(BaseBean pResponse) {
                LocationHolder pResponseFrame = (LocationHolder) pResponse;
                Collection subscriptions = pResponseFrame.location.subscriptions;
                // "zwdGms" is this build's flavor, compared with the senior flavor
                if (!subscriptions.isEmpty() && !"zwdGms".equals("senior")) {
                    if (GJDApplication.instance.getCurrentOperator() == OperatorEnum.ORANGE
                            || GJDApplication.instance.getCurrentOperator() == OperatorEnum.PLUS) {
                        TextView textView = findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_buy_code_other_payments_text_view);
                        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                        textView.setTextColor(ContextCompat.getColor(contextOf(SmartWatchOtcFragment.this), R.color.primary));
                        textView.setOnClickListener(new UpsellClickListener(this, pResponseFrame));
                    } else if (GJDApplication.instance.getCurrentOperator() == OperatorEnum.T_MOBILE
                            || GJDApplication.instance.getCurrentOperator() == OperatorEnum.PLAY) {
                        TextView textView = findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_buy_code_other_payments_text_view);
                        textView.setText(getString(R.string.fragment_add_smart_watch_one_time_code_buy_code_other_payments_google_play));
                        textView.setOnClickListener(new StartSubscriptionListener(this));
                    }
                } else {
                    TextView textView = findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_buy_code_other_payments_text_view);
                    textView.setVisibility(View.GONE);
                }
            }
        }, true);
    }

    /**
     * Reply handler of the subscriptions request; the click listeners it sets reach the fragment
     * through it.
     */
    public abstract class ActivityHolder extends ResultCallbackAdapter {
        /**
         * Bound to the enclosing fragment when the holder is created.
         */
        public final SmartWatchOtcFragment fragment = SmartWatchOtcFragment.this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // On a miss the view is searched under getView() and stored. If there is no root view yet,
        // null is returned and nothing is cached. A view that is not found is stored as null, so
        // it is searched again on the next call.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public static final Context contextOf(SmartWatchOtcFragment fragment) {
        return fragment.mContext;
    }

    public static final void hideKeyboard(SmartWatchOtcFragment fragment, View view) {
        fragment.activity.hideSoftInput(view);
    }

    public static final void showBurnSuccess(final SmartWatchOtcFragment fragment) {
        LinearLayout errorContainer = fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_container);
        errorContainer.setVisibility(View.GONE);

        // The dialog has only a positive button, handled by OtcDismissClickListener.
        PackageViewUtilsKt.showDialog(fragment.getActivity(), null,
                fragment.getString(R.string.fragment_add_smart_watch_one_time_code_code_burn_code_success),
                fragment.getString(R.string.ok),
                null,
                new OtcDismissClickListener(fragment));
    }

    public static final void showFragment(final SmartWatchOtcFragment fragment, int pId, Fragment pFragment, boolean pPutToBackStack) {
        fragment.replaceFragment(pId, pFragment, pPutToBackStack);
    }

    public static final void showOtcError(final SmartWatchOtcFragment fragment, OneTimeCodeResponse.ErrorCode errorCode, int tryNumber, int maxTryNumber, long blockedTo) {
        String error = "";
        if (errorCode != null) {
            // Maps the error code's ordinal to a message. A null code or an ordinal above 4 leaves
            // the error text empty, while the try counts are still shown.
            switch (errorCode.ordinal()) {
                case 0:
                    error = fragment.getString(R.string.one_time_code_invalid_code);
                    break;
                case 1:
                    error = fragment.getString(R.string.one_time_code_code_already_used);
                    break;
                case 2:
                    error = fragment.getString(R.string.one_time_code_code_expired);
                    break;
                case 3:
                    error = fragment.getString(R.string.one_time_code_undefined_error);
                    break;
                case 4:
                    error = fragment.getString(R.string.one_time_code_user_blocked);
                    break;
            }
        }

        LinearLayout errorContainer = fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_container);
        errorContainer.setVisibility(View.VISIBLE);
        TextView errorTextView = fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_text_view);
        // The message resource is filled with the error text, the try number and the maximum, for
        // example the invalid-code text, 2 and 3.
        String messageFormat = fragment.getString(R.string.fragment_add_smart_watch_one_time_code_error, error, tryNumber, maxTryNumber);

        errorTextView.setText(String.format(messageFormat));

        // The lockout starts only when tryNumber equals maxTryNumber exactly. A larger tryNumber
        // shows the error without disabling the button.
        if (tryNumber == maxTryNumber) {
            Button nextButton = fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_next_button);
            nextButton.setEnabled(false);

            long[] remainingTime = new long[1];
            // blockedTo is measured against System.currentTimeMillis, so it is read as epoch
            // milliseconds. For example, a value 300000 ms ahead gives a five-minute countdown
            // that ticks every second.
            remainingTime[0] = blockedTo - System.currentTimeMillis();
            TextView timerTextView = fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_error_timer_text_view);
            timerTextView.setVisibility(View.VISIBLE);

            // The timer is stored in the fragment so onPause and onResume can stop and rebuild it;
            // its onFinish enables the button again.
            fragment.mCountdownTimer = new OtcCountDownTimer(fragment, remainingTime, blockedTo, remainingTime[0], 1000L);
            fragment.mCountdownTimer.start();
        }
    }
}
