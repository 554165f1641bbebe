package com.google.android.libraries.places.widget.model;

/*
 * Stand-in for the Places SDK's AutocompleteActivityMode (not served by Maven Central; see
 * widget/AutocompleteActivity).
 */
public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
