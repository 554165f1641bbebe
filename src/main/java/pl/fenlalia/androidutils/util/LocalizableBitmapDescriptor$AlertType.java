package pl.fenlalia.androidutils.util;

public enum LocalizableBitmapDescriptor$AlertType {OK, SOS, NEED}
