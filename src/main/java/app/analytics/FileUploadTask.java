/*
 * Uploads a file as a multipart form POST with OkHttp on an AsyncTask, showing a progress dialog
 * while it runs. Subclasses supply the MIME type, which also picks the dialog text, and the form
 * field name used for formValue. onPreExecute shows the dialog, doInBackground sends the request,
 * and onPostExecute treats a missing or non-200 response as a failure. onPostExecute then
 * dismisses the dialog, optionally deletes the file and closes the response.
 */
package app.analytics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.annotation.StringRes;

import java.io.File;
import java.io.IOException;

import app.dialog.PackageViewUtilsKt;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public abstract class FileUploadTask extends AsyncTask<Void, Integer, Response> {

    public ProgressDialog progressDialog;

    public Activity activity;
    public String url;
    public File file;
    public long formValue;
    public boolean deleteAfterUpload;

    public FileUploadTask(Activity activity, String url, File file, long formValue, boolean deleteAfterUpload) {
        this.activity = activity;
        this.url = url;
        this.file = file;
        // The sign is dropped, so -42 is sent as "42". Math.abs of Long.MIN_VALUE stays negative.
        this.formValue = Math.abs(formValue);
        this.deleteAfterUpload = deleteAfterUpload;
    }

    public abstract String getFieldName();

    public abstract String getMimeType();

    @StringRes
    public int getMessageResId() {
        // Only the exact string "image/jpeg" selects the photo message, and any other type gets
        // the generic file message.
        return "image/jpeg".equals(getMimeType()) ? R.string.dialog_sendingPhotoToServer : R.string.dialog_sendingFileToServer;
    }

    /**
     * Called from onPostExecute only when the response is null or not 200, so the dialog check is
     * already met on that path.
     */
    public void onUploadFailed(Response response) {
        if (response == null || response.code() != 200) {
            PackageViewUtilsKt.showSimpleDialog(activity, null, activity.getString(R.string.dialog_sendingFileToServerFailed));
        }

        // When deleteAfterUpload is set, the file is removed even though the upload failed.
        if (deleteAfterUpload) {
            file.delete();
        }

        // progressDialog is set in onPreExecute, so this must run after that method.
        progressDialog.dismiss();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, null, activity.getString(getMessageResId()));
    }

    @Override
    public Response doInBackground(Void... params) {
        Response response = null;

        try {
            // The form has three parts: the file under "File", the current user name under "sId",
            // and formValue under the subclass's field name.
            RequestBody req = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("File", file.getName(), RequestBody.create(MediaType.parse(getMimeType()), file))
                    .addFormDataPart("sId", GJDApplication.instance2.getUserName())
                    .addFormDataPart(getFieldName(), String.valueOf(formValue))
                    .build();

            Request request = new Request.Builder().url(url)
                    .post(req)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // execute blocks, which is acceptable here because this method runs on the task's
            // background thread.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onPostExecute(Response response) {
        super.onPostExecute(response);

        // Any status other than 200 counts as a failure, including other 2xx codes.
        if (response == null || response.code() != 200) {
            onUploadFailed(response);
        } else {
            if (deleteAfterUpload) {
                file.delete();
            }
            progressDialog.dismiss();
        }

        // Closing the response after it has been handled releases its body and connection.
        if (response != null) {
            response.close();
        }
    }
}
