/*
 * Stand-in for Google Play services maps (play-services-maps): see LatLng. A polygon that the map
 * keeps, with the points and look it was given, until it is removed; the stand-in's map draws it not.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Polygon> owner;
    private final List<LatLng> points;
    private final PolygonOptions options;

    /** The stand-in's own: made by GoogleMap.addPolygon, kept in owner. */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        this.owner = owner;
        this.options = options;
        points = new ArrayList<>(options.points);
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
