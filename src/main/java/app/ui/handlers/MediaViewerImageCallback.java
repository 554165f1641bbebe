package app.ui.handlers;

import android.view.View;

import com.squareup.picasso.Callback;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.MediaViewerActivity;
import pl.fenlalia.gjd_zwd.R;

/**
 * Hides the media viewer's progress layout when the image loads. On error it
 * shows a message dialog and leaves the progress layout visible.
 */
public class MediaViewerImageCallback implements Callback {
    public final MediaViewerActivity activity;

    public MediaViewerImageCallback(MediaViewerActivity activity) {
        this.activity = activity;
    }

    @Override // com.squareup.picasso.Callback
    public void onSuccess() {
        this.activity.findViewById(R.id.activity_media_viewer_progress_layout).setVisibility(View.GONE);
    }

    @Override // com.squareup.picasso.Callback
    public void onError(Exception e) {
        PackageViewUtilsKt.showSimpleDialogWithFlag(this.activity, null, this.activity.getString(R.string.activity_mediaViewer_attachmentLoadingErrorMessage), true);
    }
}
