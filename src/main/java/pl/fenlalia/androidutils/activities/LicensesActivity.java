/*
 * Shows the library licences as a plain list. buildLicenses supplies the entries, and onCreate
 * turns each one into a text row inside a ListView built in code, with no layout file.
 */
package pl.fenlalia.androidutils.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd_zwd.R;

/**
 * Lists the third-party libraries with their copyright and licence.
 */
public class LicensesActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> items = new ArrayList<>();
        for (License license : buildLicenses()) {
            items.add(license.name + "\n" + license.copyright + "\n\n" + getString(license.type.textId));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        setContentView(listView);
    }

    /**
     * Returns a new mutable list, so subclasses can add their entries.
     */
    public List<License> buildLicenses() {
        // Rows appear in the order the entries are added here.
        List<License> licenses = new ArrayList<>();
        licenses.add(new License("Gson", "Copyright 2008 Google Inc.", License.LicenseType.APACHE));
        licenses.add(new License("RxJava", "Copyright (c) 2016-present, RxJava Contributors.", License.LicenseType.APACHE));
        licenses.add(new License("Butter Knife", "Copyright 2013 Jake Wharton", License.LicenseType.APACHE));
        return licenses;
    }

    /**
     * type must be set, since onCreate reads type.textId for every entry.
     */
    public static class License {
        public final String name;
        public final String copyright;
        public final LicenseType type;

        public License(String name, String copyright, LicenseType type) {
            this.name = name;
            this.copyright = copyright;
            this.type = type;
        }

        /**
         * Each licence type carries the string resource id of its full text, which onCreate
         * resolves with getString.
         */
        public enum LicenseType {
            APACHE(R.string.global_apacheLicense_text),
            MIT(R.string.global_mitLicense_text);

            public final int textId;

            LicenseType(int textId) {
                this.textId = textId;
            }
        }
    }
}
