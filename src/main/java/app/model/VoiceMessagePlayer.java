/*
 * MediaPlayer that plays one chat voice message inside a ChatAdapter view holder. The constructor
 * registers callbacks and fetches the audio into the cache directory on an IO thread, then
 * setSource on the main thread hands the file over and prepares it asynchronously. onPrepared
 * records the duration and starts playback; start, pause and stop notify the PlaybackListener and
 * start or cancel the handler's progress loop. stop also releases the player, so a stopped
 * instance cannot be reused.
 */
package app.model;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialog.PackageViewUtilsKt;
import app.listener.PlaybackListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.fenlalia.gjd.adapter.ChatAdapter;
import pl.fenlalia.gjd_zwd.R;

public class VoiceMessagePlayer extends MediaPlayer {

  /**
   * Shared by every player: maps a message id to its duration in milliseconds, filled in
   * onPrepared.
   */
  public static final LongSparseArray<Integer> durations = new LongSparseArray<>();

  public ChatAdapter.ChatViewHolder holder;
  public PlaybackListener listener;
  public long messageId;
  public int duration;
  /**
   * Posts to the main looper so the progress loop can touch views; each
   * removeCallbacksAndMessages(null) call ends that loop.
   */
  public Handler handler;

  public VoiceMessagePlayer(Context context,
      ChatAdapter.ChatViewHolder holder,
      long messageId,
      Uri source,
      PlaybackListener listener) {
    super();
    this.holder = holder;
    this.messageId = messageId;
    this.listener = listener;

    this.holder.playImage.setVisibility(View.INVISIBLE);
    this.holder.loadingBar.setVisibility(View.VISIBLE);

    handler = new Handler(Looper.getMainLooper());

    // Callbacks are set before any data source, so they are in place when prepareAsync completes
    // or fails.
    setOnPreparedListener(mediaPlayer -> onPrepared(listener, mediaPlayer));
    setOnCompletionListener(mediaPlayer -> onCompletion(mediaPlayer));
    setOnErrorListener((mediaPlayer, what, extra) -> onError(listener, mediaPlayer, what, extra));

    source.toString();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      setAudioAttributes(
          new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .build());
    } else {
      //noinspection deprecation
      setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    // the audio is downloaded once into the cache directory and played from there
    final File audioFile = new File(context.getCacheDir() + File.separator + messageId + ".amr");
    // Emits true when the file is already cached or fully downloaded, and false after a non-200
    // response or an IOException.
    Observable.fromCallable(
        () -> {
          if (audioFile.exists()) {

            return true;
          }

          // The file is created before downloading and deleted on the failure paths below, so a
          // failed download is not later taken for a cached file.
          audioFile.getParentFile().mkdirs();
          //noinspection ResultOfMethodCallIgnored
          audioFile.createNewFile();

          HttpURLConnection conn = null;
          InputStream in = null;
          OutputStream out = null;
          try {
            conn = (HttpURLConnection) new URL(source.toString()).openConnection();
            conn.connect();

            // Any other status, for example 404, leaves nothing cached and yields false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
              //noinspection ResultOfMethodCallIgnored
              audioFile.delete();
              return false;
            }

            in = conn.getInputStream();
            out = new FileOutputStream(audioFile);

            int r;
            byte[] buf = new byte[4096];
            while ((r = in.read(buf)) != -1) {
              out.write(buf, 0, r);
            }

            return true;
          } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            audioFile.delete();
            return false;
          } finally {
            if (conn != null) {
              conn.disconnect();
            }
            if (out != null) {
              try {
                out.flush();
                out.close();
              } catch (IOException ignored) {
              }
            }
            if (in != null) {
              try {
                in.close();
              } catch (IOException ignored) {
              }
            }
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(s -> setSource(context, audioFile, s))
        .subscribe();
  }

  /**
   * A true flag turns the file into a content URI whose authority is the app package name, so a
   * FileProvider must be registered under it; prepareAsync returns at once and onPrepared runs
   * later. A false flag only shows the error toast.
   */
  public void setSource(Context context, File audioFile, Boolean hasCachedFile)
      throws Exception {
    if (hasCachedFile) {
      Uri audioUri = FileProvider.getUriForFile(context, context.getPackageName(), audioFile);
      try {
        setDataSource(context, audioUri);
        prepareAsync();
      } catch (IllegalStateException | IOException e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
        Toast.makeText(context, R.string.activity_chat_adapter_unknownError_message,
            Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(context, R.string.activity_chat_adapter_unknownError_message,
          Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * mediaPlayer is this player; start() is the overridden one, so after onStartPlay it also calls
   * onPlay and begins progress updates.
   */
  public void onPrepared(PlaybackListener listener, MediaPlayer mediaPlayer) {
    duration = mediaPlayer.getDuration();
    durations.put(messageId, duration);
    listener.onStartPlay(holder, duration);
    mediaPlayer.start();
  }

  public void onCompletion(MediaPlayer mediaPlayer) {
    listener.onCompletePlay(holder);
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * stop() notifies onStopPlay and releases the player; returning false tells MediaPlayer the
   * error was not handled, so the completion listener runs as well.
   */
  public boolean onError(PlaybackListener listener, MediaPlayer mediaPlayer, int what,
      int extra) {
    stop();
    Toast.makeText(listener.getContext(), R.string.activity_chat_adapter_unknownError_message,
        Toast.LENGTH_SHORT).show();
    return false;
  }

  /**
   * Sets the seek bar range to 0 through duration in ms, then a runnable reposts itself every 10
   * ms showing whole seconds, e.g. 65400 ms gives 65, until the handler's callbacks are removed.
   */
  public void startProgressUpdates() {
    holder.seekBar.setProgress(0);
    holder.seekBar.setMax(duration);
    handler.post(new Runnable() {
      @Override
      public void run() {
        int position = getCurrentPosition();
        String time = PackageViewUtilsKt.formatDuration(position / 1000, true, false);
        holder.startTimeText.setText(time);
        holder.seekBar.setProgress(getCurrentPosition());
        handler.postDelayed(this, 10);
      }
    });
  }

  @Override
  public void pause() throws IllegalStateException {
    super.pause();
    listener.onPausePlay(holder, duration);
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void start() throws IllegalStateException {
    super.start();
    listener.onPlay(holder);
    startProgressUpdates();
  }

  /**
   * The listener hears of the stop before the player stops; messageId then no longer matches the
   * message this player was made for, and release() means it cannot be played again.
   */
  @Override
  public void stop() throws IllegalStateException {
    listener.onStopPlay(holder);
    super.stop();
    messageId = Integer.MIN_VALUE; // invalidate
    handler.removeCallbacksAndMessages(null);
    release();
  }
}
