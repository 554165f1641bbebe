/*
 * Picasso load callback for one media item in the history details list. After the image loads, it
 * makes the given view visible, but only when the file type is AUDIO_VIDEO.
 */
package app.ui.handlers;

import android.view.View;

import com.squareup.picasso.Callback;

import app.model.MultimediaFile;

import pl.fenlalia.gjd.activity.HistoryItemDetailsActivity;
import pl.fenlalia.gjd.beans.DownloadedFileEntry;

public class HistoryItemAudioCallback implements Callback {
    public final MultimediaFile fileInfo;
    public final View view;

    public HistoryItemAudioCallback(HistoryItemDetailsActivity.MediaFileAdapter adapter, MultimediaFile fileInfo, View v) {
        this.fileInfo = fileInfo;
        this.view = v;
    }

    @Override // com.squareup.picasso.Callback
    public void onSuccess() {
        // equals is called on fileType, so fileType must be non-null when the load succeeds.
        if (this.fileInfo.fileType.equals(DownloadedFileEntry.FileTypeEnum.AUDIO_VIDEO)) {
            this.view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed load leaves the view's visibility unchanged.
     */
    @Override // com.squareup.picasso.Callback
    public void onError(Exception e) {
    }
}
