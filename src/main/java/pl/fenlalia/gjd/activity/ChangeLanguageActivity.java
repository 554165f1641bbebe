package pl.fenlalia.gjd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.AppPrefs;

import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd.beans.Language;
import pl.fenlalia.gjd_zwd.R;
import app.dialog.PackageViewUtilsKt;

/**
 * The change language activity lists all possible languages user can select of
 * the mobile application.
 */
public class ChangeLanguageActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = new ListView(this);
        setContentView(listView);

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // List positions follow Language.values() order; getItem and getView index the
                // same array, so they stay aligned.
                return Language.values().length;
            }

            @Override
            public Object getItem(int position) {
                return Language.values()[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;

                // Recycled rows reuse their ViewHolder tag, so inflation and findViewById run only
                // once per row view.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_change_language_item, parent, false);

                    viewHolder = new ViewHolder();
                    viewHolder.flagImage = convertView.findViewById(R.id.activity_change_language_item_image_view);
                    viewHolder.nameText = convertView.findViewById(R.id.activity_change_language_item_text_view);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final Language language = Language.values()[position];
                viewHolder.nameText.setText(language.getLocale().getDisplayName());
                viewHolder.flagImage.setImageResource(language.getFlagResId());

                return convertView;
            }
        });

        listView.setOnItemClickListener(this::onLanguageSelected);
    }

    /**
     * Called when a given language gets selected.
     * Value of the selected language is stored in the preferences.
     *
     * @param parent   AdapterView for the listing of all languages
     * @param view     View of a given selected language
     * @param position Position of a given language in the list
     * @param id       ID of a selected language
     */
    public void onLanguageSelected(AdapterView parent, View view, int position, long id) {
        Language selectedLang = (Language) parent.getItemAtPosition(position);

        // Stores the enum constant name, so renaming a Language constant changes the saved value.
        AppPrefs.putString("selected_language", selectedLang.name());

        Dialog dialog = PackageViewUtilsKt.showDialogWithListener(this, null, getString(R.string.actvity_changeLanguage_onChangedMessage), false, true, null, null);

        // The new language applies only after the app relaunches, which happens once the
        // confirmation dialog is dismissed.
        dialog.setOnDismissListener(dialogInterface -> {
            setResult(-10000);

            startActivity(getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName()));

            // Ends the process right after the launch intent, so the next start reads the stored
            // language afresh.
            Runtime.getRuntime().exit(0);
        });
    }

    public class ViewHolder {
        public TextView nameText;
        public ImageView flagImage;
    }
}
