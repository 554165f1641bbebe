/*
 * Sends the one-time code typed into the fragment to the server as a blocking HTTP POST. It turns
 * the reply into a OneTimeCodeResponse whose status holds the HTTP code. It runs on the io
 * scheduler when the submit listener wraps it in an Observable, and an IOException from the call
 * goes down that chain's error path.
 */
package app.ralnevio.fragment;

import android.net.Uri;
import android.widget.EditText;

import com.google.gson.Gson;

import app.resources.ViewIds;
import app.model.DeviceRequest;
import app.network.address.ServerAddressProvider;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pl.fenlalia.androidutils.beans.Device;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.OneTimeCodeResponse;
import pl.fenlalia.gjd_zwd.R;

public final class OtcBurnCallable implements Callable {
    public final OtcSubmitClickListener listener;

    public final Object call() throws IOException {
        SmartWatchOtcFragment fragment = this.listener.fragment;
        long deviceId = fragment.mDeviceId;
        Device device = Device.PGPS;
        // The JSON body carries the device id read from the fragment's arguments and the fixed
        // device type string.
        DeviceRequest deviceCodeBean = new DeviceRequest(deviceId, "PGPS");
        Request.Builder requestBuilder = new Request.Builder();
        ServerAddressProvider address = GJDApplication.instance.getServerConfiguration();
        EditText codeEditText = fragment.findViewCached(ViewIds.fragment_add_smart_watch_one_time_code_edit_text);
        // The code is read from the field as typed and then URL-encoded. The whitespace trim in
        // the submit listener only gates the empty check, so surrounding spaces are sent too.
        String code = codeEditText.getText().toString();
        Request req = requestBuilder.url(address.getString(R.string.burn_code_url, address.getAryaAddress(), Uri.encode(code)))
                .post(RequestBody.create(MediaType.parse("application/json"), (new Gson()).toJson(deviceCodeBean)))
                .addHeader("Authorization", "Bearer " + GJDApplication.instance.getUserName())
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "*/*")
                .build();

        // A new client is built for each call, with a 30 s connect timeout and a 60 s read
        // timeout. execute() blocks until a reply arrives or a timeout ends it.
        Response response = new OkHttpClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS).readTimeout(60000L, TimeUnit.MILLISECONDS).build().newCall(req).execute();
        OneTimeCodeResponse result;
        // On 200 the body is ignored and closed, and a fresh response with status 200 is returned.
        if (response.code() == 200) {
            response.close();
            result = new OneTimeCodeResponse();
            result.status = 200;
        } else {
            ResponseBody body = response.body();
            // Gson returns null for a null or empty body. The fallback below then still yields an
            // object carrying the HTTP code, for example status 500 with no other fields set.
            result = new Gson().fromJson(body != null ? body.string() : null, OneTimeCodeResponse.class);
            if (result == null) {
                result = new OneTimeCodeResponse();
            }
            result.status = response.code();
        }
        return result;
    }

    public OtcBurnCallable(OtcSubmitClickListener listener) {
        this.listener = listener;
    }
}
