/*
 * Logs in with a code obtained from ObtainPlayCodeActivity. On first creation that activity is
 * started with this intent's extras, and a -10009 result carrying a code triggers a LoginRequest.
 * This class is its own callback, so success, failure and error codes all land here; success
 * returns the response with -10005, like the password login. Error 8 hands over to registration
 * with the number from the server, and that result, or any cancellation, is passed back up.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import app.network.ResultCallback;
import app.net.request.LoginRequest;
import app.model2.BaseBean;
import app.model2.ParcelableContainer;

import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd_zwd.R;

public class LoginWithPlayActivity extends ServerCommunicationActivity implements ResultCallback {

    public LoginRequest playCodeRequest;
    public String playCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActionBarHidden(true);
        requireSession = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped on recreation so the code screen is not launched twice.
        if (savedInstanceState != null) {
            return;
        }
        final Intent intent = new Intent(LoginWithPlayActivity.this, ObtainPlayCodeActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, 10001);
    }

    @Override
    public void onSuccess(BaseBean bean) {
        // Clearing the stored request means no later failure can trigger a retry.
        playCodeRequest = null;

        LoginWithPlayActivity.this.setResult(-10005, new Intent()
                .putExtra("pl.fenlalia.gjd.IntentExtras.LOGIN_RESPONSE", (Parcelable) (ParcelableContainer) bean));
        LoginWithPlayActivity.this.finish();
    }

    @Override
    public boolean onFailure() {
        // Retries once: the request is cleared inside the delayed task after it is resent, so a
        // failure of the resent request finds null and returns false.
        if (playCodeRequest == null) {
            return false;
        }

        // Retry the login request once after a short delay
        new Handler().postDelayed(() -> {
            executeRequest(playCodeRequest, LoginWithPlayActivity.this);
            playCodeRequest = null;
        }, 2000);
        return true;
    }

    @Override
    public boolean onErrorCode(int code, String[] params) {
        if (code == 8) {
            final Intent intent = new Intent(LoginWithPlayActivity.this, RegisterWithPlayFormActivity.class);
            intent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", params[0]);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE", playCode);
            startActivityForResult(intent, 10002);
            return true;
        } else if (code == 3) {
            Toast.makeText(LoginWithPlayActivity.this, R.string.activity_loginWithPlay_serverInternalError, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            // Any other result from the code screen cancels the whole Play login.
            if (resultCode == -10009) {
                playCode = data.getStringExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE");
                playCodeRequest = new LoginRequest(playCode);
                executeRequestWithOptions(playCodeRequest, this, true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            // Results from registration (10002) and any cancellation are forwarded unchanged and
            // close this screen.
            if (requestCode == 10002 || resultCode == RESULT_CANCELED) {
                setResult(resultCode, data);
                finish();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
