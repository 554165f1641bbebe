/*
 * Licenses screen: applies the app's theme before the inherited setup runs, then appends
 * third-party library entries to the inherited license list.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;

import common.internal.NotificationHelper;

import java.util.List;

import pl.fenlalia.androidutils.activities.LicensesActivity;

public class GJDLicensesActivity extends LicensesActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the inherited screen is built with the app's theme.
        NotificationHelper.applyTheme(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public List<License> buildLicenses() {
        List<License> buildLicenses = super.buildLicenses();
        buildLicenses.add(new License("Picasso", "Copyright 2013 Square, Inc.", License.LicenseType.APACHE));
        buildLicenses.add(new License("OkHttp", "Copyright 2013 Square, Inc.", License.LicenseType.APACHE));
        buildLicenses.add(new License("ZXing", "Copyright (c) 2014 Alex Morgan", License.LicenseType.APACHE));
        buildLicenses.add(new License("android-ago", "Copyright 2017 Sam Taylor", License.LicenseType.APACHE));
        buildLicenses.add(new License("Android Image Cropper", "Copyright 2016, Chris Walker, 2013, Edmodo, Inc.", License.LicenseType.APACHE));
        buildLicenses.add(new License("SectorProgressView", "Copyright 2017 Pat Young", License.LicenseType.APACHE));
        buildLicenses.add(new License("WaveLoadingView", "Copyright 2016 Robin Hale", License.LicenseType.APACHE));
        buildLicenses.add(new License("RxGallery", "Copyright (c) 2017 Jordan Blake", License.LicenseType.MIT));
        buildLicenses.add(new License("RoundedImageView", "Copyright 2017 Casey Ford", License.LicenseType.APACHE));
        buildLicenses.add(new License("Android Sliding Up Panel", "Copyright 2015 Dana Price", License.LicenseType.APACHE));
        buildLicenses.add(new License("Android PinView", "Copyright (c) 2018 Terry Stone", License.LicenseType.MIT));
        buildLicenses.add(new License("MetalRecyclerViewPager", "Copyright (C) 2017. Jamie Cole <jamie.cole@mail.example>", License.LicenseType.APACHE));
        return buildLicenses;
    }
}
