/*
 * Base for screens that replace a photo. The user picks a source in a list dialog, the image is
 * cropped, and the crop result (request code 203) is shown in photoImageView and uploaded to
 * getUploadUrl() through PhotoUploadTask. When getPhotoId() is still null the upload waits with
 * pendingUpload set; an HTTP 200 reply clears the flag and calls onPhotoUploaded. onCreate
 * prepares avatar.jpg in the app's external pictures folder and, when the intent holds a contact
 * with a photo URI, copies that photo into avatar_cropped.jpg so croppedFile starts as the current
 * photo.
 */
package pl.fenlalia.gjd.activity.abstractActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import app.analytics.ItemPhotoUpload;
import app.contacts.model.Contact;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import app.dialog.PackageViewUtilsKt;
import okhttp3.Response;

import pl.fenlalia.gjd_zwd.R;

public abstract class EditCustomPhotoActivity extends GJDActivity {

	/**
	 * The subclass must assign this before a crop result arrives, because onActivityResult uses it
	 * without a null check.
	 */
	public ImageView photoImageView;

	public File avatarFile;

	/**
	 * contains photoUri
	 */
	public Contact contact;
	/**
	 * True after a successful crop while getPhotoId() was still null; cleared only by an HTTP 200
	 * upload reply.
	 */
	public boolean pendingUpload = false;
	/**
	 * Points to the copied contact photo after onCreate and to the crop output after a crop;
	 * uploadPhoto sends whatever it holds at call time.
	 */
	public File croppedFile = null;

	public abstract String getUploadUrl();

	public abstract Long getPhotoId();
	public abstract void onPhotoUploaded(long photoId, File file);

	public void showPhotoSourceDialog() {
		// The two list entries are passed as the selected index to onPhotoSourceSelected.
		PackageViewUtilsKt.showListDialog(this, getString(R.string.change_photo),
				new CharSequence[]{"Zr\u00f3b zdj\u0119cie", "Wybierz zdj\u0119cie"},
				(dialog, which) -> PackageViewUtilsKt.onPhotoSourceSelected(EditCustomPhotoActivity.this, dialog, which));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handle result of the crop activity
		if (requestCode == 203) {
			// Without result data there is no crop result, so even RESULT_OK falls through with
			// nothing to do.
			CropImage.ActivityResult result = data != null ? CropImage.getActivityResult(data) : null;
			if (resultCode == RESULT_OK) {
				if (result != null) {
					Uri resultUri = result.getUri();
					if (resultUri != null) {
						try {
							croppedFile = new File(resultUri.getPath());
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							Bitmap bitmap;
							try {
								bitmap = MediaStore.Images.Media
										.getBitmap(getContentResolver(), resultUri);
								photoImageView.setImageBitmap(bitmap);
								photoImageView.clearColorFilter();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// The photo id is asked for again after the preview is set, so the
							// subclass can supply it later and trigger uploadPhoto itself.
							if (getPhotoId() != null) {
								uploadPhoto(getPhotoId());
							} else {
								pendingUpload = true;
							}
						} catch (Exception e) {
							String message = "exception:" + e;
						}
					}
				}
			} else if (resultCode == 204) {
				// Result code 204 shows a short error toast; any other result that is not OK, such
				// as a cancel, does nothing.
				Toast.makeText(this, getString(R.string.dialog_msg_error_for_code), Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void uploadPhoto(long photoId) {
		// The last argument sends false for isCustomPhoto.
		new PhotoUploadTask(this, getUploadUrl(), croppedFile,
				photoId, false).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contact = getIntent().getParcelableExtra("pl.fenlalia.gjd.CONTACT");
		avatarFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");

		// delete the avatar file if exists and create a new one
		try {
			avatarFile.mkdirs();
			avatarFile.delete();
			avatarFile.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		if (contact != null && contact.photoUri != null) {
			// Created next to avatar.jpg in the same folder.
			croppedFile = new File(avatarFile.getParent(), "avatar_cropped.jpg");

			try {
				croppedFile.delete();
				croppedFile.createNewFile();
			} catch (IOException e) {
				Logger.log("IOException", e.getMessage());
			}

			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				in = new BufferedInputStream(getContentResolver().openInputStream(contact.photoUri));
				out = new BufferedOutputStream(new FileOutputStream(croppedFile, false));
				byte[] buf = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((read = in.read(buf)) != -1) {
					out.write(buf, 0, read);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Async task for adding photo on profile
	 * 
	 */
	public final class PhotoUploadTask extends ItemPhotoUpload {

		public PhotoUploadTask(Activity parentActivity, String url, File photoFile, long idFormValue,
							   boolean isCustomPhoto) {
			super(parentActivity, url, photoFile, idFormValue, isCustomPhoto);
		}

		@Override
		public void onPostExecute(Response response) {
			super.onPostExecute(response);
			// Only an HTTP 200 reply counts as success; a null or other response leaves
			// pendingUpload unchanged.
			if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
				pendingUpload = false;
				EditCustomPhotoActivity.this.onPhotoUploaded(formValue, file);
			}
		}

	}

}
