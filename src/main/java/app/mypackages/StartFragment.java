/*
 * Builds one page of a start-up sequence from the INDEX argument. It loads a numbered image plus
 * bundled title and description strings, and lets non-empty remote texts from the arguments
 * replace those strings. The video view is hidden and the image is shown, yet setMenuVisibility
 * still starts or pauses the video as the page is shown or hidden. onPause drops pending handler
 * work, and onSaveInstanceState writes the color field into the saved state.
 */
package app.mypackages;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sprylab.android.widget.TextureVideoView;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd_zwd.R;

public class StartFragment extends Fragment {

    public View rootView;
    public TextureVideoView videoView;
    public ImageView imageView;
    public TextView titleTextView;
    public TextView descriptionTextView;
    public boolean menuVisible;
    /**
     * Starts at Integer.MIN_VALUE. Nothing shown here assigns it, so that value is what
     * onSaveInstanceState writes under pl.fenlalia.gjd.COLOR.
     */
    public int savedColor = Integer.MIN_VALUE;
    public final Handler handler = new Handler();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_activity, container, false);

        int index = getArguments().getInt("pl.fenlalia.gjd.IntentExtras.IntentParams.INDEX");
        // INDEX is 0-based while the resource names are 1-based, so index 0 resolves to
        // activity_start_title_page1, activity_start_description_page1 and drawable s1_gjd;
        // getIdentifier yields 0 when no resource of that name exists.
        int titleStringId = getResources().getIdentifier("activity_start_title_page" + (index+1), "string", getContext().getPackageName());
        int descriptionStringId = getResources().getIdentifier("activity_start_description_page" + (index+1), "string", getContext().getPackageName());
        String titleText = getArguments().getString("pl.fenlalia.gjd.IntentExtras.REMOTE_TITLE_TEXT");
        String descriptionText = getArguments().getString("pl.fenlalia.gjd.IntentExtras.REMOTE_TEXT");

        rootView = view.findViewById(R.id.fragment_start_activity_root);
        videoView = (TextureVideoView) view.findViewById(R.id.fragment_start_activity_video_view);
        imageView = (ImageView) view.findViewById(R.id.fragment_start_activity_image_view);
        titleTextView = (TextView) view.findViewById(R.id.fragment_start_title_text_view);
        descriptionTextView = (TextView) view.findViewById(R.id.fragment_start_description_text_view);

        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        int imageResourceId = getResources().getIdentifier("s" + (index+1) + "_gjd", "drawable", getContext().getPackageName());
        imageView.setImageResource(imageResourceId);
        descriptionTextView.setTextColor(Color.WHITE);
        rootView.setBackgroundColor(Color.WHITE);
        descriptionTextView.setTextColor(Color.BLACK);
        // setPadding takes raw pixels, so these 120 and 40 insets are not scaled for screen
        // density.
        descriptionTextView.setPadding(120, 40, 120, 0);
        titleTextView.setVisibility(View.VISIBLE);

        // Remote texts, when given, take precedence over the bundled string resources
        if (TextUtils.isEmpty(titleText)) {
            titleTextView.setText(titleStringId);
        } else {
            titleTextView.setText(PackageViewUtilsKt.htmlToSpanned(titleText));
        }
        if (TextUtils.isEmpty(descriptionText)) {
            descriptionTextView.setText(descriptionStringId);
        } else {
            descriptionTextView.setText(PackageViewUtilsKt.htmlToSpanned(descriptionText));
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback and message, so nothing queued on this
        // handler runs after the page pauses.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pl.fenlalia.gjd.COLOR", savedColor);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
        // setMenuVisibility can arrive before onCreateView has assigned videoView; in that case
        // only the flag is recorded.
        if (videoView != null) {
            if (visible) {
                // Each branch acts only when the playback state differs, so repeated calls with
                // the same flag neither restart nor re-pause the video.
                if (!videoView.isPlaying()) {
                    // Seeking to 1 ms before starting makes each showing play from the beginning;
                    // on hide it pauses and rewinds to the same point for the next showing.
                    videoView.seekTo(1);
                    videoView.start();
                }
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoView.seekTo(1);
                }
            }
        }
    }

}
