package com.google.android.libraries.places.api.model;

/*
 * Stand-in for the Places SDK's LocationBias (not served by Maven Central; see api/Places).
 */
public interface LocationBias {
}
