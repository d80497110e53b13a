/*
 * Stand-in for Google Play services maps (play-services-maps): see LatLng. A marker that the map keeps
 * until it is removed; the stand-in's map draws it not, but a tap on its position clicks it.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private final String title;
    private final float anchorU;
    private final float anchorV;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private float rotation;
    private Object tag;

    /** The stand-in's own: made by GoogleMap.addMarker, kept in owner. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
