/*
 * Shows an upsell screen in place of the chat for the selected tracker. It reads a
 * functionality-access response from the intent and looks up the matching info screen by its
 * integer value. The screen's HTML goes into a WebView, and its button gets the shared upsell
 * click listener from InfoScreenActivity. Below that, a RecyclerView shows three sample voice
 * messages whose audio comes from bundled raw resources.
 */
package pl.fenlalia.gjd.activity;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.CountValue;

import java.util.ArrayList;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.adapter.ChatAdapter;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd_zwd.R;

public class ChatUnavailableActivity extends InContextOfSelectedLocalizableActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_unavailable);
        // The result code is set before anything else, so the caller receives -10017 however the
        // screen is left, including by back.
        setResult(-10017);

        // The selected child is cast to GpsTracker for its name, so any other kind of selection
        // throws ClassCastException here.
        setTitle(getString(R.string.activityNames_chat, ((GpsTracker) selectedChild).getName()));

        final CountValue functionalityAccessResponse = (CountValue) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.FUNCTIONALITY_ACCESS_RESPONSE");
        // If the extra is absent, functionalityAccessResponse is null and this line throws
        // NullPointerException.
        final UpsellSchema.InfoScreen infoScreen = GJDApplication.appDataHolder.upsellSchema.getInfoScreen(functionalityAccessResponse.value.intValue());

        final WebView webView = (WebView) findViewById(R.id.activity_chat_unavailable_message_web_view);
        final Button button = (Button) findViewById(R.id.activity_chat_unavailable_button);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_chat_unavailable_recycler_view);

        webView.getSettings().setDomStorageEnabled(true);
        // The HTML string is loaded directly with a null base URL, so relative links inside it
        // have no base to resolve against.
        webView.loadDataWithBaseURL(null, infoScreen.html, "text/html", "UTF-8", null);

        button.setText(infoScreen.getButtonText());
        button.setOnClickListener(InfoScreenActivity.createUpsellClickListener(this, infoScreen, null, null));

        //sample messages
        final ArrayList<ChatAdapter.ChatAdapterItem> messages = new ArrayList<>(3);

        // The negative ids -1, -2 and -3 are what getAudioUri matches on. Timestamps step back one
        // minute each (60 * 1000 = 60000 ms), so the messages show as now, 1 minute ago and 2
        // minutes ago.
        messages.add(new VoiceMessage(-1, VoiceMessage.Direction.IN, System.currentTimeMillis(), true));
        messages.add(new VoiceMessage(-2, VoiceMessage.Direction.OUT, System.currentTimeMillis() - 60 * 1000, true));
        messages.add(new VoiceMessage(-3, VoiceMessage.Direction.IN, System.currentTimeMillis() - 2 * 60 * 1000, true));

        final ChatAdapter chatAdapter = new ChatAdapter(this, messages, Long.MIN_VALUE, null) {
            @Override
            public Uri getAudioUri(long audioDuration, long messageId) {
                final int audioResourceId;

                if (messageId == -1l) {
                    audioResourceId = R.raw.chat1;
                } else if (messageId == -2l) {
                    audioResourceId = R.raw.chat2;
                } else {
                    audioResourceId = R.raw.chat3;
                }

                final Resources resources = ChatUnavailableActivity.this.getResources();
                final Uri resourceUri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(resources.getResourcePackageName(audioResourceId))
                        .appendPath(resources.getResourceTypeName(audioResourceId))
                        .appendPath(resources.getResourceEntryName(audioResourceId))
                        .build();

                return resourceUri;
            }
        };
        recyclerView.setAdapter(chatAdapter);
    }

}
