/*
 * Builds and cancels the app's status-bar notifications, and also carries unrelated static
 * helpers: argument, state and thread checks, lookups by id in lists, theme selection and
 * attribute resolution, and whole-file reading. Notifications start in createNotificationBuilder,
 * which picks the channel, title, icons, sound and vibration; the show methods then add text and a
 * tap intent from createContentIntent and post under a string tag plus an int id derived from the
 * tracked object's id. Any cancel call must repeat the same tag and id derivation to reach the
 * posted notification.
 */
package common.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.AnyRes;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AppPrefs;
import app.analytics.ImageCache;
import app.model.TrackableObject;
import app.model2.LocationRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd_zwd.R;

public final class NotificationHelper {
    /**
     * Fetched from the application instance on every call, so it only works once that instance has
     * been set.
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) GJDApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Common base for every notification posted here. alerting selects the high-importance channel
     * and, when the user preferences allow, vibration and the default notification sound; a
     * non-alerting one gets the low-importance channel and stays silent. The large icon is the
     * trackable's cached photo, else a grey tracker image for a GpsTracker and a default child
     * photo for anything else. From API 20 the tag also becomes the notification group, so
     * notifications of one kind bundle together.
     */
    public static Notification.Builder createNotificationBuilder(Context context, TrackableObject trackable, boolean alerting, String tag) {
        Notification.Builder builder;
        // From API 26 a notification is shown only through a channel; alerting ones get their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel id that already exists does not create a duplicate, which is
            // why this can run on every build.
            String channelId = alerting ? "pl.fenlalia.gjd.ALERTS" : "pl.fenlalia.gjd.NOTIFICATIONS";
            getNotificationManager().createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.applicationName),
                    alerting ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(context.getString(R.string.applicationName));
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_notification);

        if (alerting) {
            if (AppPrefs.isVibrationEnabled()) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            if (AppPrefs.isSoundEnabled()) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        // trackable must be non-null, since its id keys the photo cache lookup.
        Bitmap photo = ImageCache.InstanceHolder.instance.getBitmapById(trackable.getId());
        //Fall back to a default image
        if (photo != null) {
            builder.setLargeIcon(photo);
        } else {
            int resId;
            if (trackable instanceof GpsTracker) {
                resId = R.drawable.ic_gps_tracker_grey;
            } else {
                resId = R.drawable.img_child_default_photo_large;
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resId));
        }

        // KITKAT_WATCH is API 20, the first level that offers setGroup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setGroup(tag);
        }

        return builder;
    }

    /**
     * Uses the same tag and absolute-value id as showLocatingNotification, so request numbers -7
     * and 7 address the same notification.
     */
    public static void cancelLocatingNotification(long requestNumber) {
        getNotificationManager().cancel("pl.fenlalia.gjd.LOCATING_NOTIFICATION_ID_TAG", (int) Math.abs(requestNumber));
    }

    /**
     * Shows one notification per request number under the locating tag. The two waiting-async
     * statuses give a quiet, ongoing "localizing" notice that stays until cancelled; every other
     * status alerts, auto-cancels on tap and flashes yellow lights 3 s on and 3 s off. Among
     * alerting ones, a final-location status or an already sent request is reported as an
     * improvement failure, anything else as a plain localization failure.
     */
    public static void showLocatingNotification(Context context, LocationRequest request) {
        // The request number doubles as the tracker or child id; with no match nothing is shown.
        TrackableObject trackable = GJDApplication.instance.getTrackerOrChild(request.requestNumber);

        if (trackable != null) {
            boolean alerting = !(LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(request.status)
                    || LocationRequestStatusEnum.WAITING_ASYNC.equals(request.status));
            final Notification.Builder builder = createNotificationBuilder(context, GJDApplication.instance.getTrackerOrChild(request.requestNumber), alerting, "pl.fenlalia.gjd.LOCATING_NOTIFICATION_ID_TAG");
            builder.setContentIntent(createContentIntent(context, request.requestNumber));

            if (alerting) {
                boolean improvementFailed = LocationRequestStatusEnum.LOCATED_FINAL_LOCATION.equals(request.status) || request.sent;

                if (improvementFailed) {
                    builder.setContentText(context.getString(R.string.notification_localizationImprovementFailed_message_p1, trackable.getName()));
                } else {
                    builder.setContentText(context.getString(R.string.notification_localizationFailed_message_p1, trackable.getName()));
                }
                builder.setAutoCancel(true);
                builder.setLights(Color.YELLOW, 3000, 3000);
            } else {
                builder.setContentText(context.getString(R.string.notification_localizing_message_p1, trackable.getName()));
                builder.setOngoing(true);
                builder.setAutoCancel(false);
            }

            // Posting again with the same tag and id replaces the earlier notification, which is
            // how a status change updates it in place.
            getNotificationManager().notify("pl.fenlalia.gjd.LOCATING_NOTIFICATION_ID_TAG", (int) Math.abs(request.requestNumber), builder.build());
        }
    }

    /**
     * Cancels each kind of notification this app posts for one id: the untagged one and every
     * known tag. The locating and awaiting-agreement ids are derived with Math.abs to match how
     * this class posts them; the remaining tags are cancelled with the plain int cast of the id.
     */
    public static void cancelAllNotificationsFor(long childId) {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.cancel((int) Math.abs(childId));
        notificationManager.cancel("pl.fenlalia.gjd.LOCATING_NOTIFICATION_ID_TAG", (int) Math.abs(childId));
        notificationManager.cancel("pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG", (int) Math.abs(childId));
        notificationManager.cancel("pl.fenlalia.gjd.IN_PING_NOTIFICATION_ID_TAG", (int) childId);
        notificationManager.cancel("pl.fenlalia.gjd.NEW_VOICE_MESSAGE_NOTIFICATION_ID_TAG", (int) childId);
        notificationManager.cancel("pl.fenlalia.gjd.DANGER_NOTIFICATION_ID_TAG", (int) childId);
        notificationManager.cancel("pl.fenlalia.gjd.PULSE_ID_TAG", (int) childId);
    }

    /**
     * Clears every notification the app has shown, including ones posted outside this class.
     */
    public static void cancelAllNotifications() {
        getNotificationManager().cancelAll();
    }

    /**
     * Returns its argument unchanged so it can wrap an expression inline; the annotation tells the
     * nullness checker the argument is non-null after the call.
     */
    @EnsuresNonNull("#1")
    @NonNull
    public static <T> T checkNotNull(@Nullable T object) {
        if (object == null) {
            throw new NullPointerException("null reference");
        }

        return object;
    }

    /**
     * Throws with no message; the overloads below attach one.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    @EnsuresNonNull("#1")
    @NonNull
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of failing while
            // throwing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        return reference;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * The template is formatted only on failure, so the normal path does no formatting work.
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Loopers are compared by identity: a thread with no looper gets null from myLooper(), which
     * never equals the main looper, so it fails this check.
     */
    public static void checkMainThread(String forCustomMessage) {
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();

        if (!isMainThread) {
            throw new IllegalStateException(forCustomMessage);
        }
    }

    /**
     * The inverse of checkMainThread, so a thread without a looper passes.
     */
    public static void checkNotMainThread(String forCustomMessage) {
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();

        if (isMainThread) {
            throw new IllegalStateException(forCustomMessage);
        }
    }

    /**
     * Rejects both null and the empty string, and otherwise returns the input so it can be used
     * inline.
     */
    public static String checkNotEmpty(String message) {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }

        return message;
    }

    public static String checkNotEmpty(String message, Object errorMessage) {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

        return message;
    }

    /**
     * The message is built before the check, even when the check passes; a thread with no looper
     * is reported as "null current looper".
     */
    public static void checkHandlerThread(Handler handler) {
        String currentThreadName = Looper.myLooper() != null ? Looper.myLooper().getThread().getName() : "null current looper";
        String expectedThreadName = handler.getLooper().getThread().getName();
        // 36 is the combined length of the literal fragments, 18 + 17 + 1, so the builder is sized
        // exactly for the final text.
        String errorMessage = new StringBuilder(expectedThreadName.length() + 36 + currentThreadName.length())
                .append("Must be called on ")
                .append(expectedThreadName)
                .append(" thread, but got ")
                .append(currentThreadName)
                .append(".")
                .toString();

        // Loopers, not thread names, are compared, so another thread that merely shares the name
        // does not pass.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Matches on absolute ids, so a tracker stored as -5 is found for devId 5 and the reverse;
     * returns the first match, or null for a null list or no match.
     */
    public static GpsTracker findGpsTracker(List<GpsTracker> trackers, long devId) {
        if (trackers != null) {
            for (GpsTracker tracker : trackers) {
                if (Math.abs(tracker.getId()) == Math.abs(devId)) {
                    return tracker;
                }
            }
        }

        return null;
    }

    /**
     * Unlike findGpsTracker, ids are compared exactly, so a child stored as -5 is not found for
     * devId 5.
     */
    public static Child findChild(List<Child> children, long devId) {
        if (children != null) {
            for (Child child : children) {
                if (child.getId() == devId) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * setTheme affects only views inflated afterwards, so this belongs before the activity sets
     * its content view.
     */
    public static void applyTheme(Context context, boolean noActionBar) {
        final GJDApplication app = GJDApplication.instance;
        final OperatorEnum operator = app.getCurrentOperator();

        context.setTheme(getThemeForOperator(operator, noActionBar, app.isAuthorized()));
    }

    /**
     * Otherwise each operator value picks its own theme pair, and a null or unlisted operator
     * falls back to the default pair, which one listed operator also uses. In every branch
     * noActionBar selects the variant without an action bar.
     */
    public static int getThemeForOperator(OperatorEnum operator, boolean noActionBar, boolean authorized) {
        AppPrefs.getString("operator");

        // The VIP theme takes precedence over the operator themes
        if (authorized) {
            if (noActionBar) {
                return R.style.AppTheme_Vip_NoActionBar;
            } else {
                return R.style.AppTheme_Vip;
            }
        } else {
            if (OperatorEnum.ORANGE.equals(operator)) {
                if (noActionBar) {
                    return R.style.AppTheme_Orange_NoActionBar;
                } else {
                    return R.style.AppTheme_Orange;
                }
            } else if (OperatorEnum.T_MOBILE.equals(operator)) {
                if (noActionBar) {
                    return R.style.AppTheme_NoActionBar;
                } else {
                    return R.style.AppTheme;
                }
            } else if (OperatorEnum.PLAY.equals(operator)) {
                if (noActionBar) {
                    return R.style.AppTheme_Play_NoActionBar;
                } else {
                    return R.style.AppTheme_Play;
                }
            } else if (OperatorEnum.PLUS.equals(operator)) {
                if (noActionBar) {
                    return R.style.AppTheme_Plus_NoActionBar;
                } else {
                    return R.style.AppTheme_Plus;
                }
            } else if (OperatorEnum.NJU.equals(operator)) {
                if (noActionBar) {
                    return R.style.AppTheme_Nju_NoActionBar;
                } else {
                    return R.style.AppTheme_Nju;
                }
            } else {
                if (noActionBar) {
                    return R.style.AppTheme_NoActionBar;
                } else {
                    return R.style.AppTheme;
                }
            }
        }
    }

    @ColorInt
    public static int resolveThemeColor(Context context, @AttrRes int colorAttr) {
        // Reads one attribute from the context's current theme; an undefined attribute yields 0,
        // which is the same value as fully transparent black.
        TypedArray a = context.obtainStyledAttributes(new int[] {colorAttr});
        int color = a.getColor(0, 0);
        // The TypedArray is recycled right after the single read, so it must not be touched later.
        a.recycle();

        return color;
    }

    @AnyRes
    public static int resolveThemeResourceId(Context context, @AttrRes int attr) {
        // Returns the referenced resource id, or 0 when the attribute has no resource value; 0 is
        // never a valid resource id, so callers can test for it.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        int resourceId = a.getResourceId(0, 0);
        a.recycle();

        return resourceId;
    }

    /**
     * Reads the file with the platform default charset and joins its lines with no separator, so a
     * file holding "a", newline, "b" comes back as "ab". Any failure, a missing file included,
     * returns an empty string instead of throwing.
     */
    public static String readFile(File file) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            // available() only sets the builder's starting capacity; it does not limit how much is
            // read.
            final StringBuilder builder = new StringBuilder(fin.available());

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            fin.close();

            return builder.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // Closes the stream on the failure path as well; on success it was already closed
            // above.
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Opens the map screen for this id and marks the launch as coming from a notification. The id
     * cast to int is the request code, so ids that differ after the cast get separate
     * PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the
     * same code and FLAG_IMMUTABLE stops receivers from filling in or changing the intent.
     */
    public static PendingIntent createContentIntent(Context context, long trackerId) {
        Intent intent = new Intent(context, MainMapActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", trackerId);
        intent.putExtra("pl.fenlalia.gjd.FROM_NOTIFICATION", true);

        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) trackerId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return contentIntent;
    }

    /**
     * Posts a silent, low-importance notice under its own tag, keyed by the absolute id, so a
     * repeat call for the same trackable replaces it and cancelAllNotificationsFor removes it.
     */
    public static void showAwaitingAgreementNotification(Context context, TrackableObject trackable) {
        final Notification.Builder builder = createNotificationBuilder(context, trackable, false, "pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG");
        builder.setContentText(context.getString(R.string.notification_awaitingLocAgreement_message_p1, trackable.getName()));
        builder.setContentIntent(createContentIntent(context, trackable.getId()));

        getNotificationManager().notify(
            "pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG",
            (int) Math.abs(trackable.getId()),
            builder.build()
        );
    }
}
