/*
 * Sends requests to the driver endpoint as form POSTs and turns each reply into an ApiResult that
 * is handed to a callback. loadWithProgress runs fetchResponse on an IO thread and can show a
 * progress dialog that the user cannot cancel. On the main thread it passes the result to
 * dispatchResult, which picks onSuccess, onErrorCode or onFailure. fetchResponse builds the form
 * from app-wide state in GJDApplication and picks one of two shared OkHttp clients. It uses
 * parseErrorCode and parseParams to spot error replies before letting the request parse a normal
 * reply.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.network.address.ServerAddressProvider;
import app.model2.BaseBean;
import app.net.request.LoginRequest;
import app.net.request.Request2;
import app.util.ParamReader;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.fenlalia.androidutils.enums.LoconServiceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class ApiClient {

    /**
     * Shared by every request except LoginRequest, with a 30-second connect timeout and a
     * 60-second read timeout.
     */
    public static final OkHttpClient defaultClient = new OkHttpClient.Builder()
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .build();

    // longer read timeout, used for LoginRequest
    public static final OkHttpClient longPollClient = new OkHttpClient.Builder()
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(180000L, TimeUnit.MILLISECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .build();

    /**
     * Status 0 means a reply arrived: an error code other than -1 goes to onErrorCode with its
     * values, otherwise the payload goes to onSuccess. Any other status, such as the 1 that
     * fetchResponse returns on HTTP or IO failure, goes to onFailure.
     */
    public <T extends BaseBean> void dispatchResult(ApiResult<T> result, ResultCallback<T> callback) {
        if (result.status == 0) {
            if (result.errorCode != -1) {
                callback.onErrorCode(result.errorCode, result.values);
            } else {
                callback.onSuccess(result.payload);
            }
        } else {
            callback.onFailure();
        }
    }

    // returns the fields following the error code in the first '*'-separated message
    public final String[] parseParams(String response) {
        // For example, "GJD_E,12,a,b*next" keeps "GJD_E,12,a,b", which splits into four fields.
        // The first two fields are dropped, so the result is {"a","b"}.
        String firstMsg = response.split("\\*")[0];
        String[] execStatus = firstMsg.split(",");
        if (execStatus.length > 2) {
            String[] result = new String[execStatus.length - 2];
            System.arraycopy(execStatus, 2, result, 0, execStatus.length - 2);
            return result;
        } else {
            // With two or fewer fields, such as "GJD_E,12", the result is a one-element array
            // holding null, not an empty array.
            return new String[]{null};
        }
    }

    // error responses start with "GJD_E,<code>"; returns -1 for any other response
    public final int parseErrorCode(String response) {
        // Only the second comma field of the first message is parsed, so "GJD_E,12*x" gives 12. A
        // non-numeric code throws NumberFormatException, which fetchResponse does not catch, so it
        // reaches doOnError as a failure.
        String errPrefix = "GJD_e".toUpperCase() + ",";
        if (response.trim().startsWith(errPrefix)) {
            String firstMsg = response.split("\\*")[0];
            String errorCode = firstMsg.split(",")[1];
            return Integer.parseInt(errorCode);
        } else {
            return -1;
        }
    }

    public <T extends BaseBean> Disposable loadWithProgress(Request2<T> request,
                                                   ResultCallbackAdapter<T> callback,
                                                   boolean showProgress,
                                                   Context context) {

        // The dialog is null when showProgress is false, and every later step checks for that.
        ProgressDialog dialog = showProgress ? new ProgressDialog(context) : null;

        // fetchResponse blocks on the network, so it runs on Schedulers.io(). The dispatch and
        // dialog handling run on the main thread because they come after observeOn.
        Observable observable = Observable
                .fromCallable(() -> fetchResponse(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<ApiResult<T>>) json -> dispatchResult(json, callback))
                .doOnError((Consumer<Throwable>) e -> callback.onFailure())
                .doOnTerminate(() -> {
                    // Runs after success or error. It dismisses only a dialog that still has a
                    // window and is showing, and any IllegalArgumentException from dismiss is
                    // swallowed.
                    try {
                        if (dialog != null) {
                            Window window = dialog.getWindow();
                            if (window != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // ignored
                    }
                });

        // The dialog is shown when subscribe is called, on the calling thread, with the request's
        // own message resource.
        Consumer<Disposable> onSubscribe = disposable -> {
            if (dialog != null) {
                try {
                    dialog.setMessage(context.getString(request.getDialogMessageRes()));
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    // ignored
                }
            }
        };
        // The consumers are empty because the result is already delivered by doOnNext and
        // doOnError. The empty error consumer keeps errors out of RxJava's global handler. The
        // returned Disposable lets the caller stop delivery.
        return observable.doOnSubscribe(onSubscribe).subscribe(result -> { }, e -> { });
    }


    /**
     * Blocks until the reply is read. Status 0 with a payload or error code means a reply was
     * parsed; status 1 with a null payload covers non-2xx replies and IOExceptions.
     */
    public <T extends BaseBean> ApiResult<T> fetchResponse(Request2<T> request) {
        ServerAddressProvider config = GJDApplication.instance.getServerConfiguration();
        String url = config.getString(R.string.driver_address_p2, config.getDriverAddress(), config.getContextAddress());

        Request.Builder builder = new Request.Builder().url(url);
        FormBody.Builder body = new FormBody.Builder()
                .add("v", "7.2.11")
                .add("mp", String.valueOf(1))
                .add("at", String.valueOf(LoconServiceType.ZWD.getCode()))
                .add("l", Locale.getDefault().getLanguage())
                .add("pv", "20397")
                .add("pn", GJDApplication.instance.getPackageName())
                .add("pns", "");

        // The session token goes in field m only when it is non-empty.
        if (!TextUtils.isEmpty(GJDApplication.instance.getSessionToken())) {
            body.add("m", GJDApplication.instance.getSessionToken());
        }

        // The user name goes in field sk only for requests that require login and only when the
        // name is non-empty.
        if (request.requiresLogin() && !TextUtils.isEmpty(GJDApplication.instance.getUserName())) {
            body.add("sk", GJDApplication.instance.getUserName());
        }

        Response response = null;
        try {
            // request.toMessage() is URL-encoded as UTF-8 before it is added as field f. An
            // encoding failure is an IOException and lands in the catch below.
            body.add("f", URLEncoder.encode(request.toMessage(), "UTF-8"));
            builder.post(body.build());
            if (request instanceof LoginRequest) {
                response = longPollClient.newCall(builder.build()).execute();
            } else {
                response = defaultClient.newCall(builder.build()).execute();
            }
            if (response.isSuccessful()) {
                // The body is trimmed once here, so parseErrorCode and parseParams see the same
                // text.
                String responseString = response.body().string().trim();
                int errorCode = parseErrorCode(responseString);
                if (errorCode != -1) {
                    return new ApiResult<>(0, request, errorCode, parseParams(responseString));
                } else {
                    // The request parses the trimmed reply, and payload.apply() runs before the
                    // result is returned. An exception from either reaches the subscriber's
                    // doOnError.
                    T payload = request.parseResponse(new ParamReader(responseString));
                    payload.apply();
                    return new ApiResult<>(0, request, payload);
                }
            } else {
                int httpErrorCode = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Closing the response releases the connection on every path, including the early
            // returns above.
            if (response != null && response.body() != null) {
                response.close();
            }
        }
        // Reached for non-2xx replies and caught IOExceptions.
        return new ApiResult<>(1, request, null);
    }

}
