/*
 * Shows the media entries passed in the intent, starting at START_INDEX. When entry 0 is
 * AUDIO_VIDEO the list is played as videos one after another; otherwise the entry at the start
 * index is loaded as an image by Picasso. A video missing from the cache directory is first
 * downloaded on a background task into a part file and renamed into place, and only then is it
 * handed to the VideoView. onPrepared hides the progress layout and starts playback, while
 * onCompletion advances startIndex and calls playVideo until the list runs out, then finishes.
 */
package pl.fenlalia.gjd.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import app.model.MultimediaFile;
import app.ui.handlers.MediaViewerImageCallback;
import app.util.ResourceNameBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.DownloadedFileEntry;
import pl.fenlalia.gjd_zwd.R;

public class MediaViewerActivity extends GJDActivity {

  public VideoView videoView;

  public ImageView imageView;

  public List<MultimediaFile> mediaFiles;

  public int startIndex;

  /**
   * Attachment owner id passed to buildAttachmentUrl; it is Long.MIN_VALUE when the intent carries
   * no ID extra.
   */
  public long id;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    allowNetwork(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_viewer);

    videoView = (VideoView) findViewById(R.id.player_view);
    imageView = (ImageView) findViewById(R.id.image_view);

    startIndex = getIntent().getIntExtra(
            "pl.fenlalia.gjd.START_INDEX", 0);
    id = getIntent().getLongExtra(
            "pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
    mediaFiles = getIntent().getParcelableArrayListExtra(
            "pl.fenlalia.gjd.MEDIA_FILE_URL");

    // The kind of the whole list is decided by entry 0 alone, and every later index goes through
    // playVideo whatever its own type.
    if (mediaFiles.get(0).fileType
            .equals(DownloadedFileEntry.FileTypeEnum.AUDIO_VIDEO)) {
      videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          findViewById(R.id.activity_media_viewer_progress_layout).setVisibility(View.GONE);
          videoView.start();
        }
      });

      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // Each finished video moves on by one; for example, with three files and startIndex 2 it
          // becomes 3, fails the size check, and the activity finishes.
          startIndex++;
          if (startIndex < mediaFiles.size()) {
            // The progress layout covers the gap until the next video's onPrepared hides it again.
            findViewById(R.id.activity_media_viewer_progress_layout).setVisibility(View.VISIBLE);
            playVideo();
          } else {
            finish();
          }
        }
      });

      playVideo();
    } else {
      videoView.setVisibility(View.GONE);
      imageView.setVisibility(View.VISIBLE);

      Picasso.get()
              .load(Uri.parse(buildUrl(mediaFiles.get(startIndex))))
              .into((ImageView) imageView, new MediaViewerImageCallback(this));
    }

  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * Every entry is fetched by its fileName.
   */
  public final String buildUrl(MultimediaFile mediaFile) {
    return mediaFile.fileType
            .equals(DownloadedFileEntry.FileTypeEnum.IMAGE)
            ? GJDApplication.instance.getServerConfiguration().buildAttachmentUrl(id, mediaFile.fileName)
            : GJDApplication.instance.getServerConfiguration().buildAttachmentUrl(id, mediaFile.fileName);
  }

  public final void playVideo() {
    videoView.setVisibility(View.VISIBLE);
    imageView.setVisibility(View.GONE);

    // A new controller is attached for every video, and because hide() calls show() the controls
    // stay on screen for the whole time.
    videoView.setMediaController(new MediaController(this) {

      @Override
      public void show() {
        super.show();
        this.setVisibility(View.VISIBLE);
        videoView.requestFocus();
        videoView.setOnClickListener(null);
      }

      @Override
      public void hide() {
        this.show();
      }

      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key down and acted on at key up, where the activity's onBackPressed
        // finishes the viewer, so one press fires only once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
          } else if (event.getAction() == KeyEvent.ACTION_UP) {
            ((Activity) getContext()).onBackPressed();
            return true;
          }
        }
        return super.dispatchKeyEvent(event);
      }
    });

    videoView.setContentDescription("video/mp4");

    // The entry is held in a final local so the download task keeps working on this file even if
    // startIndex moves on before the task ends.
    final MultimediaFile mediaFile = mediaFiles.get(startIndex);
    // The cache path is built from fileName. Example: cacheDir/clip.mp4 for fileName "clip".
    final File cacheFile = new File(ResourceNameBuilder.concat(new StringBuilder().append(getCacheDir()).append(File.separator), mediaFile.fileName, ".mp4"));
    // Downloads are written to a separate part file, so only a complete download sits at cacheFile.
    final File partFile = new File(cacheFile.getPath() + ".part");
    if (cacheFile.exists()) {
      videoView.setVideoPath(cacheFile.getPath());
    } else {
      try {
        cacheFile.getParentFile().mkdirs();
        // The part file is created before the download starts; it is renamed to cacheFile when
        // complete, and a failed or cancelled download is deleted in onPostExecute.
        partFile.createNewFile();

        new AsyncTask<Void, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            OutputStream fos = null;
            try {
              // Runs off the main thread. A non-200 status, an I/O error or a cancellation yields
              // FALSE, and in each case the finally block closes both streams and disconnects.
              urlConnection = (HttpURLConnection) new URL(buildUrl(mediaFile)).openConnection();
              urlConnection.connect();

              if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Boolean.FALSE;
              }

              is = urlConnection.getInputStream();

              fos = new FileOutputStream(partFile);

              byte[] buffer = new byte[4096];
              int len;
              while ((len = is.read(buffer)) != -1) {
                // Cancellation is checked before each 4096-byte chunk is written, so a cancelled
                // task stops after at most one more read.
                if (isCancelled()) {
                  is.close();
                  return Boolean.FALSE;
                }
                fos.write(buffer, 0, len);
              }
              fos.close();
            } catch (IOException e) {
              e.printStackTrace();
              return Boolean.FALSE;
            } finally {
              closeQuietly(fos);
              closeQuietly(is);
              if (urlConnection != null) {
                urlConnection.disconnect();
              }
            }
            return Boolean.TRUE;
          }

          @Override
          protected void onPostExecute(Boolean b) {
            // Runs on the main thread. The path is set only when the download succeeded and the
            // rename into the cache name worked, and that in turn leads through onPrepared to
            // playback.
            if (b && partFile.renameTo(cacheFile)) {
              videoView.setVideoPath(cacheFile.getPath());
            } else {
              // an incomplete download must not be taken for a cached video later
              partFile.delete();
              Toast.makeText(MediaViewerActivity.this, R.string.activity_chat_adapter_unknownError_message, Toast.LENGTH_SHORT).show();
            }
          }
        }.execute();
      } catch (Exception e) {
        // Reached when preparing the part file throws, for example in createNewFile, before any
        // task has been started.
        e.printStackTrace();
        Toast.makeText(MediaViewerActivity.this, R.string.activity_chat_adapter_unknownError_message, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Closes a stream that may never have been opened. A null is ignored and a close failure is only
   * logged, so the finally block still goes on to the next resource and the disconnect.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null) {
      return;
    }
    try {
      c.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
