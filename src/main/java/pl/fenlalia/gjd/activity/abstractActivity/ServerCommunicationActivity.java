/*
 * Provides a base activity that sends server requests through the application's shared
 * communicator and turns failures into messages or actions for the user. Each executeRequest and
 * sendRequest overload leads to executeRequestWithOptions, which wraps the caller's ResultCallback
 * in an adapter. Successes pass straight through, while failures and server error codes go to the
 * caller's callback first and are handled here only when that callback returns false. Two public
 * flags let subclasses choose whether the error dialogs can be dismissed. onResume and onPause
 * register and unregister a local broadcast receiver for the retry action, and onResume also acts
 * on a pending-logout flag held by the application.
 */
package pl.fenlalia.gjd.activity.abstractActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.network.ResultCallback;
import app.network.ResultCallbackAdapter;
import app.net.request.Request2;
import app.model2.BaseBean;
import d.a.a.receiver.FinishOnResumeReceiver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.InfoScreenActivity;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.service.GJDPingService;
import pl.fenlalia.gjd_zwd.R;

/**
 * Base class for activities which communicate with servers
 */
public abstract class ServerCommunicationActivity extends CommonActivity
{
    /**
     * Cancelable flag passed only to the dialog for error code 5, the server's list of problems.
     */
    public boolean cancelableOnError = true;
    /**
     * Cancelable flag for the dialogs of error codes 0, 3, 4 and 6 and for the fallback of code 9.
     * In onFailure, when the internet is reachable, true makes the activity call logoutAndFinish
     * instead of showing the servers-unavailable dialog.
     */
    public boolean cancelableOnInternalError = false;
    /**
     * Non-null exactly while registered with LocalBroadcastManager: onResume creates and registers
     * it, and onPause unregisters and clears it.
     */
    public FinishOnResumeReceiver retryReceiver;

    /**
     * Each non-blank line gets the space resource in front and "<br />" after it, and every line
     * after the first non-blank one is preceded by the dot resource. The built HTML is parsed by
     * htmlToSpanned and flattened with toString, so the markup spans are dropped. Example: lines
     * "a", "", "b" build space+"a<br />"+dot+space+"b<br />".
     */
    public static String formatHtmlList(String html)
    {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // String.split treats the newLine resource as a regular expression and drops trailing
        // empty pieces.
        for(String line : html.split((GJDApplication.instance.getString(R.string.newLine))))
        {
            // Blank or whitespace-only lines are skipped and leave isFirst unchanged, so leading
            // empty lines produce no dot.
            if(!line.trim().isEmpty())
            {
                if(!isFirst)
                {
                    sb.append(GJDApplication.instance.getString(R.string.dot));
                }
                else
                {
                    isFirst = false;
                }
                sb.append(GJDApplication.instance.getString(R.string.space));
                sb.append(line);
                sb.append("<br />");
            }
        }
        return PackageViewUtilsKt.htmlToSpanned(sb.toString()).toString();
    }

    /**
     * Uses true as the default for connectionCritical.
     */
    public <T extends BaseBean> void executeRequest(Request2<T> request,
                                                    ResultCallback<T> callback)
    {
        executeRequestWithOptions(request, callback, true);
    }

    public <T extends BaseBean> void executeRequest(Request2<T> request, ResultCallback<T> callback, boolean connectionCritical)
    {
        executeRequestWithOptions(request, callback, connectionCritical);
    }

    /**
     * Same as the two-argument executeRequest, under another name.
     */
    public <T extends BaseBean> void sendRequest(Request2<T> request, ResultCallback<T> callback)
    {
        executeRequest(request, callback);
    }

    public <T extends BaseBean> void sendRequest(Request2<T> request, ResultCallback<T> callback, boolean connectionCritical)
    {
        executeRequestWithOptions(request, callback, connectionCritical);
    }

    /**
     * Passes the request and this activity to the shared communicator. The caller's callback is
     * wrapped so that the caller decides first and this class supplies the default handling.
     */
    public <T extends BaseBean> void executeRequestWithOptions(Request2<T> request,
                                                               ResultCallback<T> callback, boolean connectionCritical)
    {
        GJDApplication.communicator.loadWithProgress(request, new ResultCallbackAdapter<T>(){
            @Override
            public void onSuccess(T result)
            {
                callback.onSuccess(result);
            }

            @Override
            public boolean onFailure()
            {
                // A false return means the caller did not handle the failure, so the default
                // reaction below runs.
                if(!callback.onFailure())
                {
                    // The connectivity check runs on an IO thread, and its result arrives on the
                    // main thread, where dialogs and setResult can be called. A true value means
                    // the network is up, so the failure is treated as the servers being
                    // unreachable.
                    Observable.fromCallable(PackageViewUtilsKt::isInternetAvailable)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(value ->
                            {
                                if(value)
                                {
                                    if(cancelableOnInternalError)
                                    {
                                        logoutAndFinish();
                                    }
                                    else
                                    {
                                        // Result code -10000 is set before the dialog is shown, so
                                        // a calling activity receives it when this one finishes.
                                        setResult(-10000);
                                        PackageViewUtilsKt.showSimpleDialogWithFlag(ServerCommunicationActivity.this, null, ServerCommunicationActivity.this.getString(R.string.global_serversUnavailible), true);
                                    }
                                }
                                else
                                {
                                    setResult(-10000);
                                    PackageViewUtilsKt.showSimpleDialogWithFlag(ServerCommunicationActivity.this, null, ServerCommunicationActivity.this.getString(R.string.global_connectionFailed), true);
                                }
                            });
                }

                // Runs as soon as the check is scheduled, without waiting for it, and whether or
                // not the caller handled the failure. Returning true marks the failure as handled.
                ServerCommunicationActivity.this.stopService(new Intent(ServerCommunicationActivity.this, GJDPingService.class));
                return true;
            }

            @Override
            public boolean onErrorCode(int errCode, final String[] errParams)
            {
                // The caller's callback is asked first. Only when it returns false is the code
                // mapped to a default dialog or action below, and any unlisted code reaches
                // default.
                if(!callback.onErrorCode(errCode, errParams))
                {
                    final CommonActivity activity = ServerCommunicationActivity.this;
                    switch(errCode)
                    {
                        // unsupported frame or wrong parameters
                        case 0:
                            // Codes 0, 2, 3, 4 and 6 follow the same pattern: a non-empty first
                            // parameter is shown as HTML, otherwise a built-in message for that
                            // code. errText is declared here and reused by the later cases because
                            // they share the switch block's scope.
                            String errText = errParams[0];
                            PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null,
                                    (TextUtils.isEmpty(errText) ?
                                            GJDApplication.instance.getString(R.string.dialog_error_unsupportedFrameOrParameters) :
                                            PackageViewUtilsKt.htmlToSpanned(errText)),
                                    cancelableOnInternalError);
                            break;
                        // session rejected
                        case 1:
                            logoutAndFinish();
                            break;
                        // no tokens
                        case 2:
                            errText = errParams[0];
                            // Unlike the other message codes, this dialog takes no cancelable
                            // flag.
                            PackageViewUtilsKt.showSimpleDialog(activity, null,
                                    (TextUtils.isEmpty(errText) ?
                                            GJDApplication.instance.getString(R.string.dialog_error_noTokens) :
                                            PackageViewUtilsKt.htmlToSpanned(errText)));
                            break;
                        // internal error
                        case 3:
                            errText = errParams[0];
                            PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null,
                                    (TextUtils.isEmpty(errText) ?
                                            GJDApplication.instance.getString(R.string.dialog_error_internal) :
                                            PackageViewUtilsKt.htmlToSpanned(errText)),
                                    cancelableOnInternalError);
                            break;
                        // not implemented
                        case 4:
                            errText = errParams[0];
                            PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null,
                                    (TextUtils.isEmpty(errText) ?
                                            GJDApplication.instance.getString(R.string.dialog_error_notImplemented) :
                                            PackageViewUtilsKt.htmlToSpanned(errText)),
                                    cancelableOnInternalError);
                            break;
                        // illegal application
                        case 6:
                            errText = errParams[0];
                            PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null,
                                    (TextUtils.isEmpty(errText) ?
                                            GJDApplication.instance.getString(R.string.dialog_error_illegalAplication) :
                                            PackageViewUtilsKt.htmlToSpanned(errText)),
                                    cancelableOnInternalError);
                            break;
                        // list of problems sent by the server
                        case 5:
                            // Uses cancelableOnError rather than cancelableOnInternalError, and
                            // formats the first parameter with formatHtmlList.
                            PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null,
                                    formatHtmlList(errParams[0]),
                                    cancelableOnError);
                            break;
                        // message with optional send action
                        case 7:
                            // Reads four parameters: the message text followed by three more
                            // values.
                            String title = errParams[0];
                            String year = errParams[1];
                            String month = errParams[2];
                            String day = errParams[3];
                            final ResultCallback<T> callbackInternal = callback;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setMessage(title);
                            // One listener serves both buttons. onNoAppDialogClick receives the
                            // button choice to tell them apart, together with year, month and the
                            // caller's callback.
                            DialogInterface.OnClickListener confirmHandle = new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int choice)
                                {
                                    PackageViewUtilsKt.onNoAppDialogClick(activity, year, month, callbackInternal, dialog, choice);
                                }
                            };

                            // Setting Positive Yes Btn
                            if(year != null && !year.isEmpty() &&
                               month != null && !month.isEmpty())
                            {
                                // The send button is added only when year and month are both
                                // non-null and non-empty; otherwise only close is offered. Because
                                // of setCancelable(false) below, a button must be pressed to leave
                                // the dialog.
                                alertDialog.setPositiveButton(activity.getString(R.string.send), confirmHandle);
                            }
                            // Setting Close Btn
                            alertDialog.setNegativeButton(activity.getString(R.string.close), confirmHandle);
                            // Setting Dialog Cancel off
                            alertDialog.setCancelable(false);
                            // Showing Alert Message
                            alertDialog.create().show();
                            break;
                        // paid feature
                        case 9:
                            // Needs a loaded upsellSchema and a non-empty first parameter, which
                            // is parsed as the numeric id of the info screen. That screen is shown
                            // by InfoScreenActivity, started for result with request code 1 and
                            // given this activity's local class name.
                            if(GJDApplication.instance.upsellSchema != null && !TextUtils.isEmpty(errParams[0]))
                            {
                                long screenId = Long.parseLong(errParams[0]);
                                UpsellSchema.InfoScreen infoScreen = GJDApplication.instance.upsellSchema.getInfoScreen(screenId);
                                Intent intent = new Intent(ServerCommunicationActivity.this, InfoScreenActivity.class);
                                intent.putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", infoScreen);
                                intent.putExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME", ServerCommunicationActivity.this.getLocalClassName());
                                ServerCommunicationActivity.this.startActivityForResult(intent, 1);
                            }
                            else
                            {
                                // Without a schema or a screen id, the not-implemented message is
                                // shown instead.
                                PackageViewUtilsKt.showSimpleDialogWithFlag(ServerCommunicationActivity.this, null,
                                        GJDApplication.instance.getString(R.string.dialog_error_notImplemented),
                                        cancelableOnInternalError);
                            }
                            break;
                        // relogin required, the app is restarted
                        case 11:
                            // The relogin button sets the result code, starts the package's launch
                            // intent and then ends the process with Runtime.exit(0). The launch
                            // must come before exit, since nothing runs after it.
                            PackageViewUtilsKt.showDialogWithListener(activity, null, activity.getString(R.string.no_child_relogin), true, true, getString(R.string.relogin), (dialog, which) -> {
                                setResult(-10000);
                                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                startActivity(mStartActivity);
                                Runtime.getRuntime().exit(0);
                            });
                            break;
                        default:
                            // Returning false leaves an unlisted code unhandled, whereas every
                            // listed case breaks out to return true.
                            return false;
                    }
                }
                return true;
            }
        }, connectionCritical, this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregistering on pause means retry broadcasts reach this activity only while it is
        // resumed, and clearing the field lets onResume register a fresh receiver.
        if (retryReceiver != null)
        {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(retryReceiver);
            retryReceiver = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The in-progress check keeps a second logout from starting while one is already running.
        if(GJDApplication.instance.logoutPending && !GJDApplication.instance.logoutInProgress)
        {
            logoutAndFinish();
        }

        // The null check prevents a second registration of the receiver while one is still
        // registered.
        if (retryReceiver == null)
        {
            retryReceiver = new FinishOnResumeReceiver(this);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(retryReceiver, new IntentFilter("pl.fenlalia.gjd.IntentActions.RETRY_COMMUNICATION"));
        }
    }
}
