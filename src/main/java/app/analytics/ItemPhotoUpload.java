/*
 * Specialises FileUploadTask for item photos, reporting "itemId" as the field name and image/jpeg
 * as the MIME type; the constructor arguments pass straight to the base class.
 */
package app.analytics;

import android.app.Activity;

import java.io.File;

public class ItemPhotoUpload extends FileUploadTask {
	public ItemPhotoUpload(Activity activity, String urlBase, File photo, long id, boolean showProgress) {
		super(activity, urlBase, photo, id, showProgress);
	}

	@Override
	public String getFieldName() {
		return "itemId";
	}

	@Override
	public String getMimeType() {
		return "image/jpeg";
	}
}
