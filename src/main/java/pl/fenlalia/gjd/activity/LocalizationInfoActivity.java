/*
 * Shows an information screen about the location state of the selected child or GPS tracker: it
 * picks one InfoType from the pending location request or the stored location source, then fills
 * the headers, a looping video or avatar, a list of Reason rows and up to two action buttons from
 * that type. Defaults come from the enum constants and string resources, and config loaded through
 * loadConfig can replace the reason lists, the reason texts and each type's texts and button
 * targets. onCreate wires the buttons first and applies the config overrides afterwards. This
 * order works because the click listeners read readMoreUri, storeUri and videoUrl only when
 * tapped. The GPS add-place action comes back through onActivityResult, which passes the result on
 * to the caller and closes this screen.
 */
package pl.fenlalia.gjd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.AnyRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.annotations.SerializedName;

import app.ui.handlers.LocalizationInfoListener;
import app.model2.LocationRequest;
import app.model.TrackableObject;
import app.request.ChildActionRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;
import app.contacts.RemoteConfigActivity;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.LocationSource;
import pl.fenlalia.gjd.enums.ServerActionOnChildEnum;
import pl.fenlalia.gjd_zwd.R;

/**
 * Screen for one selected localizable, reached with selectedChild already set by the superclass;
 * all layout and wiring happens in onCreate.
 */
public class LocalizationInfoActivity extends InContextOfSelectedLocalizableActivity {

    /**
     * Request code for the add-place screen started from the GPS and GPS_TRACKER button;
     * onActivityResult matches it to forward that result.
     */
    private static final int REQUEST_CODE_NEW_PLACE     = 43;

    /**
     * Config override for the current InfoType, or null when the config has no entry for it; read
     * again at the end of onCreate to decide on the check-in dialog.
     */
    public InfoTypeTextOverrides.InfoTypeTextOverride infoTypeOverride;

    /**
     * Click targets read by the button listeners when tapped, not when the listeners are made, so
     * a later assignment in onCreate still changes where a tap goes.
     */
    public Uri readMoreUri, storeUri;
    /**
     * videoUrl is passed as the video id to the YouTube standalone player, and formatted into the
     * youtube_url string on fallback; smsMessage is the text sent by the GSM_NO_APP button.
     */
    public String videoUrl, smsMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_localization_info);

        // selectedChild is inherited and must be non-null here; both the title and the InfoType
        // choice depend on it.
        setTitle(selectedChild.getName());

        // The type decides every later step: media, texts, inflated layout, reason list, button
        // actions and which config override key applies.
        final InfoType info = InfoType.getTypeForLocalizable(selectedChild);

        final VideoView videoView = findViewById(R.id.activity_localization_info_video_view);
        final View imageView = findViewById(R.id.activity_localization_info_avatar_view_group);
        final ImageView childAvatarImageView = findViewById(R.id.activity_localization_info_avatar_image_view);

        final TextView textView = findViewById(R.id.activity_localization_info_text_view);
        final TextView secondTextView = findViewById(R.id.activity_localization_second_info_text_view);
        final TextView subTextView = findViewById(R.id.activity_localization_info_subtext_text_view);
        final TextView secondarySubTextView = findViewById(R.id.activity_localization_info_secondary_subtext_text_view);
        final ViewGroup part2Layout = findViewById(R.id.activity_localization_info_part_2_layout);
        final Button mainActionButton = findViewById(R.id.activity_localization_info_action_button);
        final Button secondaryActionButton = findViewById(R.id.activity_localization_info_second_action_button);

        //noinspection ConstantConditions
        final String resType = getResources().getResourceTypeName(info.getAssetRes());
        // The asset resource is either a drawable or a raw video; for any other resource type
        // neither branch runs and both views keep their layout visibility.
        if ("drawable".equals(resType)) {
            // The child's own image is loaded, not the type's drawable; the drawable type only
            // selects the avatar view over the video.
            ImageCache.getInstance().loadChildImage(selectedChild, childAvatarImageView, null);
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        } else if ("raw".equals(resType)) {
            // Builds an android.resource URI from the package name and the numeric resource id so
            // VideoView can play the raw file.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + info.getAssetRes()));
            // Once prepared, the clip loops from its start, and setZOrderMediaOverlay keeps the
            // video surface drawn above the window's other surfaces.
            videoView.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                videoView.seekTo(0);
                videoView.setZOrderMediaOverlay(true);
                mp.start();
            });
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }

        textView.setText(info.getHeaderResId());

        // Every InfoType constant passes 0 in the textResId position, so this branch hides
        // subTextView; the strings named *_text sit in the secondary text slot instead.
        if (info.getTextResId() != 0) {
            //noinspection deprecation
            subTextView.setText(Html.fromHtml(getString(info.getTextResId())));
        } else {
            subTextView.setVisibility(View.GONE);
        }

        // Only GSM_APP, WIFI_APP and GPS_APP supply a secondary header; every other type hides
        // this view.
        if (info.getSecondaryHeaderResId() != 0) {
            //noinspection deprecation
            secondTextView.setText(Html.fromHtml(getString(info.getSecondaryHeaderResId())));
        } else {
            secondTextView.setVisibility(View.GONE);
        }

        // WIFI, WIFI_TRACKER, WIFI_APP, FAILED and FAILED_TRACKER pass 0 here and hide the view;
        // the rest show their GSM or GPS text parsed as HTML.
        if (info.getSecondaryTextResId() != 0) {
            //noinspection deprecation
            secondarySubTextView.setText(Html.fromHtml(getString(info.getSecondaryTextResId())));
        } else {
            secondarySubTextView.setVisibility(View.GONE);
        }

        // With a non-null root, inflate attaches the layout to part2Layout and returns that root,
        // so part2View is the container and the lookup below searches all of it.
        final View part2View = LayoutInflater.from(this).inflate(info.getInfoLayoutResId(), part2Layout);

        // Config value first; when it is absent, the bundled JSON string resource is parsed, so
        // reasonsSet is expected to be non-null from here on.
        ReasonsSet reasonsSet = loadConfig("reasonsSet", ReasonsSet.class);
        if (null == reasonsSet) {
            reasonsSet = gson.fromJson(getString(R.string.activity_localization_info_reasons_set), ReasonsSet.class);
        }



        final ViewGroup reasonsLayoutParent = part2View.findViewById(R.id.activity_localization_info_reasons_layout);

        // Only the layouts that contain a reasons container get reason rows; the add-place and
        // cross-sell layouts are skipped when they lack that id.
        if (null != reasonsLayoutParent) {
            final ReasonTextOverrides textOverrides = loadConfig("reasonTextOverrides", ReasonTextOverrides.class);

            // Pick the reasons list matching the info type and the kind of localizable
            final List<Reason> reasons;
            // FAILED_TRACKER is not equal to FAILED, so a failed tracker falls through to the
            // tracker branch below and gets the pet or tracker list, not failedTrackerReasons.
            if (InfoType.FAILED.equals(info)) {
                if (selectedChild instanceof Child) {
                    // A failed child whose app is activated gets the longer list that adds
                    // internet and GPS causes; a non-Child localizable gets the tracker list.
                    reasons = ((Child) selectedChild).isAppActivated() ? reasonsSet.failedAppReasons : reasonsSet.failedReasons;
                } else {
                    reasons = reasonsSet.failedTrackerReasons;
                }
            } else if (InfoType.WIFI.equals(info)) {
                reasons = selectedChild instanceof GpsTracker ? reasonsSet.trackerWifiReasons : reasonsSet.wifiReasons;
            } else if (selectedChild instanceof GpsTracker) {
                // Pet trackers get petReasons; other trackers get trackerReasons.
                reasons = ((GpsTracker) selectedChild).getDeviceType() == DeviceType.PET ? reasonsSet.petReasons : reasonsSet.trackerReasons;
            } else {
                reasons = reasonsSet.defaultReasons;
            }

            // Each reason inflates its own row with attachToRoot false, so the row is added here,
            // in list order.
            for (Reason reason: reasons) {
                reasonsLayoutParent.addView(reason.getView(this, reasonsLayoutParent, textOverrides));
            }
        }


        // Every InfoType constant supplies a button text, so this test holds for all of them.
        if (info.getActionButtonTextResId() != 0) {
            mainActionButton.setText(info.getActionButtonTextResId());
            switch (info) {
                case GSM_NO_APP: {
                    smsMessage = getString(R.string.activity_sendApp_sosokSmsMessage);
                    // The listener reads smsMessage when tapped and sends it to the child's
                    // MSISDN.
                    mainActionButton.setOnClickListener(v -> PackageViewUtilsKt.sendSms(this, selectedChild.getMsisdn(), smsMessage, true));
                    mainActionButton.setVisibility(View.VISIBLE);
                    // The read-more URL is formatted with the session token and the MSISDN as
                    // arguments, then shown through openUrl on the secondary button.
                    readMoreUri = Uri.parse(getString(R.string.activity_localization_info_gps_info_url_p2, GJDApplication.instance.getSessionToken(), selectedChild.getMsisdn()));
                    secondaryActionButton.setText(R.string.read_more);
                    secondaryActionButton.setOnClickListener(v -> openUrl(readMoreUri));
                    secondaryActionButton.setVisibility(View.VISIBLE);
                    break;
                }

                case GPS:
                case GPS_TRACKER: {
                    // Looked up on the activity, so it finds the message view inside the add-place
                    // layout inflated into part2Layout above.
                    final TextView textView2 = findViewById(R.id.activity_localization_info_secondary_message_text_view);
                    textView2.setText(PackageViewUtilsKt.htmlToSpanned(getString(
                            R.string.activity_localization_info_add_place_description,
                            selectedChild.getName()
                    )));
                    mainActionButton.setVisibility(View.VISIBLE);
                    // The result returns under REQUEST_CODE_NEW_PLACE; onActivityResult then
                    // forwards it and finishes this screen.
                    mainActionButton.setOnClickListener(view -> startActivityForResult(PlacesActivity.newIntent(
                            this,
                            null,
                            "assistant"
                    ), REQUEST_CODE_NEW_PLACE));
                    break;
                }

                case GSM_TRACKER:
                case GSM_PET_TRACKER: {
                    // Within this class videoUrl is assigned only by the override block further
                    // down, so on this pass the button shows only if videoUrl was already set
                    // before onCreate reached here.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        smsMessage = getString(R.string.activity_sendApp_sosokSmsMessage);
                        mainActionButton.setText(R.string.read_more);
                        mainActionButton.setOnClickListener(v -> {
                            try {
                                // First tries the standalone player with the app's API key,
                                // starting at 0 ms with autoplay on and lightbox mode off; on any
                                // failure it opens the youtube_url link instead, and a second
                                // failure is swallowed.
                                startActivity(YouTubeStandalonePlayer.createVideoIntent(
                                    this,
                                    getString(R.string.google_api_key),
                                    videoUrl,
                                    0,
                                    true,
                                    false
                                ));
                            } catch (Exception e) {
                                try {
                                    startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(getString(R.string.youtube_url, videoUrl))
                                    ));
                                } catch (Exception e1) {
                                    // No-op
                                }
                            }
                        });
                        mainActionButton.setVisibility(View.VISIBLE);
                    } else {
                        mainActionButton.setVisibility(View.GONE);
                    }
                    // Tracker types show no secondary button here; a config secondaryCtaButtonText
                    // can still make it visible later.
                    secondaryActionButton.setVisibility(View.GONE);
                    break;
                }

                case GPS_CROSS_SELL:
                case GPS_CROSS_SELL_TRACKER: {
                    // The store link opens inside WebActivity through openUrl; config ctaParam may
                    // replace storeUri afterwards.
                    storeUri = Uri.parse(getString(R.string.activity_localization_info_store_url));
                    mainActionButton.setOnClickListener(v -> openUrl(storeUri));
                    mainActionButton.setVisibility(View.VISIBLE);
                    break;
                }

                // Covers GSM, WIFI, WIFI_TRACKER, FAILED, FAILED_TRACKER and the three *_APP
                // types: all open a read-more page built from the session token and MSISDN.
                default:
                    readMoreUri = Uri.parse(getString(
                            R.string.activity_localization_info_read_more_url_p2,
                            GJDApplication.instance.getSessionToken(),
                            selectedChild.getMsisdn()
                    ));
                    mainActionButton.setOnClickListener(v -> openUrl(readMoreUri));
                    mainActionButton.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            mainActionButton.setVisibility(View.GONE);
        }

        // Runs after the buttons are wired, so overridden texts replace resource texts and
        // overridden targets replace the URIs the listeners will read.
        final InfoTypeTextOverrides textOverrides = loadConfig("infoTypeTextOverrides", InfoTypeTextOverrides.class);
        if (null != textOverrides) {
            // The map is keyed by the enum constant name, for example "GSM_PET_TRACKER".
            infoTypeOverride = textOverrides.overrides.get(info.name());
            if (infoTypeOverride != null) {

                final TextView secondaryHeader = findViewById(R.id.activity_localization_info_secondary_header_text_view);
                final TextView secondaryMessage = findViewById(R.id.activity_localization_info_secondary_message_text_view);

                // Each call leaves the view unchanged when the override value is empty, so a
                // partial override only replaces the fields it provides.
                RemoteConfigActivity.setTextIfNotEmpty(textView, infoTypeOverride.headerText);
                RemoteConfigActivity.setTextIfNotEmpty(subTextView, infoTypeOverride.messageText);
                RemoteConfigActivity.setTextIfNotEmpty(secondaryHeader, infoTypeOverride.secondaryHeaderText);
                RemoteConfigActivity.setTextIfNotEmpty(secondaryMessage, infoTypeOverride.secondaryMessageText);

                RemoteConfigActivity.setTextIfNotEmpty(mainActionButton, infoTypeOverride.ctaButtonText);
                // The boolean result reports whether the text was applied; only then is the
                // secondary button revealed, even for types that hid it above.
                if (RemoteConfigActivity.setTextIfNotEmpty(secondaryActionButton, infoTypeOverride.secondaryCtaButtonText)) {
                    secondaryActionButton.setVisibility(View.VISIBLE);
                }

                // Per-type meaning of ctaParam and secondaryCtaParam: a format pattern for
                // read-more URLs, a plain store URL, or a video id.
                switch (info) {
                    case GSM_NO_APP:
                        if (!TextUtils.isEmpty(infoTypeOverride.secondaryCtaParam)) {
                            // secondaryCtaParam is a format pattern taking the session token and
                            // the MSISDN in that order, e.g. "...?t=%1$s&m=%2$s" yields both
                            // values in place; the secondary button's listener picks up the new
                            // URI.
                            readMoreUri = Uri.parse(String.format(
                                    infoTypeOverride.secondaryCtaParam,
                                    GJDApplication.instance.getSessionToken(),
                                    selectedChild.getMsisdn()
                            ));
                        }
                        break;
                    case GPS_CROSS_SELL:
                    case GPS_CROSS_SELL_TRACKER:
                        if (!TextUtils.isEmpty(infoTypeOverride.ctaParam)) {
                            storeUri = Uri.parse(infoTypeOverride.ctaParam);
                        }
                        break;
                    case GSM_TRACKER:
                    case GSM_PET_TRACKER:
                    case WIFI_TRACKER:
                        if (!TextUtils.isEmpty(infoTypeOverride.ctaParam)) {
                            // Passing ctaParam through fromHtml decodes HTML entities before it is
                            // used as a video id, so "&amp;" in config becomes "&".
                            videoUrl = PackageViewUtilsKt.htmlToSpanned(infoTypeOverride.ctaParam).toString();
                            // Replaces any listener set above, so for WIFI_TRACKER the button now
                            // plays the video instead of opening the read-more page.
                            smsMessage = getString(R.string.activity_sendApp_sosokSmsMessage);
                            mainActionButton.setText(R.string.read_more);
                            mainActionButton.setOnClickListener(v -> {
                                try {
                                    startActivity(YouTubeStandalonePlayer.createVideoIntent(
                                        this,
                                        getString(R.string.google_api_key),
                                        videoUrl,
                                        0,
                                        true,
                                        false
                                    ));
                                } catch(Exception e) {
                                    try {
                                        startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(getString(R.string.youtube_url, videoUrl))
                                        ));
                                    } catch(Exception e1) {
                                        // No-op
                                    }
                                }
                            });
                            // Shown even if the first switch hid the button because videoUrl was
                            // empty at that time.
                            mainActionButton.setVisibility(View.VISIBLE);
                        }
                        // Same format pattern rule as GSM_NO_APP, but here it re-points
                        // readMoreUri, which no listener on these types reads unless another path
                        // sets one.
                        if (!TextUtils.isEmpty(infoTypeOverride.secondaryCtaParam)) {
                            readMoreUri = Uri.parse(String.format(
                                infoTypeOverride.secondaryCtaParam,
                                GJDApplication.instance.getSessionToken(),
                                selectedChild.getMsisdn()
                            ));
                        }
                        break;
                    default:
                        // For every other type, ctaParam is the format pattern for the read-more
                        // URL that the main button opens.
                        if (!TextUtils.isEmpty(infoTypeOverride.ctaParam)) {
                            readMoreUri = Uri.parse(String.format(
                                    infoTypeOverride.ctaParam,
                                    GJDApplication.instance.getSessionToken(),
                                    selectedChild.getMsisdn()
                            ));
                        }
                        break;
                }
            }
        }

        // Category depends on tracker versus other localizable, and the label is the lowercased
        // type name, e.g. "gps_tracker".
        AnalyticsHelper.logEvent("LocalizationInfoActivity", selectedChild instanceof GpsTracker ? "location_assistant_gps" : "location_assistant_msisdn", info.name().toLowerCase());

        // The *_APP types use the cross-sell layout but hide its image view.
        switch (info) {
            case GSM_APP:
            case WIFI_APP:
            case GPS_APP:
                ((ImageView) findViewById(R.id.activity_localization_info_image_view)).setVisibility(View.GONE);
                break;
        }

        // Offer to send a check-in request when the override asks for it
        if ((infoTypeOverride != null) && (infoTypeOverride.secondaryCtaParam != null) && !infoTypeOverride.secondaryCtaParam.isEmpty()) {
            // Compared against a localized string resource, so the config value must match the
            // text of the current locale exactly.
            if (getString(R.string.activity_mainMap_menu_ask_for_status).equals(infoTypeOverride.secondaryCtaParam)) {
                // show dialog
                PackageViewUtilsKt.showDialog(this, null,
                    getString(R.string.activity_mainMap_requestCheckInQuestion),
                    getString(R.string.send),
                    getString(R.string.cancel),
                    (dialog, which) -> {
                        // Only the positive button sends; cancel and dismiss do nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AnalyticsHelper.logEvent("LocalizationInfoActivity", "button_press", "request_check_in");
                            // Asks the server to send a check-in request to the selected child;
                            // LocalizationInfoListener handles the response for this activity.
                            executeRequest(new ChildActionRequest(
                                    ServerActionOnChildEnum.SEND_CHECK_IN_REQUEST,
                                    selectedChild.getId()),
                                    new LocalizationInfoListener(LocalizationInfoActivity.this)
                            );
                        }
                    }
                );
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        // Only the add-place result is handled here; all other codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_NEW_PLACE:
                // Passes the add-place result code and data straight to whoever started this
                // screen, then closes it.
                this.setResult(resultCode, data);
                this.finish();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the URI inside the app's WebActivity rather than an external browser; uri must be
     * non-null.
     */
    public final void openUrl(final Uri uri) {
        startActivity(WebActivity.newIntent(this, uri.toString()));
    }

    /**
     * Config shape for per-reason text replacements, keyed by Reason constant name.
     */
    public static class ReasonTextOverrides {

        /**
         * Key name and value are read by Reason.getView; an empty text or secondaryText in an
         * entry keeps the resource string.
         */
        @SerializedName("textOverrides")
        public Map<String, ReasonTextOverride> overrides;

        public static class ReasonTextOverride {

            @SerializedName("text")
            public String text;

            @SerializedName("secondaryText")
            public String secondaryText;

        }

    }

    /**
     * Reason lists per situation; the field values here are defaults, and when Gson builds the
     * object through the no-arg constructor, lists missing from the JSON keep them.
     */
    public static class ReasonsSet {

        public final List<Reason> defaultReasons = Arrays.asList(
                Reason.GPS_UNAVAILABLE,
                Reason.GPS_DISABLED,
                Reason.NO_INTERNET_CONNECTION
        );

        public final List<Reason> trackerReasons = Arrays.asList(
                Reason.GPS_UNAVAILABLE_TRACKER,
                Reason.NO_INTERNET_CONNECTION_TRACKER
        );

        public final List<Reason> petReasons = Arrays.asList(
                Reason.GPS_UNAVAILABLE,
                Reason.GPS_DISABLED
        );

        public final List<Reason> wifiReasons = Arrays.asList(
                Reason.GPS_UNAVAILABLE,
                Reason.GPS_DISABLED
        );

        /**
         * A one-element list, used for WIFI on trackers.
         */
        public final List<Reason> trackerWifiReasons = Collections.singletonList(
                Reason.GPS_UNAVAILABLE_TRACKER

        );

        /**
         * Used for FAILED children whose app is activated; adds internet and GPS causes to the
         * basic failure list.
         */
        public final List<Reason> failedAppReasons = Arrays.asList(
                Reason.TURNED_OFF,
                Reason.NO_COVERAGE,
                Reason.OPERATOR_ERROR,
                Reason.NO_INTERNET_CONNECTION,
                Reason.GPS_DISABLED
        );

        public final List<Reason> failedReasons = Arrays.asList(
                Reason.TURNED_OFF,
                Reason.NO_COVERAGE,
                Reason.OPERATOR_ERROR
        );

        public final List<Reason> failedTrackerReasons = Arrays.asList(
                Reason.TURNED_OFF_TRACKER,
                Reason.NO_COVERAGE_TRACKER,
                Reason.NO_INTERNET_CONNECTION_TRACKER
        );
    }

    /**
     * Config shape for per-InfoType text and target overrides, keyed by InfoType constant name;
     * onCreate reads every field.
     */
    public static class InfoTypeTextOverrides {

        @SerializedName("infoTypeTextOverrides")
        public Map<String, InfoTypeTextOverride> overrides;

        public static class InfoTypeTextOverride {

            @SerializedName("headerText")
            public String headerText;

            @SerializedName("messageText")
            public String messageText;

            @SerializedName("secondaryHeaderText")
            public String secondaryHeaderText;

            @SerializedName("secondaryMessageText")
            public String secondaryMessageText;

            @SerializedName("ctaButtonText")
            public String ctaButtonText;

            @SerializedName("ctaParam")
            public String ctaParam;

            @SerializedName("secondaryCtaButtonText")
            public String secondaryCtaButtonText;

            @SerializedName("secondaryCtaParam")
            public String secondaryCtaParam;
        }
    }

    /**
     * One explanation row for a missing or poor location, defined by an icon, a primary text and
     * an optional secondary text.
     */
    public enum Reason {
        TURNED_OFF (
            R.drawable.ic_phone_2,
            R.string.activity_localizationInfo_reason_phoneTurnedOff,
            0),

        TURNED_OFF_TRACKER (
            R.drawable.ic_powered_off,
            R.string.activity_localizationInfo_reason_deviceTurnedOff,
            0),

        NO_COVERAGE (
            R.drawable.ic_coverage,
            R.string.activity_localizationInfo_reason_noCoverage,
            0),

        NO_COVERAGE_TRACKER (
            R.drawable.ic_coverage,
            R.string.activity_localizationInfo_reason_noCoverage,
            0),

        OPERATOR_ERROR (
            R.drawable.ic_operator_error,
            R.string.activity_localizationInfo_reason_operatorError,
            0),

        OPERATOR_ERROR_TRACKER (
            R.drawable.ic_operator_error,
            R.string.activity_localizationInfo_reason_operatorError,
            0),

        NO_INTERNET_CONNECTION (
            R.drawable.ic_wifi_2,
            R.string.activity_localizationInfo_reason_noInternetConnection,
            0),

        NO_INTERNET_CONNECTION_TRACKER (
            R.drawable.ic_wifi_2,
            R.string.activity_localizationInfo_reason_noInternetConnection,
            0),

        GPS_DISABLED (
            R.drawable.ic_gps_2,
            R.string.activity_localizationInfo_reason_gpsDisabled,
            0),

        GPS_DISABLED_TRACKER (
            R.drawable.ic_gps_2,
            R.string.activity_localizationInfo_reason_gpsDisabled,
            0),

        GPS_UNAVAILABLE (
            R.drawable.ic_loc,
            R.string.activity_localizationInfo_reason_gpsUnavailable,
            0),

        GPS_UNAVAILABLE_TRACKER (
            R.drawable.ic_loc,
            R.string.activity_localizationInfo_reason_gpsUnavailable,
            0);

        @DrawableRes
        public int mDrawableResId;

        @StringRes
        public int mTextResId;

        /**
         * Every constant passes 0 here, so a secondary line appears only when a config override
         * supplies one.
         */
        @StringRes
        public int mSecondaryTextResId;

        Reason(@DrawableRes int drawableResId, @StringRes int textResId, @StringRes int secondaryTextResId) {
            mDrawableResId = drawableResId;
            mTextResId = textResId;
            mSecondaryTextResId = secondaryTextResId;
        }

        /**
         * Builds one reason row: the icon and texts come from resources, then from the override
         * entry for this constant's name when one is non-empty.
         */
        public View getView(final Context context, final ViewGroup parent, final ReasonTextOverrides textOverrides) {
            String primaryText, secondaryText;
            // attachToRoot is false so the caller decides where the row goes; parent only supplies
            // layout params.
            final View result = LayoutInflater.from(context).inflate(R.layout.activity_localization_info_reason_layout, parent, false);

            final ImageView imageView = result.findViewById(R.id.activity_localization_info_reason_layout_image_view);
            final TextView textView = result.findViewById(R.id.activity_localization_info_reason_layout_text_view);
            final TextView secondaryTextView = result.findViewById(R.id.activity_localization_info_reason_layout_secondary_text_view);

            imageView.setImageResource(mDrawableResId);
            primaryText = context.getString(mTextResId);
            // 0 means no secondary string, giving an empty text that hides the view below.
            secondaryText = mSecondaryTextResId != 0 ? context.getString(mSecondaryTextResId) : "";

            if (null != textOverrides) {
                // Looked up by the enum constant name, for example "NO_COVERAGE_TRACKER".
                final ReasonTextOverrides.ReasonTextOverride textOverride = textOverrides.overrides.get(name());
                if (null != textOverride) {
                    if (!TextUtils.isEmpty(textOverride.text)) {
                        primaryText = textOverride.text;
                    }
                    if (!TextUtils.isEmpty(textOverride.secondaryText)) {
                        secondaryText = textOverride.secondaryText;
                    }
                }
            }

            textView.setText(primaryText);
            // The secondary line is shown only with non-empty text, so rows without one take no
            // space.
            if (!TextUtils.isEmpty(secondaryText)) {
                secondaryTextView.setText(secondaryText);
                secondaryTextView.setVisibility(View.VISIBLE);
            } else {
                secondaryTextView.setVisibility(View.GONE);
            }

            return result;
        }

    }

    /**
     * Screen variant for one location situation: the media asset, inflated layout, header,
     * secondary header, text, secondary text and button label, with 0 meaning absent for the
     * optional strings.
     */
    public enum InfoType {
        GSM (
            R.raw.gsm,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_gsm_header,
            0,
            0,
            R.string.activity_localizationInfo_gsm_text,
            R.string.read_more),

        GSM_NO_APP (
            R.raw.gsm,
            R.layout.activity_localization_info_send_app,
            R.string.activity_localizationInfo_gsm_header,
            0,
            0,
            R.string.activity_localizationInfo_gsm_text,
            R.string.send_app_link),

        GSM_TRACKER (
            R.raw.gsm_tracker,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_gsm_header,
            0,
            0,
            R.string.activity_localizationInfo_gsm_text,
            R.string.read_more),

        GSM_PET_TRACKER (
            R.raw.pet,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_gsm_header,
            0,
            0,
            R.string.activity_localizationInfo_gsm_text,
            R.string.read_more),

        WIFI (
            R.raw.network,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_network_header,
            0,
            0,
            0,
            R.string.read_more),

        WIFI_TRACKER (
            R.raw.network_tracker,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_network_header,
            0,
            0,
            0,
            R.string.read_more),


        GPS(
            R.drawable.background_gps,
            R.layout.activity_localization_info_add_place,
            R.string.activity_localizationInfo_gps_header,
            0,
            0,
            R.string.activity_localizationInfo_gps_text,
            R.string.activity_places_menu_addPlace),

        GPS_TRACKER (
            R.drawable.background_gps,
            R.layout.activity_localization_info_add_place,
            R.string.activity_localizationInfo_gps_header,
            0,
            0,
            R.string.activity_localizationInfo_gps_text,
            R.string.activity_places_menu_addPlace),

        GPS_CROSS_SELL (
            R.drawable.background_gps,
            R.layout.activity_localization_info_cross_sell,
            R.string.activity_localizationInfo_gps_header,
            0,
            0,
            R.string.activity_localizationInfo_gps_text,
            R.string.activity_localization_info_check_offer),

        GPS_CROSS_SELL_TRACKER (
            R.drawable.background_gps,
            R.layout.activity_localization_info_cross_sell,
            R.string.activity_localizationInfo_gps_header,
            0,
            0,
            R.string.activity_localizationInfo_gps_text,
            R.string.activity_localization_info_check_offer),

        GSM_APP(
                R.drawable.background_gps,
                R.layout.activity_localization_info_cross_sell,
                R.string.activity_localizationInfo_gsm_header,
                R.string.activity_localizationInfo_gsm_app_secondary_header_text,
                0,
                R.string.activity_localizationInfo_gsm_text,
                R.string.activity_localization_info_check_offer
        ),

        WIFI_APP(
                R.drawable.background_gps,
                R.layout.activity_localization_info_cross_sell,
                R.string.activity_localizationInfo_network_header,
                R.string.activity_localizationInfo_gsm_app_secondary_header_text,
                0,
                0,
                R.string.activity_localization_info_check_offer
        ),
        GPS_APP(
                R.drawable.background_gps,
                R.layout.activity_localization_info_cross_sell,
                R.string.activity_localizationInfo_gps_header,
                R.string.activity_localizationInfo_gsm_app_secondary_header_text,
                0,
                R.string.activity_localizationInfo_gps_text,
                R.string.activity_localization_info_check_offer
        ),

        FAILED (
            R.drawable.app_icon,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_failed_header,
            0,
            0,
            0,
            R.string.read_more),

        FAILED_TRACKER (
            R.drawable.app_icon,
            R.layout.activity_localization_info_reasons,
            R.string.activity_localizationInfo_failed_header,
            0,
            0,
            0,
            R.string.read_more);

        /**
         * Drawable or raw resource id; onCreate branches on its resource type name to show the
         * avatar or a looping video.
         */
        public
        @AnyRes
        int mAssetRes;
        public
        @LayoutRes
        int mInfoLayoutResId;
        public
        @StringRes
        int mHeaderResId;
        public
        @StringRes
        int mTextResId;
        public
        @StringRes
        int mActionButtonTextResId;
        public
        @StringRes
        int mSecondaryHeaderResId;
        public
        @StringRes
        int mSecondaryTextResId;

        /**
         * Chooses the variant from the app activation, a pending or settled location request and
         * the location source, checked in that order.
         */
        public static InfoType getTypeForLocalizable(final TrackableObject object) {
            final InfoType result;

            final boolean isTracker = object instanceof GpsTracker;
            // A pending request for this object's id takes precedence over the object's stored
            // source and also reports whether it has settled.
            final LocationRequest locationRequest = GJDApplication.instance.getCallback(object.getId());
            final LocationSource source;
            final boolean finished;
            // Without a request the stored source is used, and the lookup is never treated as
            // finished, so FAILED types need a settled request.
            if (null != locationRequest) {
                source = locationRequest.source;
                finished = locationRequest.isSettled();
            } else {
                source = object.getLocationSource();
                finished = false;
            }

            // Only a Child can be app-activated; trackers are always false here.
            final boolean appActivated = (object instanceof Child) && ((Child) object).isAppActivated();

            // An app-activated child maps only by source, even when its request has settled: GPS
            // to GPS_APP, WIFI to WIFI_APP, anything else, including null, to GSM_APP.
            if (appActivated) {
                if (LocationSource.GPS.equals(source)) {
                    result = GPS_APP;
                } else if (LocationSource.WIFI.equals(source)) {
                    result = WIFI_APP;
                } else {
                    result = GSM_APP;
                }
            } else {
                // A settled request without an activated app ends as FAILED or FAILED_TRACKER,
                // whatever its source.
                if (finished) {
                    result = isTracker ? FAILED_TRACKER : FAILED;
                } else {
                    if (LocationSource.GPS.equals(source)) {
                        result = isTracker ? GPS_TRACKER : GPS;
                    } else if (LocationSource.WIFI.equals(source)) {
                        result = isTracker ? WIFI_TRACKER : WIFI;
                    } else {
                        if (isTracker) {
                            // A tracker whose source is neither GPS nor WIFI maps to
                            // GSM_PET_TRACKER for pet devices and to GSM_TRACKER otherwise.
                            result = ((GpsTracker) object).getDeviceType() == DeviceType.PET ? GSM_PET_TRACKER : GSM_TRACKER;
                        } else {
                            // The cast assumes every non-tracker is a Child; since appActivated
                            // was false above, a Child normally lands on GSM_NO_APP here.
                            result = ((Child) object).isAppActivated() ? GSM : GSM_NO_APP;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * The parameter order differs from the field order: the secondary header comes before the
         * text, and the secondary text comes before the button label; the constants above follow
         * this order.
         */
        InfoType(int assetRes, @LayoutRes int infoLayoutResId, @StringRes int headerResId, @StringRes int secondaryHeaderResId,
                 @StringRes int textResId, @StringRes int secondaryTextResId, @StringRes int actionButtonTextResId) {
            mAssetRes = assetRes;
            mInfoLayoutResId = infoLayoutResId;
            mHeaderResId = headerResId;
            mSecondaryTextResId = secondaryTextResId;
            mSecondaryHeaderResId = secondaryHeaderResId;
            mTextResId = textResId;
            mActionButtonTextResId = actionButtonTextResId;
        }

        public int getActionButtonTextResId() {
            return mActionButtonTextResId;
        }

        public int getAssetRes() {
            return mAssetRes;
        }

        public int getHeaderResId() {
            return mHeaderResId;
        }

        public int getInfoLayoutResId() {
            return mInfoLayoutResId;
        }

        public int getSecondaryHeaderResId() {
            return mSecondaryHeaderResId;
        }

        public int getSecondaryTextResId() {
            return mSecondaryTextResId;
        }

        public int getTextResId() {
            return mTextResId;
        }
    }
}
