package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's coordinate type; the app only declares fields of it.
 */
public final class LatLng {
}
