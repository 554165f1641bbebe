/*
 * Shows one page of a what's-new sequence chosen by the INDEX argument. A 1-based header string is
 * required, while message text and image appear only when resources with the matching numbered
 * names exist.
 */
package app.mypackages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.fenlalia.gjd_zwd.R;

public class WhatsNewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_new, container, false);
        TextView headerTextView = (TextView) view.findViewById(R.id.activity_whats_new_header_text_view);
        TextView messageTextView = (TextView) view.findViewById(R.id.activity_whats_new_message_text_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.activity_whats_new_image_view);

        int index = getArguments().getInt("pl.fenlalia.gjd.IntentExtras.IntentParams.INDEX");

        // Index 0 looks up activity_whatsNew_header1, activity_whatsNew_text1 and drawable s1.
        int headerStringId = getResources().getIdentifier("activity_whatsNew_header" + (index + 1), "string", getActivity().getPackageName());
        int textStringId = getResources().getIdentifier("activity_whatsNew_text" + (index + 1), "string", getActivity().getPackageName());
        int drawableId = getResources().getIdentifier("s" + (index + 1), "drawable", getActivity().getPackageName());

        // The header is uppercased in the default locale and made bold while keeping the view's
        // current typeface family.
        headerTextView.setText(getString(headerStringId).toUpperCase());
        headerTextView.setTypeface(headerTextView.getTypeface(), Typeface.BOLD);

        // getIdentifier returns 0 for a missing name, so absent text or image resources leave
        // those views as the layout defines them.
        if (textStringId > 0) {
            messageTextView.setText(textStringId);
        }
        if (drawableId > 0) {
            imageView.setImageResource(drawableId);
        }

        return view;
    }

}
