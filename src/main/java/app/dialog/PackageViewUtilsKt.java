/*
 * Static helpers for the screens of the app: they build and show AlertDialogs, toasts and
 * snackbars, draw map marker bitmaps, send SMS intents, validate form input, do small map
 * geometry, format times and durations, check the network, and store widget data and a downloaded
 * schema file. Many dialog paths fill an AlertDialog.Builder through buildAlertDialog or
 * createDialogBuilder and then pass it to createAndShowDialog. That method attaches the styling
 * show-listener and uses an optional MessageDialogConfig to show the dialog, skip it, or confirm
 * it automatically. Click handlers further down take the dialog they belong to and close it after
 * acting. State is kept outside the class, in GJDApplication.instance, AppPrefs and a widget
 * shared-preferences file.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.ui.Source;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.network.ResultCallback;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.CameraPermissionAction;
import app.analytics.GalleryPermissionAction;
import app.analytics.ImageCache;
import app.analytics.InstallationId;
import app.analytics.PurchaseCallback;
import app.analytics.VideoThumbnailInitializer;
import app.listener.FlagChangeListener;
import app.model.TrackableObject;
import app.model.TrackerActivationRequest;
import app.request.GroupCheckRequest;
import app.widget.ChildListTypeToken;
import app.base.ResourceIds;
import app.base.StringIds;
import app.base.ViewIds;
import app.contacts.RemoteConfigActivity;
import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerIcon;
import app.util.HtmlImageGetter;
import app.util.ImageUtils;
import app.util.MessageDialogConfig;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import common.internal.NotificationHelper;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.fenlalia.androidutils.activities.PermissionActivity;
import pl.fenlalia.androidutils.util.LocalizableBitmapDescriptor;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.activity.MyPackagesActivity;
import pl.fenlalia.gjd.activity.WebActivity;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.Language;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

/**
 * Manager dialogów oraz alertów.
 */
public final class PackageViewUtilsKt {

    /**
     * Opens the address in WebActivity and then dismisses the dialog that held the link. The view
     * argument is the clicked view, passed by the listener signature, and is not read.
     */
    public static void openWebPage(final ServerCommunicationActivity serverCommunicationActivity, final String uri, final AlertDialog alertDialog, final View view) {
        serverCommunicationActivity.startActivity(WebActivity.newIntent(serverCommunicationActivity, uri));
        alertDialog.dismiss();
    }

    /**
     * Wraps the single number in a one-element list so that one-recipient and many-recipient sends
     * share the intent-building code in sendSmsToMany.
     */
    public static void sendSms(final Context context, final String phoneNumber, final String message, final boolean withChooser) {
        sendSmsToMany(context, Collections.singletonList(phoneNumber), message, withChooser);
    }

    public static void showToast(final Context context, final String message, final boolean centered) {
        // A centered toast needs its Toast object so gravity can be set before show(). The plain
        // case goes through the duration overload with LENGTH_SHORT.
        if (centered) {
            final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            showToast(context, message, Toast.LENGTH_SHORT);
        }
    }

    public static void showToastFromResource(final Context context, final int messageId, final int duration, final boolean centered) {
        // The resource text is parsed as HTML and flattened with toString(), so markup in the
        // string resource is stripped and not shown literally. For example, "<b>Saved</b>" is
        // shown as "Saved".
        final String message = htmlToSpanned(context.getString(messageId)).toString();
        if (centered) {
            final Toast toast = Toast.makeText(context, message, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            showToast(context, message, duration);
        }
    }

    public static void showShortToastFromResource(final Context context, final int messageId) {
        // Same HTML stripping as showToastFromResource, always short and never centered.
        showToast(context, htmlToSpanned(context.getString(messageId)).toString(), Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String message, final int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Draws a round avatar in a filled ring with a small triangular pointer below it, and tints
     * ring and pointer by alert type. All sizes come from dp values multiplied by scale. At
     * density 2 and scale 1: markerSize 112, arrowWidth 30, arrowHeight 15, border 6, avatarSize
     * 100. scale must be positive, because a zero size makes Bitmap.createBitmap throw.
     */
    public static MarkerIcon createMarkerIcon(final Context context, final String label, final Bitmap avatar, final float scale, final String alertType, final boolean showAlert) {
        final int markerSize = (int)dpToPx(context, 56.0f);
        final int arrowWidth = (int)dpToPx(context, 15.0f);
        // The pointer is half as tall as it is wide. Integer division drops the remainder, so an
        // odd width in pixels loses half a pixel.
        final int arrowHeight = arrowWidth / 2;
        final int border = (int)dpToPx(context, 3.0f);
        final int scaledMarkerSize = (int)(markerSize * scale);
        final int scaledArrowWidth = (int)(arrowWidth * scale);
        final int scaledArrowHeight = (int)(arrowHeight * scale);
        final int scaledBorder = (int)(border * scale);
        // The avatar fills the circle minus a border on each side. For example, (112 - 2*6) * 1 =
        // 100 pixels, which leaves the ring visible around it.
        final int avatarSize = (int)((markerSize - border * 2) * scale);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The bitmap height is markerSize - border + arrowHeight. The pointer starts at the top of
        // the bottom border, so it overlaps the ring instead of hanging below it. Example: 112 - 6
        // + 15 = 121 pixels tall.
        final Bitmap markerBitmap = Bitmap.createBitmap(scaledMarkerSize, scaledMarkerSize - scaledBorder + scaledArrowHeight, Bitmap.Config.ARGB_8888);
        final Bitmap scaledBitmap;
        if (avatar == null) {
            // Without an avatar the label is drawn in its place.
            final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30.0f, context.getResources().getDisplayMetrics()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            scaledBitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
            // The baseline is placed at (size - ascent - descent) / 2. ascent is negative, so this
            // centers the glyphs vertically instead of sitting the text on the middle line. The
            // horizontal center comes from Align.CENTER.
            new Canvas(scaledBitmap).drawText(label, avatarSize / 2.0f, (avatarSize - textPaint.ascent() - textPaint.descent()) / 2.0f, textPaint);
        }
        else {
            scaledBitmap = Bitmap.createScaledBitmap(avatar, avatarSize, avatarSize, true);
        }
        // The square avatar is masked to a circle before it is drawn, so the corners outside the
        // ring stay transparent.
        final Bitmap circleBitmap = toCircleBitmap(scaledBitmap);
        final Path path = new Path();
        final float center = scaledMarkerSize / 2.0f;
        final float halfArrowWidth = scaledArrowWidth / 2.0f;
        // The pointer's flat top edge runs along y = markerSize - border, and its tip is
        // arrowHeight below that. For example, 106 to 121 at density 2.
        final int arrowTop = scaledMarkerSize - scaledBorder;
        path.moveTo(center - halfArrowWidth, (float) arrowTop);
        path.lineTo(center + halfArrowWidth, (float) arrowTop);
        path.lineTo(center, (float) (scaledMarkerSize + scaledArrowHeight - scaledBorder));
        path.close();
        final Canvas canvas = new Canvas(markerBitmap);
        // The pointer takes the alert color only when showAlert is set and alertType equals the
        // enum name exactly. For any other string, or when showAlert is false, it stays black.
        if (showAlert && LocalizableBitmapDescriptor.AlertType.OK.name().equals(alertType)) {
            paint.setColor(context.getResources().getColor(R.color.green_light));
        }
        else if (showAlert && LocalizableBitmapDescriptor.AlertType.SOS.name().equals(alertType)) {
            paint.setColor(context.getResources().getColor(R.color.sos));
        }
        else if (showAlert && LocalizableBitmapDescriptor.AlertType.NEED.name().equals(alertType)) {
            paint.setColor(context.getResources().getColor(R.color.alert));
        }
        else {
            paint.setColor(Color.BLACK);
        }
        canvas.drawPath(path, paint);
        // The ring uses the same alert-color choice as the pointer. Without an alert the ring is
        // white, while the pointer above is black.
        if (showAlert && LocalizableBitmapDescriptor.AlertType.OK.name().equals(alertType)) {
            paint.setColor(context.getResources().getColor(R.color.green_light));
        }
        else if (showAlert && LocalizableBitmapDescriptor.AlertType.SOS.name().equals(alertType)) {
            paint.setColor(context.getResources().getColor(R.color.sos));
        }
        else if (showAlert && LocalizableBitmapDescriptor.AlertType.NEED.name().equals(alertType)) {
            paint.setColor(context.getResources().getColor(R.color.alert));
        }
        else {
            paint.setColor(Color.WHITE);
        }
        final Canvas canvas2 = canvas;
        // The ring is a full circle of radius center, which fills the bitmap width. The avatar
        // drawn next at (border, border) covers all but a border-wide band, and that band shows as
        // the ring.
        canvas2.drawCircle(center, center, center, paint);
        canvas2.drawBitmap(circleBitmap, (float) scaledBorder, (float) scaledBorder, paint);
        if (showAlert && LocalizableBitmapDescriptor.AlertType.OK.name().equals(alertType)) {
            // The alert badge is drawn at fixed pixel coordinates (106, 0). It does not scale with
            // density or scale, unlike every other size here.
            canvas2.drawBitmap(ImageUtils.tintDrawable(context, ResourceIds.ic_ok, context.getResources().getColor(android.R.color.white)), 106.0f, 0.0f, paint);
        }
        else if (showAlert && LocalizableBitmapDescriptor.AlertType.SOS.name().equals(alertType)) {
            canvas2.drawBitmap(ImageUtils.tintDrawable(context, ResourceIds.ic_sos, context.getResources().getColor(android.R.color.white)), 106.0f, 0.0f, paint);
        }
        else if (showAlert && LocalizableBitmapDescriptor.AlertType.NEED.name().equals(alertType)) {
            canvas2.drawBitmap(ImageUtils.tintDrawable(context, ResourceIds.ic_need_avatar, context.getResources().getColor(android.R.color.white)), 106.0f, 0.0f, paint);
        }
        final MarkerIcon markerIcon = new MarkerIcon(markerBitmap);
        // Only the temporary bitmaps are recycled. markerBitmap is now held by MarkerIcon and must
        // stay valid.
        scaledBitmap.recycle();
        circleBitmap.recycle();
        return markerIcon;
    }

    /**
     * Returns a new bitmap of the same size in which only the inscribed circle of the input is
     * kept and the rest is transparent. The radius is half the width, so a non-square input is cut
     * to a circle that fits its width.
     */
    public static Bitmap toCircleBitmap(final Bitmap bitmap) {
        final Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(circleBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle's color only sets the mask. Under SRC_IN the source pixels are kept where the
        // circle was drawn.
        paint.setColor(-12434878);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f, paint);
        // SRC_IN keeps the incoming bitmap only where the destination already has pixels, which
        // means inside the circle just drawn. The circle must therefore be drawn before the mode
        // is set and the bitmap is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return circleBitmap;
    }

    /**
     * Parses HTML without a view, so image tags get no image getter and are not loaded.
     */
    public static Spanned htmlToSpanned(final String html) {
        return htmlToSpannedWithView(html, null);
    }

    public static Spanned htmlToSpannedWithView(final String html, final TextView textView) {
        // A null input is treated as an empty string, so callers never get a null result from a
        // null string. The HtmlImageGetter is built only when a TextView is given, because it
        // needs that view's context.
        return HtmlCompat.fromHtml((html != null) ? html : "", HtmlCompat.FROM_HTML_MODE_LEGACY, (textView != null) ? new HtmlImageGetter(textView.getContext(), textView) : null, (opening, tag, output, xmlReader) -> {
            // When the tag handler receives an opening li tag, it writes a newline and a bullet,
            // so "<li>a</li><li>b</li>" reads as two bulleted lines. Closing tags and every other
            // tag add nothing.
            if (opening) {
                if ("li".equalsIgnoreCase(tag)) {
                    output.append("\n\u2022 ");
                }
            }
        });
    }

    /**
     * Unit 1 is density-independent pixels, so the result is dp times the display density. For
     * example, 56 dp at density 2.0 gives 112.0 px.
     */
    public static float dpToPx(final Context context, final float dp) {
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Runs from the dialog's show-listener, because the buttons and the message view exist only
     * once the dialog is shown. Calling it before show() would find no views and do nothing.
     */
    public static void applyDefaultDialogStyle(final AlertDialog alertDialog, final Context context, final DialogInterface dialogInterface) {
        if (Build.VERSION.SDK_INT >= 21) {
            // -1, -3 and -2 are the positive, neutral and negative button ids of DialogInterface.
            // Button colors are changed only on API 21 and above.
            final Button positiveButton = alertDialog.getButton(-1);
            final Button neutralButton = alertDialog.getButton(-3);
            final Button negativeButton = alertDialog.getButton(-2);
            if (positiveButton != null) {
                positiveButton.setTextColor(NotificationHelper.resolveThemeColor(context, R.attr.colorButtonNormal));
            }
            if (neutralButton != null) {
                neutralButton.setTextColor(NotificationHelper.resolveThemeColor(context, R.attr.colorButtonNormal));
            }
            if (negativeButton != null) {
                negativeButton.setTextColor(context.getResources().getColor(R.color.grey));
            }
        }
        final View messageView = alertDialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            final TextView textView = (TextView)messageView;
            // LinkMovementMethod makes links in the message clickable. Without it, URL spans
            // render but do not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            final CharSequence text = textView.getText();
            if (text instanceof Spanned) {
                // The message is turned back into HTML and parsed again with this TextView, so
                // inline images get an HtmlImageGetter bound to the view. A builder message that
                // was parsed without a view would otherwise show no images.
                textView.setText(htmlToSpannedWithView(HtmlCompat.toHtml((Spanned) text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL), textView));
            }
        }
    }

    /**
     * Puts the configured message into the layout's global message view, but only when that view
     * exists and is a TextView, and then applies the usual button and link styling.
     */
    public static void onDialogMessage(final MessageDialogConfig messageDialogConfig, final AlertDialog alertDialog, final Activity activity, final DialogInterface dialogInterface) {
        if (!TextUtils.isEmpty(messageDialogConfig.message)) {
            final View messageView = alertDialog.findViewById(ViewIds.global_message_text_view);
            if (messageView instanceof TextView) {
                RemoteConfigActivity.setTextIfNotEmpty((TextView)messageView, messageDialogConfig.message);
            }
        }
        applyDefaultDialogStyle(alertDialog, activity, alertDialog);
    }

    /**
     * Builds a builder with no negative button. The positive button falls back to the close string
     * and the default listener inside buildAlertDialog.
     */
    public static AlertDialog.Builder createDialogBuilder(@Nullable final CharSequence title, final CharSequence message, final Activity activity, final CharSequence positiveButton, final DialogInterface.OnClickListener onClickListener) {
        return buildAlertDialog(title, message, activity, positiveButton, onClickListener, null, null, false);
    }

    /**
     * Uses one SENDTO intent for all recipients, or a share chooser that offers that SMS intent
     * first. The result depends on whether the context is an Activity.
     */
    public static void sendSmsToMany(final Context context, final List<String> phoneNumbers, final String message, final boolean withChooser) {
        final StringBuilder recipients = new StringBuilder();
        // Each number is followed by ";", including the last one. For example, ["111", "222"]
        // gives the URI "smsto:111;222;".
        for (final String phoneNumber : phoneNumbers) {
            recipients.append(phoneNumber);
            recipients.append(";");
        }
        final Intent smsIntent = new Intent("android.intent.action.SENDTO").setData(Uri.parse(new StringBuilder("smsto:").append(recipients.toString()).toString()));
        smsIntent.putExtra("sms_body", message);
        // exit_on_sent asks the messaging app to return here after sending. It is turned off again
        // below when there is no activity to return to.
        smsIntent.putExtra("exit_on_sent", true);
        Intent intent = smsIntent;
        // With a chooser, the plain-text share intent is the main target and the SMS intent goes
        // into EXTRA_INITIAL_INTENTS, so the user can pick SMS or any other app that accepts text.
        if (withChooser) {
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.TEXT", message);
            shareIntent.setType("text/plain");
            intent = Intent.createChooser(shareIntent, context.getString(StringIds.send_message_chooser));
            intent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[] { smsIntent });
        }
        // From an Activity the intent is started for a result with request code 50002, so the
        // caller's onActivityResult can tell that the SMS flow ended.
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 50002);
        }
        else {
            smsIntent.putExtra("exit_on_sent", false);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isNotEmpty(final String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * A name must be 1 to 30 characters long and contain only the allowed character set. For
     * example, "Ola_1" passes, and "Ola 1" passes only when spaces are allowed.
     */
    public static boolean isValidName(final String name, final boolean allowSpaces) {
        return isValidNameLength(name) && isAlphanumericPolish(name, allowSpaces);
    }

    public static boolean isAlphanumericPolish(final String value, final boolean allowSpaces) {
        // The class allows ASCII letters and digits, the Polish diacritic letters in both cases,
        // the underscore, and a space when allowSpaces is set. The * quantifier means an empty
        // string matches, so emptiness is checked elsewhere. Null is rejected.
        return value != null && value.matches(allowSpaces ? "[0-9a-zA-ZęąśżźćółńĘĄŚŻŹĆÓŁŃ_ ]*" : "[0-9a-zA-ZęąśżźćółńĘĄŚŻŹĆÓŁŃ_]*");
    }

    public static boolean isValidNameLength(final String name) {
        // Empty and null fail through isNotEmpty before length() is called, so there is no null
        // dereference here.
        return isNotEmpty(name) && name.length() <= 30;
    }

    public static boolean isValidPhone(final String phone) {
        // A phone number must be exactly 9 characters long and also match the platform phone
        // pattern. A 9-digit local number passes, while "+48" followed by nine digits fails on
        // length.
        return phone != null && phone.length() == 9 && phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isValidImei(final String imei) {
        // Exactly 15 ASCII digits and nothing else. 14 or 16 digits, or any separator, fail.
        return imei != null && imei.matches("[0-9]{15}");
    }

    public static boolean isValidEmail(final String email) {
        // The address is lowercased before matching, so uppercase input is checked as its
        // lowercase form.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.toLowerCase()).matches();
    }

    public static boolean isValidEmailWithinLimit(final String email) {
        // Adds a 50-character limit on top of the format check.
        return isValidEmail(email) && email != null && email.length() <= 50;
    }

    /**
     * The only password rule is length, which is delegated to isPasswordLongEnough.
     */
    public static boolean isPasswordValid(final String password) {
        return isPasswordLongEnough(password);
    }

    public static boolean isPasswordLongEnough(final String password) {
        // Surrounding whitespace does not count toward the 6-character minimum. For example, "
        // abc  " trims to "abc" (3 characters) and fails. password must not be null, because
        // trim() is called on it directly.
        return password.trim().length() >= 6;
    }

    /**
     * Map zoom falls as the radius grows, along a log curve pinned at 500. Radius 500 gives
     * 13.9283, radius 1000 gives about 13.9283 - 1.38261*0.693 ≈ 12.97, and radius 250 would give
     * about 14.89, which the cap turns into 14. A radius of 0 or less makes the log infinite or
     * NaN.
     */
    public static float calculateZoom(final float radius) {
        final float zoom = (float)(13.9283 - 1.38261 * Math.log(radius / 500.0f));
        float result;
        if (zoom > 14.0f) {
            result = 14.0f;
        }
        else {
            result = zoom;
        }
        return result;
    }

    public static GeoPoint destinationPoint(final GeoPoint origin, final double distance, final double bearing) {
        // The spherical destination formula works with angles. Dividing distance by the sphere
        // radius 6371009.0 gives the arc length in radians, so distance must be in the same unit
        // as that radius.
        final double angularDistance = distance / 6371009.0;
        final double bearingRadians = Math.toRadians(bearing);
        final double latitudeRadians = Math.toRadians(origin.latitude);
        final double longitudeRadians = Math.toRadians(origin.longitude);
        final double cosDistance = Math.cos(angularDistance);
        final double sinDistance = Math.sin(angularDistance);
        final double sinLatitude = Math.sin(latitudeRadians);
        final double sinDistanceCosLatitude = sinDistance * Math.cos(latitudeRadians);
        // This is the sine of the target latitude from the spherical law of cosines. asin then
        // gives a latitude within [-90, 90] degrees.
        final double sinTargetLatitude = cosDistance * sinLatitude + sinDistanceCosLatitude * Math.cos(bearingRadians);
        // The longitude change comes from atan2, so the quadrant is correct for every bearing. The
        // result is not normalized and can fall outside [-180, 180] near the antimeridian.
        return new GeoPoint(Math.toDegrees(Math.asin(sinTargetLatitude)), Math.toDegrees(longitudeRadians + Math.atan2(Math.sin(bearingRadians) * sinDistanceCosLatitude, cosDistance - sinLatitude * sinTargetLatitude)));
    }

    /**
     * Widens the builder's current bounds by adding two points 700 units east and west of the
     * bounds' center. Even a single-point bounds then ends up at least 1400 units wide. The same
     * builder is changed and returned.
     */
    public static BoundsBuilder extendBounds(final BoundsBuilder boundsBuilder) {
        final LatLngBounds bounds = boundsBuilder.bounds;
        final LatLng southwest = bounds.southwest;
        final LatLng northeast = bounds.northeast;
        final double latitude = (southwest.latitude + northeast.latitude) / 2.0;
        final double east = northeast.longitude;
        final double west = southwest.longitude;
        double unwrappedEast;
        // If west is greater than east, the bounds cross the antimeridian, so east is unwrapped by
        // 360 before averaging. For example, west 170 and east -170 give unwrappedEast 190 and a
        // midpoint of 180 instead of 0.
        if (west <= east) {
            unwrappedEast = east;
        }
        else {
            unwrappedEast = east + 360.0;
        }
        final double longitude = (unwrappedEast + west) / 2.0;
        double normalizedLongitude;
        if (-180.0 <= longitude && longitude < 180.0) {
            normalizedLongitude = longitude;
        }
        else {
            // Brings the midpoint back into [-180, 180). Continuing the example, 180 becomes ((0 %
            // 360) + 360) % 360 - 180 = -180, the same meridian.
            normalizedLongitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        // The latitude midpoint is clamped to [-90, 90] before it is used as the origin for
        // destinationPoint.
        final GeoPoint geoPoint = new GeoPoint(Math.max(-90.0, Math.min(90.0, latitude)), normalizedLongitude);
        // Bearing 90 is due east and 270 is due west, so the two points lie on either side of the
        // center at the same distance.
        boundsBuilder.include(destinationPoint(geoPoint, 700.0, 90.0));
        boundsBuilder.include(destinationPoint(geoPoint, 700.0, 270.0));
        return boundsBuilder;
    }

    public static String formatDate(final long time, final String pattern) {
        // A new SimpleDateFormat is made on every call with the locale from Language.POLISH, so
        // month and day names follow that locale whatever the device setting is. The date is
        // formatted in the default time zone.
        return new SimpleDateFormat(pattern, Language.POLISH.getLocale()).format(new Date(time));
    }

    public static boolean isWithinFifteenMinutes(final long time) {
        // 900000 ms is 15 minutes. A time in the future gives a negative difference and also
        // counts as within the window.
        return System.currentTimeMillis() - time < 900000;
    }

    /**
     * Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex characters.
     */
    public static String sha1Hex(final String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest instance = MessageDigest.getInstance("SHA-1");
        instance.update(text.getBytes("utf-8"));
        final byte[] digest = instance.digest();
        final StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, high half first.
        for (final byte value : digest) {
            // The byte is promoted to int with sign extension, and the & 0xF mask keeps only the
            // wanted nibble. For example, byte -1 (0xFF) gives a high nibble of 15 and the
            // character 'f'.
            int halfByte = value >>> 4 & 0xF;
            int written = 0;
            while (true) {
                // Nibbles 0 to 9 are shifted onto the code of '0', and 10 to 15 become 'a' to 'f'.
                // For example, 0xA0 gives "a0".
                if (halfByte >= 0 && halfByte <= 9) {
                    halfByte += 48;
                }
                else {
                    halfByte -= 10;
                    halfByte += 97;
                }
                sb.append((char) halfByte);
                halfByte = value & 0xF;
                // The loop writes exactly two characters per byte. After the first character,
                // written is 0, so the loop goes on with the low nibble. After the second, written
                // is 1 and the loop breaks.
                if (written++ >= 1) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Shows a dialog that has a close button and no activity listeners.
     */
    public static Dialog showSimpleDialog(final Activity activity, final CharSequence title, final CharSequence message) {
        return showSimpleDialogWithFlag(activity, title, message, false);
    }

    /**
     * attachActivityListeners decides whether dismiss and cancel are reported to the activity
     * through ActivityDismissListener and ActivityCancelListener in createAndShowDialog.
     */
    public static Dialog showSimpleDialogWithFlag(final Activity activity, final CharSequence title, final CharSequence message, final boolean attachActivityListeners) {
        return showDialogWithListener(activity, title, message, attachActivityListeners, true, null, null);
    }

    public static Dialog showDialogWithListener(final Activity activity, final CharSequence title, final CharSequence message, final boolean attachActivityListeners, final boolean show, final CharSequence positiveButton, final DialogInterface.OnClickListener onClickListener) {
        return createConfiguredDialog(activity, title, message, attachActivityListeners, show, positiveButton, null, onClickListener);
    }

    /**
     * Non-null config fields replace the title, message and positive label, and null fields keep
     * the arguments. Any exception while building or showing is printed and turned into a null
     * return, so callers must handle a null dialog.
     */
    public static Dialog createConfiguredDialog(final Activity activity, CharSequence title, CharSequence message, final boolean attachActivityListeners, final boolean show, CharSequence positiveButton, final MessageDialogConfig messageDialogConfig, final DialogInterface.OnClickListener onClickListener) {
        if (messageDialogConfig != null) {
            if (messageDialogConfig.title != null) {
                title = messageDialogConfig.title;
            }
            if (messageDialogConfig.message != null) {
                message = messageDialogConfig.message;
            }
            if (messageDialogConfig.positiveButtonText != null) {
                positiveButton = messageDialogConfig.positiveButtonText;
            }
        }
        try {
            return createAndShowDialog(activity, createDialogBuilder(title, message, activity, positiveButton, onClickListener), attachActivityListeners, show, onClickListener, messageDialogConfig);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a view alone in a dialog, with no title and no buttons.
     */
    public static Dialog showViewDialog(final Activity activity, final View view) {
        return showCustomDialog(activity, null, view, null, null, null);
    }

    /**
     * Builds a dialog around a custom view. Buttons are added only for non-empty labels, and both
     * share one listener that tells them apart by the which argument. createAndShowDialog is asked
     * not to show, so the dialog can be changed first and shown afterwards.
     */
    public static Dialog showCustomDialog(final Activity activity, final CharSequence title, final View view, final CharSequence positiveButton, final CharSequence negativeButton, final DialogInterface.OnClickListener onClickListener) {
        // createDialogBuilder always adds a default close positive button. A non-empty
        // positiveButton label below replaces it.
        final AlertDialog.Builder builder = createDialogBuilder(null, null, activity, null, null);
        builder.setView(view);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(positiveButton, onClickListener);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, onClickListener);
        }
        final Dialog dialog = createAndShowDialog(activity, builder, false, false, onClickListener, null);
        // Window feature 1 is requested on the created dialog before it is first shown, because a
        // window feature must be set before the content is shown.
        dialog.requestWindowFeature(1);
        // The dialog is shown only while the activity is not finishing. It is returned either way,
        // so a caller may get back a dialog that was never shown.
        if (!activity.isFinishing()) {
            configureAndShow(dialog, null, null, null, null, null, new Object[0]);
        }
        return dialog;
    }

    public static Dialog showDialog(final Activity activity, final CharSequence title, final CharSequence message, final CharSequence positiveButton, final CharSequence negativeButton, final DialogInterface.OnClickListener onClickListener) {
        return showConfiguredDialog(activity, title, message, positiveButton, negativeButton, onClickListener, null);
    }

    /**
     * Each MessageDialogConfig field overrides its argument only when it is non-null. The dialog
     * is then shown right away, unless the config or a finishing activity stops it.
     */
    public static Dialog showConfiguredDialog(final Activity activity, CharSequence titleText, CharSequence messageText, CharSequence positiveButtonText, CharSequence negativeButtonText, final DialogInterface.OnClickListener onClickListener, final MessageDialogConfig messageDialogConfig) {
        CharSequence title = titleText;
        CharSequence message = messageText;
        CharSequence positiveButton = positiveButtonText;
        CharSequence negativeButton = negativeButtonText;
        if (messageDialogConfig != null) {
            if (messageDialogConfig.title == null) {
                title = titleText;
            }
            else {
                title = messageDialogConfig.title;
            }
            if (messageDialogConfig.message == null) {
                message = messageText;
            }
            else {
                message = messageDialogConfig.message;
            }
            if (messageDialogConfig.positiveButtonText == null) {
                positiveButton = positiveButtonText;
            }
            else {
                positiveButton = messageDialogConfig.positiveButtonText;
            }
            if (messageDialogConfig.negativeButtonText == null) {
                negativeButton = negativeButtonText;
            }
            else {
                negativeButton = messageDialogConfig.negativeButtonText;
            }
        }
        // The positive wrapper calls the caller's listener and then dismisses. The negative
        // wrapper calls it and then cancels, which also fires any cancel listener. onClickListener
        // may be null, and the dialog still closes.
        return createAndShowDialog(activity, buildAlertDialog(title, message, activity, positiveButton, (dialogInterface, which) -> {
            if (onClickListener != null) {
                onClickListener.onClick(dialogInterface, which);
            }
            dialogInterface.dismiss();
        }, negativeButton, (dialogInterface, which) -> {
            if (onClickListener != null) {
                onClickListener.onClick(dialogInterface, which);
            }
            dialogInterface.cancel();
        }, false), false, true, onClickListener, messageDialogConfig);
    }

    /**
     * Builds the builder for most dialogs here. The positive button is always added, and the
     * negative button only when it has a non-empty label.
     */
    public static AlertDialog.Builder buildAlertDialog(@Nullable final CharSequence title, final CharSequence message, final Activity activity, final CharSequence positiveButton, final DialogInterface.OnClickListener onClickListener, final CharSequence negativeButton, final DialogInterface.OnClickListener negativeClickListener, final boolean finishOnNegative) {
        final AlertDialog.Builder builder = new AlertDialog.Builder((Context)activity);
        if (message != null && !TextUtils.isEmpty(message)) {
            // A plain String message is treated as HTML and parsed. Any other CharSequence, such
            // as an already parsed Spanned, is used as it is, so it is not parsed twice.
            if (message instanceof String) {
                builder.setMessage(htmlToSpanned(message.toString()));
            }
            else {
                builder.setMessage(message);
            }
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // An empty or null label falls back to the close string resource, and a null listener
        // falls back to DefaultClickListener.INSTANCE. Every dialog built here therefore has at
        // least one button.
        builder.setPositiveButton((positiveButton == null || TextUtils.isEmpty(positiveButton)) ? activity.getString(StringIds.close) : positiveButton, (onClickListener == null) ? DefaultClickListener.INSTANCE : onClickListener);
        if (negativeButton != null && !TextUtils.isEmpty(negativeButton)) {
            // negativeClickListener is called without a null check, so a caller that passes a
            // negative label must also pass a listener. After it runs, the activity is finished
            // when finishOnNegative is true.
            builder.setNegativeButton(negativeButton, (dialogInterface, which) -> {
                negativeClickListener.onClick(dialogInterface, which);
                if (finishOnNegative) {
                    activity.finish();
                }
            });
        }
        return builder;
    }

    /**
     * The items replace the message area, and a tap on an item reports its index as which. The
     * default close button is kept.
     */
    public static Dialog showListDialog(final Activity activity, @Nullable final CharSequence title, final CharSequence[] items, final DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = createDialogBuilder(title, null, activity, null, null);
        builder.setItems(items, onClickListener);
        return showBuilderDialog(activity, builder, false, true);
    }

    public static Dialog showBuilderDialog(final Activity activity, final AlertDialog.Builder builder, final boolean attachActivityListeners, final boolean show) {
        return createAndShowDialog(activity, builder, attachActivityListeners, show, null, null);
    }

    /**
     * Creates the dialog, attaches the show-time styling and decides what happens next. It shows
     * the dialog, or runs the positive action when the config asks for it on skip, or leaves a
     * dialog that was never shown to the caller.
     */
    public static Dialog createAndShowDialog(final Activity activity, final AlertDialog.Builder builder, final boolean attachActivityListeners, final boolean show, final DialogInterface.OnClickListener onClickListener, final MessageDialogConfig messageDialogConfig) {
        final AlertDialog create = builder.create();
        if (create.getWindow() != null) {
            // The window can be null, for example for a dialog that is never attached, so the
            // animation is set only when there is one.
            create.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
        if (messageDialogConfig != null) {
            // With a config, the show-listener also copies the config message into the layout's
            // message view. Both branches end in applyDefaultDialogStyle.
            create.setOnShowListener(dialogInterface -> onDialogMessage(messageDialogConfig, create, activity, dialogInterface));
        }
        else {
            create.setOnShowListener(dialogInterface -> applyDefaultDialogStyle(create, activity, dialogInterface));
        }
        if (attachActivityListeners) {
            create.setOnDismissListener(new ActivityDismissListener(activity));
            create.setOnCancelListener(new ActivityCancelListener(activity));
        }
        // Showing needs three things: the caller asked for it, the config (if any) allows it, and
        // the activity is not finishing. Showing a dialog over a finishing activity would fail to
        // attach its window.
        if (show && (messageDialogConfig == null || messageDialogConfig.shouldShow) && !activity.isFinishing()) {
            create.show();
        }
        else if (messageDialogConfig != null && messageDialogConfig.doActionOnSkip && onClickListener != null) {
            onClickListener.onClick(create, -1);
        }
        return create;
    }

    /**
     * Applies the config texts to views the caller passes in, then shows the dialog. It shows it
     * without the config at all, or skips it and clicks the positive button instead. Any of the
     * text views and buttons may be null when the config leaves that part unset.
     */
    public static void configureAndShow(final Dialog dialog, final MessageDialogConfig messageDialogConfig, final TextView textView, final TextView textView2, final Button button, final Button button2, final Object... args) {
        if (messageDialogConfig != null) {
            if (messageDialogConfig.shouldShow) {
                RemoteConfigActivity.setTextIfNotEmpty(textView, messageDialogConfig.title);
                if (!TextUtils.isEmpty(messageDialogConfig.message)) {
                    // The config message is used as a format string with args. A config message
                    // with placeholders needs matching args, or String.format throws.
                    RemoteConfigActivity.setTextIfNotEmpty(textView2, String.format(messageDialogConfig.message, args));
                }
                RemoteConfigActivity.setTextIfNotEmpty(button, messageDialogConfig.positiveButtonText);
                RemoteConfigActivity.setTextIfNotEmpty(button2, messageDialogConfig.negativeButtonText);
                if (button2 != null) {
                    // The negative button is hidden or shown again each time, so reusing a view
                    // keeps no state from an earlier config.
                    if (messageDialogConfig.hideNegativeButton) {
                        button2.setVisibility(View.GONE);
                    }
                    else {
                        button2.setVisibility(View.VISIBLE);
                    }
                }
                dialog.show();
            }
            else if (messageDialogConfig.doActionOnSkip) {
                // When the config suppresses the dialog but asks for the action, the positive
                // button's click listener runs in its place. That button must not be null in this
                // case.
                button.callOnClick();
            }
        }
        else {
            dialog.show();
        }
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static boolean isWifiConnected(final Context context) {
        // Type 1 is the platform's Wi-Fi network type. A state that is still connecting counts as
        // connected. There is no active network when the result is null, and then the answer is
        // false.
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.getType() == 1;
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static boolean isMobileConnected(final Context context) {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        // Type 0 is the platform's mobile network type, checked in the same way as
        // isWifiConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.getType() == 0;
    }

    @RequiresPermission("android.permission.CHANGE_WIFI_STATE")
    public static boolean enableWifi(final Context context) {
        // The WifiManager is taken from the application context. The result says whether the
        // request was accepted, not whether Wi-Fi is connected afterwards.
        return ((WifiManager)context.getApplicationContext().getSystemService("wifi")).setWifiEnabled(true);
    }

    public static Point getScreenSize(final Context context) {
        // Returns the default display's size in pixels as reported by Display.getSize.
        final Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        return point;
    }

    /**
     * Blocks the calling thread, because it runs an external ping or an HTTP request.
     */
    public static Boolean isInternetAvailable() {
        try {
            // A single-packet ping that exits with code 0 means the network is reachable. A failed
            // ping returns false here without trying the HTTP check.
            return Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8").waitFor() == 0;
        }
        catch (Exception ex) {
            // The HTTP check runs only when starting or waiting for ping throws. responseCode
            // stays -1 if the request itself fails.
            int responseCode = -1;
            try {
                final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL("http://www.google.com").openConnection();
                httpURLConnection.setReadTimeout(2000);
                httpURLConnection.setConnectTimeout(2000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                responseCode = httpURLConnection.getResponseCode();
            }
            catch (Exception ex2) {}
            // Any positive HTTP status except 404 counts as reachable, so redirects and server
            // errors still count as a working connection.
            return responseCode != 404 && responseCode > 0;
        }
    }

    /**
     * Uses the application instance, so a string can be resolved without an activity context. The
     * text follows the application's configuration.
     */
    public static String getLocalizedString(@StringRes final int resId, final Object... formatArgs) {
        return GJDApplication.instance.getString(resId, formatArgs);
    }

    /**
     * Shows the how-we-localize dialog, which has a video thumbnail, a play button and a skip
     * button. The config may replace the texts and the video id, or hide the dialog.
     */
    public static void showMovieOnboardingDialog(final CommonActivity commonActivity, @Nullable final MessageDialogConfig messageDialogConfig) {
        // The flag is cleared before anything is shown, so the onboarding is offered only once
        // even if the dialog is skipped or never appears.
        AppPrefs.putBoolean("show_movie_onboarding", false);
        final AlertDialog.Builder builder = new AlertDialog.Builder((Context)commonActivity);
        final View inflate = View.inflate((Context)commonActivity, R.layout.dialog_how_we_localize, null);
        final TextView titleTextView = (TextView)inflate.findViewById(R.id.dialog_how_we_localize_title_text_view);
        final TextView infoTextView = (TextView)inflate.findViewById(R.id.dialog_how_we_localize_info_text_view);
        final Button videoButton = (Button)inflate.findViewById(R.id.dialog_how_we_localize_video_button);
        final Button skipButton = (Button)inflate.findViewById(R.id.dialog_how_we_localize_skip_button);
        String videoId;
        // A non-empty positiveButtonParam in the config replaces the default video id from
        // resources.
        if (messageDialogConfig != null && !TextUtils.isEmpty(messageDialogConfig.positiveButtonParam)) {
            videoId = messageDialogConfig.positiveButtonParam;
        }
        else {
            videoId = commonActivity.getString(R.string.how_we_localize_tutorial_youtube_video_id);
        }
        final YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView)inflate.findViewById(R.id.dialog_how_we_localize_tutorial_youtube_thumbnail_view);
        youTubeThumbnailView.initialize(commonActivity.getString(R.string.google_api_key), new VideoThumbnailInitializer(videoId));
        builder.setView(inflate);
        final AlertDialog create = builder.create();
        final String selectedVideoId = videoId;
        // The thumbnail and the video button share one listener. It logs acceptance, opens the
        // video, and then dismisses the dialog.
        final View.OnClickListener onClickListener = v -> {
            AnalyticsHelper.logEvent("Dialog", "onboarding_movie", "accepted");
            try {
                // The standalone player is tried first. If creating or starting that intent
                // throws, for example when no player app is present, the video opens through a
                // VIEW intent on the URL built from the youtube_url resource.
                commonActivity.startActivity(YouTubeStandalonePlayer.createVideoIntent(commonActivity, commonActivity.getString(R.string.google_api_key), selectedVideoId, 0, true, false));
            }
            catch (Exception ex) {
                commonActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(commonActivity.getString(R.string.youtube_url, selectedVideoId))));
            }
            create.dismiss();
        };
        youTubeThumbnailView.setOnClickListener(onClickListener);
        videoButton.setOnClickListener(onClickListener);
        skipButton.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("Dialog", "onboarding_movie", "skip");
            create.cancel();
        });
        // The video button is the positive button here, so a config that suppresses the dialog but
        // sets doActionOnSkip opens the video directly.
        configureAndShow((Dialog)create, messageDialogConfig, titleTextView, infoTextView, videoButton, skipButton, new Object[0]);
    }

    @RequiresApi(api = 23)
    public static void showPermissionRationaleDialog(@NonNull final Activity activity, @NonNull final String permission, @NonNull final CharSequence message,
                                                     @NonNull final String positiveButton, @NonNull final String negativeButton,
                                                     final DialogInterface.OnClickListener onClickListener, final boolean hideNegativeButton) {
        // Shows a dialog that cannot be cancelled and explains a permission, with an icon chosen
        // for that permission. A hidden negative button leaves only the positive choice, and both
        // buttons share one listener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_rationale);
        builder.setPositiveButton(positiveButton, onClickListener);
        if (!hideNegativeButton) {
            builder.setNegativeButton(negativeButton, onClickListener);
        }
        // The dialog is shown before its views are looked up, because findViewById on a dialog
        // finds the inflated layout only once the dialog has been created.
        final Dialog dialog = showBuilderDialog(activity, builder, false, true);
        // setCancelable(false) blocks back-press and outside-touch dismissal, so the user must
        // press a button.
        dialog.setCancelable(false);
        final ImageView imageView = (ImageView) dialog.findViewById(ViewIds.dialog_rationale_image_view);
        final TextView textView = (TextView) dialog.findViewById(ViewIds.dialog_rationale_text_view);
        int icon;
        // A few common permissions map to the app's own icons. For example, both contacts
        // permissions use the contacts icon.
        switch (permission) {
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
                icon = ResourceIds.contacts;
                break;
            case "android.permission.RECORD_AUDIO":
                icon = ResourceIds.microphone;
                break;
            case "android.permission.CALL_PHONE":
                icon = ResourceIds.phone;
                break;
            case "android.permission.CAMERA":
                icon = ResourceIds.photos;
                break;
            default:
                // Other permissions use the icon of their group, then their own, then a generic one.
                icon = ResourceIds.ic_settings_black;
                try {
                    PermissionGroupInfo groupInfo = null;
                    PermissionInfo permissionInfo = null;
                    try {
                        // The group is looked up from the permission's info, so the group lookup
                        // depends on the first call succeeding. An unknown name leaves both infos
                        // null, and the default icon stays.
                        permissionInfo = activity.getPackageManager().getPermissionInfo(permission, 0);
                        groupInfo = activity.getPackageManager().getPermissionGroupInfo(permissionInfo.group, 0);
                    }
                    catch (PackageManager.NameNotFoundException ex) {}
                    if (groupInfo != null && groupInfo.icon != 0) {
                        icon = groupInfo.icon;
                    }
                    else if (permissionInfo != null && permissionInfo.icon != 0) {
                        icon = permissionInfo.icon;
                    }
                }
                catch (Exception ex) {}
                break;
        }
        // A non-positive icon id hides the image instead of showing an empty frame.
        if (icon > 0) {
            imageView.setImageResource(icon);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(message);
    }

    /**
     * Called from the photo-source chooser. Index 0 (camera) requests camera and storage together
     * through a PermissionRequest. Any other index (gallery) requests storage only.
     */
    public static void onPhotoSourceSelected(final PermissionActivity activity, final DialogInterface dialogInterface, final int which) {
        if (which == 0) {
            final String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
            final CameraPermissionAction action = new CameraPermissionAction(activity);
            activity.requestPermissions(new PermissionActivity.PermissionRequest(permissions, action, null, null, false, false));
        }
        else {
            activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new GalleryPermissionAction(activity));
        }
    }

    /**
     * Same steps as applyDefaultDialogStyle, but for the platform AlertDialog rather than the
     * AppCompat one, and the positive and neutral buttons take colorPrimary.
     */
    public static void applyPrimaryDialogStyle(final android.app.AlertDialog alertDialog, final Context context, final DialogInterface dialogInterface) {
        if (Build.VERSION.SDK_INT >= 21) {
            final Button positiveButton = alertDialog.getButton(-1);
            final Button neutralButton = alertDialog.getButton(-3);
            final Button negativeButton = alertDialog.getButton(-2);
            if (positiveButton != null) {
                positiveButton.setTextColor(NotificationHelper.resolveThemeColor(context, R.attr.colorPrimary));
            }
            if (neutralButton != null) {
                neutralButton.setTextColor(NotificationHelper.resolveThemeColor(context, R.attr.colorPrimary));
            }
            if (negativeButton != null) {
                negativeButton.setTextColor(context.getResources().getColor(R.color.grey));
            }
        }
        final View messageView = alertDialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            final TextView textView = (TextView) messageView;
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            final CharSequence text = textView.getText();
            if (text instanceof Spanned) {
                textView.setText(htmlToSpannedWithView(HtmlCompat.toHtml((Spanned) text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL), textView));
            }
        }
    }

    /**
     * Makes sure the schema file exists in the app's private files and loads it. TRUE is returned
     * only when it was downloaded now. A file that is already cached is loaded and FALSE is
     * returned, and an empty file name also gives FALSE.
     */
    public static Boolean downloadUpsellSchema(final Context context) throws Exception {
        // The request URL is built from config values: the schema URL, then jsonName and sId as
        // query parameters.
        final StringBuilder url = new StringBuilder(GJDApplication.instance.config.upsellSchemaUrl);
        url.append("?jsonName=");
        url.append(GJDApplication.instance.config.upsellSchemaFileName);
        url.append("&sId=");
        url.append(GJDApplication.instance.config.sessionId);
        url.toString();
        final String fileName = GJDApplication.instance.config.upsellSchemaFileName;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                // Opening and closing the file only tests whether it exists. A
                // FileNotFoundException sends control into the download branch below.
                context.openFileInput(fileName).close();
                loadUpsellSchema(context);
            }
            catch (FileNotFoundException ex) {
                // Not cached yet: download the schema into the app's files.
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    connection.connect();
                    // Any status other than 200 gives FALSE without creating the file, and the
                    // finally block still disconnects.
                    if (connection.getResponseCode() != 200) {
                        return Boolean.FALSE;
                    }
                    inputStream = connection.getInputStream();
                    // Mode 0 is private mode, which creates or overwrites the file for this app
                    // only.
                    outputStream = context.openFileOutput(fileName, 0);
                    final byte[] buffer = new byte[4096];
                    while (true) {
                        final int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    // The output is closed before loadUpsellSchema reads the file, so the parser
                    // sees the complete content. It is set to null so the finally block does not
                    // close it again.
                    outputStream.close();
                    outputStream = null;
                    loadUpsellSchema(context);
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                    // A failed download may leave a partial file. Deleting it keeps the next call
                    // from taking the partial file for a valid cached one.
                    context.deleteFile(fileName);
                    return Boolean.FALSE;
                }
                finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        }
                        catch (IOException ignored) {}
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ignored) {}
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Removes the selected item's tracker (passing true) and centers the map on its last position
     * when it has one. The dialog is closed in every case.
     */
    public static void onLocalizeOnceClick(final MainMapActivity activity, final Dialog dialog, final View view) {
        activity.removeTracker(activity.selectedItem, true);
        // The position can be null, for example when nothing has been received yet. The camera is
        // moved only when there is one.
        if (activity.selectedItem.getPosition() != null) {
            activity.moveCameraToPosition(activity.selectedItem.getPosition(), activity.selectedItem.getLocationAccuracy(), null);
        }
        dialog.dismiss();
    }

    /**
     * The tracking state is set in the application before the live-tracking request is sent. The
     * camera moves first, so the map shows the item while the request is handled.
     */
    public static void onLocalizeLiveClick(final MainMapActivity activity, final Dialog dialog, final View view) {
        GJDApplication.instance.setTrackingState(activity.selectedItem.getId(), true);
        if (activity.selectedItem.getPosition() != null) {
            activity.moveCameraToPosition(activity.selectedItem.getPosition(), activity.selectedItem.getLocationAccuracy(), null);
        }
        activity.requestLiveTracking(new TrackerActivationRequest(activity.selectedItem.getId(), true));
        dialog.dismiss();
    }

    /**
     * Logs acceptance before the caller's action runs. The dialog is dismissed rather than
     * cancelled, so cancel listeners do not fire.
     */
    public static void onZoneOnboardingAccepted(final View.OnClickListener onClickListener, final AlertDialog dialog, final View view) {
        AnalyticsHelper.logEvent("Dialog", "onboarding_zone", "accepted");
        onClickListener.onClick(view);
        dialog.dismiss();
    }

    /**
     * Cancel, unlike dismiss in the accept path, fires the dialog's cancel listener, so the owner
     * can tell a skip from an accept.
     */
    public static void onZoneOnboardingSkipped(final AlertDialog dialog, final View view) {
        AnalyticsHelper.logEvent("Dialog", "onboarding_zone", "skip");
        dialog.cancel();
    }

    /**
     * When send is true, opens the SMS flow with a chooser to the tracked object's number. The
     * dialog is dismissed whether or not a message is sent.
     */
    public static void onSendSmsClick(final boolean send, final ServerCommunicationActivity activity, final TrackableObject trackableObject,
                                      final String message, final AlertDialog dialog, final View view) {
        if (send) {
            sendSms(activity, trackableObject.getMsisdn(), message, true);
        }
        dialog.dismiss();
    }

    /**
     * Replaces the current dialog with one about the child without the app. That dialog shows the
     * child's image and offers to send the SMS again. Texts come from the config when one is
     * given.
     */
    public static void showChildNoAppDialog(final AlertDialog dialog, final ServerCommunicationActivity activity, final TrackableObject trackableObject,
                                            final MessageDialogConfig messageDialogConfig, final String message, final View view) {
        dialog.dismiss();
        activity.getString(R.string.dialog_child_no_app_notify);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = View.inflate(activity, R.layout.dialog_child_no_app_gsm, null);
        final TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialog_child_no_app_title_text_view);
        final TextView infoTextView = (TextView) dialogView.findViewById(R.id.dialog_child_no_app_info_text_view);
        final ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_child_no_app_image_view);
        final Button sendAgainButton = (Button) dialogView.findViewById(R.id.dialog_child_no_app_no_send_again_button);
        ImageCache.getInstance().loadChildImage(trackableObject, imageView, null);
        builder.setView(dialogView);
        final AlertDialog noAppDialog = builder.create();
        ImageCache.getInstance().loadChildImage(trackableObject, imageView, null);
        // Sending again uses the chooser and then closes the new dialog. It does not reopen the
        // earlier one.
        sendAgainButton.setOnClickListener(v -> {
            sendSms(activity, trackableObject.getMsisdn(), message, true);
            noAppDialog.dismiss();
        });
        // There is no negative button, and the send-again button acts as the positive one. A
        // config that suppresses the dialog with doActionOnSkip therefore sends the SMS straight
        // away.
        configureAndShow(noAppDialog, messageDialogConfig, titleTextView, infoTextView, sendAgainButton, null);
    }

    public static void onDevicesOffInfoClosed(final Dialog dialog, final View view) {
        // Stores false under this key when the info dialog is closed.
        AppPrefs.putBoolean("pl.fenlalia.gjd_devices_off_show_info", false);
        dialog.dismiss();
    }

    public static void sendGroupCheckRequest(final ServerCommunicationActivity activity, final TrackableObject trackableObject,
                                             final MessageDialogConfig messageDialogConfig, final AlertDialog dialog, final View view) {
        // The group check goes out together with a PurchaseCallback that holds the config and
        // object, and the dialog closes right away without waiting for the reply.
        activity.sendRequest(new GroupCheckRequest(trackableObject.getId()), new PurchaseCallback(messageDialogConfig, trackableObject, activity), true);
        dialog.dismiss();
    }

    /**
     * Builds an intent for the system app-details settings screen. The package name goes into a
     * "package:" URI, for example "package:a.b".
     */
    public static Intent appDetailsSettingsIntent(final String packageName) {
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }

    /**
     * Same steps as openWebPage: WebActivity opens the address and the dialog closes. The clicked
     * view is not read.
     */
    public static void openWebPageFromDialog(final ServerCommunicationActivity activity, final String uri, final AlertDialog dialog, final View view) {
        activity.startActivity(WebActivity.newIntent(activity, uri));
        dialog.dismiss();
    }

    /**
     * Sends a live-tracking request with false for the object and closes the dialog.
     */
    public static void onStopTrackingClick(final MainMapActivity activity, final Long objectId, final Dialog dialog, final View view) {
        activity.requestLiveTracking(new TrackerActivationRequest(objectId, false));
        dialog.dismiss();
    }

    /**
     * Sends a live-tracking request with true for the object and closes the dialog. Unlike
     * onLocalizeLiveClick, it neither changes the application's tracking state nor moves the
     * camera.
     */
    public static void onStartTrackingClick(final MainMapActivity activity, final Long objectId, final Dialog dialog, final View view) {
        activity.requestLiveTracking(new TrackerActivationRequest(objectId, true));
        dialog.dismiss();
    }

    /**
     * Reads the child list stored by saveWidgetChildren. It returns an empty list when nothing is
     * stored or the JSON cannot be parsed, and never returns null in those cases.
     */
    public static List<Child> loadWidgetChildren() {
        final String json = GJDApplication.instance.getSharedPreferences("gjd_widget_shared_preferences", 0)
                .getString("children", null);
        if (json != null) {
            try {
                // ChildListTypeToken supplies the generic list type, which Gson needs to build
                // Child objects rather than untyped maps.
                return new Gson().fromJson(json, new ChildListTypeToken().getType());
            }
            catch (Exception ex) {
                // Stored data that cannot be parsed is replaced with an empty list, so later reads
                // do not fail on the same data again.
                saveWidgetChildren(new ArrayList<>(0));
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * Uses a blurred screenshot of the window (stack blur, radius 12) as the dialog background and shows the dialog.
     */
    public static void showBlurredLocalizeDialog(final MainMapActivity activity, final View view, final Dialog dialog) {
        // The drawing cache of the window's root view holds the current screen as a bitmap. It is
        // enabled and built here, and destroyed right after the crop to free it.
        final View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        final Bitmap drawingCache = decorView.getDrawingCache();
        final Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        final int top = frame.top;
        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        defaultDisplay.getSize(size);
        // The top of the visible frame is cut off so the blur starts below the status area. The
        // crop height is the display height minus that offset, so it must fit within the cache
        // bitmap.
        final Bitmap screenshot = Bitmap.createBitmap(drawingCache, 0, top, size.x, size.y - top);
        decorView.destroyDrawingCache();
        // A mutable copy is made, because setPixels below needs a mutable bitmap and the crop may
        // not be one.
        final Bitmap blurred = screenshot.copy(screenshot.getConfig(), true);
        final int width = blurred.getWidth();
        final int height = blurred.getHeight();
        final int pixelCount = width * height;
        final int[] pixels = new int[pixelCount];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        final int maxX = width - 1;
        final int maxY = height - 1;
        final int[] reds = new int[pixelCount];
        final int[] greens = new int[pixelCount];
        final int[] blues = new int[pixelCount];
        final int[] edgeOffsets = new int[Math.max(width, height)];
        // Each slot of the blur window has weight 13 - |i| for i from -12 to 12, which sums to 13
        // + 2*(1+…+12) = 169. divide[s] = s/169 turns a weighted sum into an average. The table
        // size 43264 = 256*169 covers the largest sum, 255*169 = 43095.
        final int[] divide = new int[43264];
        for (int i = 0; i < 43264; i++) {
            divide[i] = i / 169;
        }
        // The stack is a ring of 25 RGB slots (2*12 + 1), one for each pixel in the current
        // window.
        final int[][] stack = new int[25][3];
        int index = 0;
        int rowStart = 0;
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            // Primes the window for each row: positions left of 0 are clamped to the first pixel
            // and positions right of maxX to the last. redOut holds the left half including the
            // center, redIn the right half.
            for (int i = -12; i <= 12; i++) {
                final int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                final int[] entry = stack[i + 12];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                final int weight = 13 - Math.abs(i);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                if (i > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                }
                else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
            }
            int stackPointer = 12;
            for (int x = 0; x < width; x++) {
                // Writes this pixel's average, then slides the window one step. The old left
                // half's total is taken off the sum, and the slot leaving on the left is dropped
                // from redOut. That slot then takes in the pixel entering on the right, whose
                // value is added to redIn and then redIn is added to the sum.
                reds[index] = divide[redSum];
                greens[index] = divide[greenSum];
                blues[index] = divide[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[(stackPointer - 12 + 25) % 25];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (y == 0) {
                    // The right-edge offsets x+13, clamped to maxX, are the same for every row, so
                    // they are computed once, on row 0.
                    edgeOffsets[x] = Math.min(x + 12 + 1, maxX);
                }
                final int pixel = pixels[rowStart + edgeOffsets[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                // After the pointer moves, the slot now at the center moves from the incoming half
                // to the outgoing half, so both halves stay correct for the next step.
                stackPointer = (stackPointer + 1) % 25;
                entry = stack[stackPointer % 25];
                redOut += entry[0];
                greenOut += entry[1];
                blueOut += entry[2];
                redIn -= entry[0];
                greenIn -= entry[1];
                blueIn -= entry[2];
                index++;
            }
            rowStart += width;
        }
        // The vertical pass runs the same sliding window down each column, over the horizontally
        // blurred channels.
        for (int x = 0; x < width; x++) {
            // The first source row is 12 rows above the top. Math.max(0, offset) clamps those rows
            // to row 0.
            int offset = -12 * width;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            for (int i = -12; i <= 12; i++) {
                final int source = Math.max(0, offset) + x;
                final int[] entry = stack[i + 12];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                final int weight = 13 - Math.abs(i);
                redSum += reds[source] * weight;
                greenSum += greens[source] * weight;
                blueSum += blues[source] * weight;
                if (i > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                }
                else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
                // The window offset advances only while i is below maxY, which keeps it inside the
                // image when the image is shorter than the window.
                if (i < maxY) {
                    offset += width;
                }
            }
            int target = x;
            int stackPointer = 12;
            for (int y = 0; y < height; y++) {
                // The top byte of the original pixel (alpha) is kept, and only the three color
                // bytes are replaced with the blurred averages.
                pixels[target] = pixels[target] & ~0xffffff | divide[redSum] << 16 | divide[greenSum] << 8 | divide[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[(stackPointer - 12 + 25) % 25];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (x == 0) {
                    // Row offsets y+13, clamped to maxY and multiplied by width, are shared by all
                    // columns, so they are filled on column 0.
                    edgeOffsets[y] = Math.min(y + 13, maxY) * width;
                }
                final int source = edgeOffsets[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % 25;
                entry = stack[stackPointer];
                redOut += entry[0];
                greenOut += entry[1];
                blueOut += entry[2];
                redIn -= entry[0];
                greenIn -= entry[1];
                blueIn -= entry[2];
                target += width;
            }
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // The blurred screenshot becomes the background of the dialog's container, so the dialog
        // seems to sit over a blurred map.
        view.findViewById(R.id.dialog_localize_container)
                .setBackground(new BitmapDrawable(activity.getResources(), blurred));
        final Button onceButton = (Button) view.findViewById(R.id.dialog_localize_once_button);
        final Button liveButton = (Button) view.findViewById(R.id.dialog_localize_live_button);
        final ImageView closeButton = (RoundedImageView) view.findViewById(R.id.dialog_localize_close_button);
        // The once and live handlers both get the dialog, so each closes it after acting.
        onceButton.setOnClickListener(v -> onLocalizeOnceClick(activity, dialog, v));
        liveButton.setOnClickListener(v -> onLocalizeLiveClick(activity, dialog, v));
        closeButton.setOnClickListener(new DialogDismissClickListener(dialog));
        dialog.show();
    }

    public static void onNoAppDialogClick(final CommonActivity activity, final String message, final String phoneNumber,
                                          final ResultCallback resultCallback, final DialogInterface dialogInterface, final int which) {
        // -1 is the positive button, which sends the SMS directly without a chooser. Any other
        // button dismisses the dialog, finishes the activity and reports error code 7 to the
        // callback.
        if (which == -1) {
            sendSms(activity, phoneNumber, message, false);
        }
        else {
            dialogInterface.dismiss();
            activity.finish();
            resultCallback.onErrorCode(7, null);
        }
    }

    public static void onEarlyAccessConfirmClick(final CheckBox checkBox, final FlagChangeListener flagChangeListener,
                                                 final pl.fenlalia.gjd.beans.Package selectedPackage, final Dialog dialog,
                                                 final MyPackagesActivity activity, final View view) {
        // The checkbox must be ticked before the flag change is passed on and the dialog closes.
        // Otherwise a toast asks for it and the dialog stays open.
        if (checkBox.isChecked()) {
            flagChangeListener.onFlagChanged(selectedPackage.id, selectedPackage.isDefault);
            dialog.dismiss();
        }
        else {
            Toast.makeText(activity, activity.getString(R.string.fragment_my_packages_early_access_not_checked), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Joins an optional accuracy part and then either a relative time or the fallback. For
     * example, accuracy 25 and a timestamp two minutes old give the within prefix, "25", the
     * meters suffix, then the two-minutes-ago text.
     */
    public static String formatLocationDescription(final Context context, final Integer accuracy, final Long timestamp,
                                                   final SimpleDateFormat dateFormat, final String fallback) {
        final StringBuilder builder = new StringBuilder();
        // A null, zero or negative accuracy leaves the accuracy part out entirely.
        if (accuracy != null && accuracy.intValue() > 0) {
            builder.append(context.getString(R.string.activity_mainMap_within));
            builder.append(accuracy.intValue());
            builder.append(context.getString(R.string.activity_mainMap_metersWithDash));
        }
        // A positive timestamp is formatted in the long form through formatTimeAgo. The fallback
        // is used only when there is no usable timestamp.
        if (timestamp != null && timestamp > 0L) {
            builder.append(formatTimeAgo(timestamp.longValue(), false));
        }
        else if (fallback != null) {
            builder.append(fallback);
        }
        return builder.toString();
    }

    public static void loadUpsellSchema(final Context context) {
        BufferedReader reader = null;
        try {
            // The schema is read from the app's private file named in the config, which
            // downloadUpsellSchema writes.
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(GJDApplication.instance.config.upsellSchemaFileName)));
            final UpsellSchema schema = new GsonBuilder().create().fromJson(reader, UpsellSchema.class);
            // The parsed schema replaces the one on the application instance. A missing file only
            // prints a stack trace and leaves the earlier schema in place.
            GJDApplication.instance.upsellSchema = schema;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {}
            }
        }
    }

    public static Snackbar createIndefiniteSnackbar(final View view, @StringRes final int messageId, @StringRes final int actionId) {
        // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays until its action is used or it
        // is dismissed in code.
        final Snackbar snackbar = Snackbar.make(view, messageId, -2);
        try {
            // Changing the text view is optional. If the internal view is missing or of another
            // type, the exception goes to Crashlytics and the snackbar is still returned.
            final TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(-1);
            textView.setMaxLines(5);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // The action is attached through SnackbarDismissAction, which is built with this snackbar.
        snackbar.setAction(actionId, new SnackbarDismissAction(snackbar));
        snackbar.setActionTextColor(-1);
        return snackbar;
    }

    /**
     * Picks the largest whole unit (days, then hours, then minutes) and uses Polish plural forms.
     * For example, 90 minutes elapsed gives days 0 and hours 1, which is the one-hour text plus
     * space and "ago". Under one minute, or for a future timestamp, the now string is returned.
     */
    public static String formatTimeAgo(final long timestamp, final boolean shortFormat) {
        final Context context = GJDApplication.instance;
        final long elapsed = new Date().getTime() - timestamp;
        final long days = elapsed / 86400000L;
        final Integer one = 1;
        String result;
        if (days > 0L) {
            // One day uses its own word, and larger counts use the formatted days string. There is
            // no short form for days.
            result = days == 1L
                    ? context.getString(StringIds.global_oneDay) + context.getString(StringIds.space)
                    + context.getString(StringIds.ago)
                    : context.getString(StringIds.global_days_p1, Long.valueOf(days)) + context.getString(StringIds.space)
                    + context.getString(StringIds.ago);
        }
        else {
            final long hours = elapsed / 3600000L;
            if (hours > 0L) {
                if (hours == 1L) {
                    result = new StringBuilder()
                            .append(shortFormat ? context.getString(StringIds.global_hours_short_p1, one)
                            : context.getString(StringIds.global_oneHour)).append(context.getString(StringIds.space))
                            .append(context.getString(StringIds.ago)).toString();
                }
                else {
                    final StringBuilder builder = new StringBuilder();
                    if (shortFormat) {
                        builder.append(context.getString(StringIds.global_hours_short_p1, Long.valueOf(hours)));
                    }
                    else if (hours > 4L && hours < 22L) {
                        builder.append(context.getString(StringIds.global_hours_p1, Long.valueOf(hours)));
                    }
                    else {
                        builder.append(context.getString(StringIds.global_hours_v2_p1, Long.valueOf(hours)));
                    }
                    result = builder.append(context.getString(StringIds.space)).append(context.getString(StringIds.ago)).toString();
                }
            }
            else {
                final long minutes = elapsed / 60000L;
                if (minutes > 0L) {
                    if (minutes == 1L) {
                        result = new StringBuilder()
                                .append(shortFormat ? context.getString(StringIds.global_minutes_short_p1, one)
                                : context.getString(StringIds.global_oneMinute)).append(context.getString(StringIds.space))
                                .append(context.getString(StringIds.ago)).toString();
                    }
                    else {
                        final StringBuilder builder = new StringBuilder();
                        if (shortFormat) {
                            builder.append(context.getString(StringIds.global_minutes_short_p1, Long.valueOf(minutes)));
                        }
                        else if (minutes > 4L) {
                            // In the long form, counts of 20 or more that end in 2, 3 or 4 use the
                            // v2 form, for example 23 and 42. Other counts of 5 and above use p1,
                            // for example 25 or 12, since 12/10 is 1.
                            if (minutes / 10L >= 2L) {
                                final long lastDigit = minutes % 10L;
                                if (lastDigit >= 2L && lastDigit <= 4L) {
                                    builder.append(context.getString(StringIds.global_minutes_v2_p1, Long.valueOf(minutes)));
                                }
                                else {
                                    builder.append(context.getString(StringIds.global_minutes_p1, Long.valueOf(minutes)));
                                }
                            }
                            else {
                                builder.append(context.getString(StringIds.global_minutes_p1, Long.valueOf(minutes)));
                            }
                        }
                        else {
                            // Two to four minutes use the v2 form.
                            builder.append(context.getString(StringIds.global_minutes_v2_p1, Long.valueOf(minutes)));
                        }
                        result = builder.append(context.getString(StringIds.space)).append(context.getString(StringIds.ago))
                                .toString();
                    }
                }
                else {
                    result = context.getString(StringIds.now);
                }
            }
        }
        return result;
    }

    @NonNull
    public static String formatDuration(final long seconds, final boolean showZeroMinutes, final boolean showZeroHours) {
        final long totalMinutes = seconds / 60L;
        final long hours = totalMinutes / 60L;
        final long minutes = totalMinutes - hours * 60L;
        final long remainingSeconds = seconds - totalMinutes * 60L;
        final StringBuilder builder = new StringBuilder();
        if (hours > 0L) {
            builder.append(padTwoDigits(hours));
            builder.append(":");
        }
        else if (showZeroHours) {
            builder.append("00:");
        }
        // Minutes are left out only when both minutes and hours are zero. That way 3600 seconds
        // gives "01:00:00" and not "01:00".
        if (minutes <= 0L && hours <= 0L) {
            if (showZeroMinutes) {
                builder.append("00:");
            }
        }
        else {
            builder.append(padTwoDigits(minutes));
            builder.append(":");
        }
        return builder.append(padTwoDigits(remainingSeconds)).toString().trim();
    }

    public static String padTwoDigits(final long value) {
        // Adds a leading zero only below 10. Values of 100 and above are not cut, for example an
        // hours value of 120 stays "120".
        return value < 10L ? new StringBuilder("0").append(String.valueOf(value)).toString() : String.valueOf(value);
    }

    /**
     * Follows the RxJava global error path. A null error becomes a descriptive
     * NullPointerException, and error types that RxJava treats as bugs keep their type. Any other
     * error is wrapped in UndeliverableException, then printed and handed to the current thread's
     * uncaught-exception handler, which usually ends the process.
     */
    public static void reportUncaughtError(Throwable error) {
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }
        else if (!(error instanceof OnErrorNotImplementedException) && !(error instanceof MissingBackpressureException)
                && !(error instanceof IllegalStateException) && !(error instanceof NullPointerException)
                && !(error instanceof IllegalArgumentException) && !(error instanceof CompositeException)) {
            error = new UndeliverableException(error);
        }
        error.printStackTrace();
        final Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }

    /**
     * Returns the last-added fragment that is at least RESUMED, searching from the end of the
     * list. Nulls and fragments tagged "SupportLifecycleFragmentImpl" are skipped. The result is
     * null when none qualify.
     */
    public static Fragment getResumedFragment(final FragmentManager fragmentManager) {
        final List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment fragment = fragments.get(i);
            if (fragment != null
                    && (fragment.getTag() == null || !fragment.getTag().equals("SupportLifecycleFragmentImpl"))
                    && fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Announces a login to receivers outside the app. The broadcast carries the installation id,
     * the number and the sender's package, and only receivers holding the LOGGED_IN permission get
     * it.
     */
    public static void broadcastLoggedIn(final Context context, final String msisdn) {
        context.getPackageName();
        final Intent intent = new Intent("pl.fenlalia.gjd.ACTION_LOGGED_IN");
        intent.putExtra("LOG_IN_WITH_INSTALLATION_ID", InstallationId.getInstallationId());
        intent.putExtra("LOG_IN_WITH_MSISDN", msisdn);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.SENDER_PACKAGE", context.getPackageName());
        context.sendBroadcast(intent, "pl.fenlalia.gjd.permission.LOGGED_IN");
    }

    /**
     * Crash reports of this install carry the logged-in user's number.
     */
    public static void applyUserMsisdn(final Context context, final String msisdn) {
        FirebaseCrashlytics.getInstance().setUserId(msisdn);
    }

    public static void saveWidgetChildren(final List<Child> children) {
        // The whole list is written as one JSON string under "children", replacing any earlier
        // value. commit() writes synchronously, so the data is on disk when this returns.
        final String json = new Gson().toJson(children);
        GJDApplication.instance.getSharedPreferences("gjd_widget_shared_preferences", 0).edit().putString("children", json)
                .commit();
    }

    /**
     * Closes the soft keyboard for the window the view is attached to. A detached view has no
     * window token.
     */
    public static void hideKeyboard(final View view) {
        ((InputMethodManager) view.getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a hash-map capacity large enough that expectedSize entries stay under the 0.75 load
     * factor. Values below 3 get one extra slot, for example 2 gives 3. From 3 up to 2^30 the
     * capacity is n/0.75 + 1, for example 3 gives 5 and 12 gives 17. Larger values give
     * Integer.MAX_VALUE, and negative values are returned unchanged.
     */
    public static final int mapCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                expectedSize++;
            }
            else if (expectedSize < 1073741824) {
                expectedSize = (int) (expectedSize / 0.75F + 1.0F);
            }
            else {
                expectedSize = Integer.MAX_VALUE;
            }
        }
        return expectedSize;
    }

    /**
     * Returns the same source it was given, with nothing wrapped or copied.
     */
    public static <T> Source<T> wrap(final Source<T> source) {
        return source;
    }
}
