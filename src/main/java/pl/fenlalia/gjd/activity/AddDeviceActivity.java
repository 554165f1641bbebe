/*
 * Gets a device IMEI and checks it with the server before the device is added. The IMEI comes
 * either from a barcode scan or from a numeric dialog, and is stored in the shared mIMEI field.
 * requestDeviceType sends mIMEI in an ExistenceCheckRequest, and DeviceTypeCallback reads the same
 * field when the response arrives. An external scanner app and the in-app ScanCodeActivity both
 * report back under request code 31. A result of -29 from any other request is forwarded to this
 * screen's caller, and the screen then closes.
 */
package pl.fenlalia.gjd.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.PackageViewUtilsKt;
import app.permission.PermissionCallback;
import app.request.ExistenceCheckRequest;

import pl.fenlalia.androidutils.beans.ZxingIntents;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class AddDeviceActivity extends GJDActivity {

    /**
     * Holds the current IMEI. It is written by a scan result or by the dialog's OK button, and it
     * is read by requestDeviceType and DeviceTypeCallback.
     */
    public String mIMEI;

    // region metody zwiazane z obiekttami tłumaczącymi modele urządzeń

    public final void requestDeviceType() {
        // The response goes to a DeviceTypeCallback that holds this activity, so it uses whatever
        // mIMEI is at response time.
        sendRequest(new ExistenceCheckRequest(mIMEI), new DeviceTypeCallback(this), true);
    }

    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result from the external scanner app or the in-app scanner. A cancelled scan does
            // nothing. A missing or empty result falls back to the in-app scanner.
            case 31:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra("SCAN_RESULT");
                        if (TextUtils.isEmpty(result)) {
                            openScanCodeScreen();
                        } else {
                            mIMEI = result;
                            requestDeviceType();
                        }
                    } else {
                        openScanCodeScreen();
                    }
                }
                break;
            default:
                // Any request code other than 31 with result -29 is handed up unchanged and closes
                // this screen; other results go to the superclass.
                if(resultCode == -29) {
                    setResult(resultCode, data);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    // region inicjalizacja activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        Button scanButton = (Button) findViewById(R.id.activity_add_device_scan_barcode_button);
        Button enterManuallyButton = (Button) findViewById(R.id.activity_add_device_enter_barcode_button);
        View seeMoreTextView = findViewById(R.id.activity_add_device_see_more_text_view);

        // If no scanner app is installed or starting it throws, the in-app scan screen is used
        // instead; it needs the camera permission.
        scanButton.setOnClickListener(v -> {
            try {
                // This action is handled by installed ZXing-compatible scanner apps, which return
                // the code in the "SCAN_RESULT" extra read above.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");

                //Dolozenie intencji, aby wyscina tez i nie tylko qr-kod
                intent.putExtra("SCAN_FORMATS", ZxingIntents.BarcodeFormat.QR_CODE +
                        "," + ZxingIntents.BarcodeFormat.CODABAR);

                // resolveActivity returns null when no installed app handles the action, so the
                // in-app scanner is used instead.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    openScanCodeScreen();
                    return;
                }
                // The chooser lets the user pick among several scanner apps; its result still
                // arrives under code 31.
                Intent chooser = Intent.createChooser(intent, getString(R.string.activity_addTracker_scancode_app_choose_info));
                startActivityForResult(chooser, 31);
            } catch (Exception e) {
                openScanCodeScreen();
            }
        });

        enterManuallyButton.setOnClickListener(this::showEnterImeiDialog);

        seeMoreTextView.setOnClickListener(v -> startActivity(WebActivity.newIntent(this, getString(R.string.store_url))));
    }

    /**
     * Opens a numeric entry dialog prefilled with the current mIMEI.
     */
    public void showEnterImeiDialog(View v) {
        final EditText input = new EditText(this);
        input.setText(mIMEI);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            // mIMEI is overwritten before validation, so an invalid entry still shows up as the
            // prefill the next time the dialog opens.
            mIMEI = input.getText().toString();
            // Only an IMEI accepted by isValidImei reaches the server; otherwise a short toast
            // reports the malformed entry.
            if (PackageViewUtilsKt.isValidImei(mIMEI)) {
                requestDeviceType();
            } else {
                Toast.makeText(this,
                        R.string.activity_scanCode_enterManually_malformed,
                        Toast.LENGTH_SHORT).show();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(input);
        builder.setMessage(R.string.activity_scanCode_enterManually_instructions);
        builder.setTitle(R.string.activity_scanCode_enterManually);
        builder.setPositiveButton(R.string.ok, listener);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        PackageViewUtilsKt.showBuilderDialog(this, builder, false, true);
    }

    /**
     * Asks for the camera permission first. When it is granted, ScanCodeActivity is started with
     * request code 31, so its result takes the same path as the external scanner. A granted scan
     * that returns OK with an empty result reopens this screen through that branch.
     */
    public final void openScanCodeScreen() {
        requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(AddDeviceActivity.this, ScanCodeActivity.class);
                startActivityForResult(intent, 31);
            }

            @Override
            public void onDenied() {
                // On denial nothing is started and only a toast is shown.
                Toast.makeText(AddDeviceActivity.this, R.string.activity_addDevice_cameraPermissionDenied_message,
                        Toast.LENGTH_SHORT).show();
            }
        }, getString(R.string.activity_addDevice_cameraPermissionDenied_rationale));
    }
    // endregion

}
