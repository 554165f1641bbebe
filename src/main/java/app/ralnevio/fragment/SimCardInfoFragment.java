/*
 * Guides SIM card setup in a ViewFlipper: the first page lets the user choose the bundled SIM or
 * their own, and the first tap on next appends the pages for that choice before stepping through
 * them. Device images come through ImageCache. On the own-SIM path, a background ThumbnailTask
 * resolves a tutorial link to a video id, then posts the thumbnail and its click handler back to
 * the view. Info icons open dialogs whose HTML text is turned into spans, and the next button
 * hides the step once the last page is shown.
 */
package app.ralnevio.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import app.analytics.ImageCache;
import app.analytics.PlainLinkSpan;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class SimCardInfoFragment extends BaseAddWatchFragment {

    public ViewFlipper flipper;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_select_sim_card_container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        flipper = root.findViewById(R.id.fragment_add_smart_watch_select_sim_card_info_view_flipper);
        Button nextButton = root.findViewById(R.id.fragment_add_smart_watch_select_sim_card_next_button);
        ImageView imageView = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_image_view);
        ImageView includedSimCardInfo = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_included_sim_card_info);
        includedSimCardInfo.setOnClickListener(view -> PackageViewUtilsKt.showSimpleDialog(getActivity(), null, PackageViewUtilsKt.htmlToSpanned(getString(R.string.fragment_add_smart_watch_sim_card_info_1_included_sim_card_info))));
        ImageView ownSimCardInfo = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_own_sim_card_info);
        ownSimCardInfo.setOnClickListener(this::onOwnSimCardInfoClick);
        // The first page shows the device image keyed by the device code and name.
        ImageCache.getInstance().loadImage(imageView, ImageCache.formatDeviceDescription(deviceResponse.code, deviceResponse.name));
        RadioButton includedSimCardRadioButton = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_included_sim_card_radio_button);
        // The bundled-SIM option text is formatted with deviceResponse.address.
        includedSimCardRadioButton.setText(getString(R.string.fragment_add_smart_watch_sim_card_info_included_sim_card_description, deviceResponse.address));
        final RadioButton ownSimCardRadioButton = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_own_sim_card_radio_button);

        // Each listener unchecks the other button when its own becomes checked, so at most one
        // option is selected, though both may still be unchecked.
        includedSimCardRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ownSimCardRadioButton.setChecked(false);
            }
        });

        ownSimCardRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                includedSimCardRadioButton.setChecked(false);
            }
        });

        LayoutInflater layoutInflater = getLayoutInflater();
        nextButton.setOnClickListener(new View.OnClickListener() {
            // The remaining pages are added to the flipper on the first click only
            public boolean inflated = false;

            @Override
            public void onClick(View v) {
                // The choice is read only on the first click; later radio changes don't alter the
                // pages already added.
                if (!inflated) {
                    if (includedSimCardRadioButton.isChecked()) {
                        layoutInflater.inflate(R.layout.fragment_add_smart_watch_select_sim_card_info_turn_on_device, flipper);
                        ImageView turnOnDevice1ImageView = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_turn_on_device_image_view);
                        ImageCache.getInstance().loadImage(turnOnDevice1ImageView, GJDApplication.instance.getServerConfiguration().buildTrackerUrl(deviceResponse.code,deviceResponse.name));
                    } else {
                        // Any state other than the bundled option being checked, including neither
                        // option checked, takes this own-SIM path, which first calls
                        // callbacks.onClear.
                        callbacks.onClear();
                        // The three pages are appended in the order prepare, insert, device on,
                        // which is the order next steps through them.
                        layoutInflater.inflate(R.layout.fragment_add_smart_watch_select_sim_card_prepare_sim, flipper);
                        layoutInflater.inflate(R.layout.fragment_add_smart_watch_select_sim_card_info_insert_sim, flipper);
                        layoutInflater.inflate(R.layout.fragment_add_smart_watch_select_sim_card_info_device_on, flipper);
                        // Device code 12 hides the help info on the device-on page.
                        if (deviceResponse.code==12){
                            root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_device_on_help_info).setVisibility(View.GONE);
                        }
                        // Pages inflated into the flipper become part of root, so
                        // root.findViewById finds their views.
                        ImageView deviceOn1ImageView = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_device_on_image_view);
                        ImageCache.getInstance().loadImage(deviceOn1ImageView, GJDApplication.instance.getServerConfiguration().buildTrackerUrl(deviceResponse.code,deviceResponse.name));
                    ImageView tutorialVideo = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_insert_sim_youtube_tutorial_image_view);
                    // The tutorial link is formatted with deviceResponse.phone; resolving it needs
                    // the network, so it runs in ThumbnailTask off the main thread.
                    new ThumbnailTask(tutorialVideo).execute(getString(R.string.fragment_add_smart_watch_select_sim_card_turn_on_device_youtube_link, deviceResponse.phone));
                    }
                    inflated = true;
                }
                // Runs after any inflation on the same click, so the first tap both adds pages and
                // advances. For example, if the container holds one page and the own-SIM path adds
                // three, the count is 4: taps one to three show pages 2 to 4, and the fourth tap,
                // on index 3, calls onHide.
                if (flipper.getDisplayedChild() == flipper.getChildCount() - 1) {
                    callbacks.onHide();
                } else {
                    flipper.showNext();
                }
            }
        });
        return root;
    }

    public void onOwnSimCardInfoClick(View v) {
        AlertDialog dialog = PackageViewUtilsKt.buildAlertDialog(
                null,
                PackageViewUtilsKt.htmlToSpanned(getString(R.string.fragment_add_smart_watch_sim_card_info_1_own_sim_card_info)),
                getActivity(),
                null,
                null,
                null,
                null,
                false).create();
        // Captured for the show listener, which applies the default dialog style when the dialog
        // appears.
        final Context context = getContext();

        dialog.setOnShowListener(dialogInterface -> PackageViewUtilsKt.applyDefaultDialogStyle(dialog, context, dialogInterface));

        dialog.show();

        // Looked up after show, when the dialog's message TextView is in place; if the view is
        // missing or not a TextView, the URL spans are left as they are.
        View message = dialog.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            PlainLinkSpan.replaceUrlSpans((TextView) message);
        }
    }

    /**
     * An inner class, so it can call the fragment's getString. It takes one link string and
     * returns nothing, doing all UI work by posting to the thumbnail view.
     */
    public class ThumbnailTask extends AsyncTask<String, Void, Void> {
        public ImageView thumbnail;

        public ThumbnailTask(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        // Follows the link's redirect and takes the video id from the final URL
        @Override
        public Void doInBackground(String... strings) {
            InputStream is = null;
            try {
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                System.out.println("Original URL: " + conn.getURL());
                conn.connect();
                System.out.println("Connected URL: " + conn.getURL());
                is = conn.getInputStream();
                System.out.println("Redirected URL: " + conn.getURL());
                is.close();
                // After getInputStream the connection has followed any redirect, so getURL now
                // gives the final address; the body itself is not read.
                final String finalUrl = conn.getURL().toString();
                // The id is everything after the last slash: a final URL ending in /abc123 gives
                // abc123, and a trailing slash gives an empty id.
                final String videoId = finalUrl.substring(finalUrl.lastIndexOf("/") + 1, finalUrl.length());
                final String thumbnailUrl = getString(R.string.fragment_add_smart_watch_select_sim_card_turn_on_device_youtube_thumbnail_link, videoId);
                // Both posts run on the view's UI thread, because Picasso's into and
                // setOnClickListener must not be called from this background thread.
                thumbnail.post(() -> new Picasso.Builder(thumbnail.getContext()).build().load(thumbnailUrl).into(thumbnail));
                thumbnail.post(() -> thumbnail.setOnClickListener(v -> {
                    try {
                        // Tries an app that handles the vnd.youtube scheme first; if none does,
                        // ActivityNotFoundException switches to the final web URL.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        thumbnail.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        thumbnail.getContext().startActivity(intent);
                    }
                }));
            } catch (IOException e) {
                // On any IOException, a malformed URL included, the thumbnail gets no loaded image
                // and no click handler.
                e.printStackTrace();
            }
            return null;
        }
    }
}
