/*
 * Hosts a Google Maps view and draws on it the device position, a drop pin, annotation markers
 * with composed icons, and zone polygons that decide whether a coordinate lies inside a zone. The
 * host calls initialize first and then forwards its lifecycle calls. onResume starts fused
 * location updates and heading sensors, and onPause stops them. Map, location and selection events
 * go back to the host through MapListener, and each location fix is also written to
 * NavigationHelper.lastLocation. Annotation state lives in two maps keyed by annotation id plus
 * the selected id, and select, deselect, remove and clear keep these in step.
 */
package com.solrazo.cycle.android.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.ViewGroup

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.PolyUtil

import com.solrazo.cycle.android.location.MapResourceIds.DimenResources
import com.solrazo.cycle.android.location.MapResourceIds.DrawableResources
import com.solrazo.cycle.android.location.MapResourceIds.StringResources
import com.solrazo.cycle.android.location.NavigationHelper.LatLng as LatLng2
import com.solrazo.cycle.android.location.NavigationHelper

import java.util.Arrays

import kotlin.math.abs

class ScooterMapView(private val mContext: Context) {

    /**
     * Set only by initialize, so every lifecycle method requires initialize to have run first;
     * otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mapView: MapView

    companion object

    /**
     * Null until the asynchronous onMapReady callback fires. Every drawing method checks it and
     * does nothing while it is null, so calls made before the map is ready are dropped, not
     * queued.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Host callback set by initialize and cleared by onDestroy; annotation selections use the
     * per-annotation listeners instead.
     */
    private var listener: ScooterMapView.MapListener? = null
    /**
     * Device position marker, created on the first location fix after the map is ready and
     * afterwards only moved and rotated.
     */
    private var locationMarker: Marker? = null

    private var fusedLocationClient: com.google.android.gms.location.FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null

    /**
     * Z-index of the most recently added annotation marker, restored to a marker when it is
     * deselected.
     */
    private var defaultZIndex: Float = 0.0F

    /**
     * Id of the annotation currently showing its hiddenIcon, or null when nothing is selected.
     */
    private var selectedAnnotationId: String? = null
    /**
     * Markers and listeners keyed by annotation id; addAnnotations writes both for each id, and
     * removeAnnotation and clearAnnotations remove from both, so they hold the same keys.
     */
    private var annotationMarkers: MutableMap<String, Marker> = HashMap()
    private var annotationListeners: MutableMap<String, ScooterMapView.MapListener?> = HashMap()

    /**
     * Polygons now on the map for the zones, rebuilt by getZoneStatus when the zone data changes.
     */
    private var zonePolygons = mutableListOf<Polygon>()
    /** The items and availability that zonePolygons were drawn from. */
    private var drawnZones: Pair<List<String>, Boolean>? = null

    private var pinMarker: Marker? = null
    /**
     * Non-null exactly while sensor listeners are registered; registerSensors uses it as its guard
     * against registering twice, and unregisterSensors clears it.
     */
    private var sensorManager: SensorManager? = null
    private var orientationListener: SensorEventListener? = null
    private var magnetometerListener: SensorEventListener? = null
    /**
     * Float.MIN_VALUE in the first slot marks that no reading has arrived yet; the heading is
     * computed only once both arrays hold a real reading.
     */
    private var gravity = floatArrayOf(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE)
    private var geomagnetic = floatArrayOf(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE)
    /**
     * Heading in degrees; it starts at Float.MAX_VALUE until the first sensor reading replaces it.
     */
    private var azimuth = Float.MAX_VALUE
    /**
     * Millisecond time of the last marker rotation, used as a time gate in rotateHeadingMarker.
     */
    private var lastHeadingUpdate: Long = 0

    /**
     * Builds the map view with compass, toolbar, rotate and tilt gestures off, centered at zoom 16
     * on the last known location when there is one, and adds it to superview. Map listeners are
     * attached only once the map is ready and has finished loading, so taps and camera moves
     * before that reach no callback.
     */
    fun initialize(bundle: Bundle?,
                   superview: ViewGroup, listener: ScooterMapView.MapListener) {

        val options = GoogleMapOptions().compassEnabled(false).mapToolbarEnabled(false).rotateGesturesEnabled(false).tiltGesturesEnabled(false)
        val lastLocation = NavigationHelper.lastLocation
        if (null != lastLocation) {
            options.camera(CameraPosition.fromLatLngZoom(LatLng(lastLocation.latitude, lastLocation.longitude), 16.0F))
        }

        mapView = MapView(mContext, options)
        this.listener = listener

        // MapView needs onCreate before any other lifecycle call; bundle carries any saved state
        // into the map.
        mapView.onCreate(bundle)
        mapView.getMapAsync(object : com.google.android.gms.maps.OnMapReadyCallback {
            override fun onMapReady(p0: GoogleMap?) {
                googleMap = p0

                // The style JSON comes from a string resource and is applied as soon as the map is
                // ready.
                googleMap?.setMapStyle(MapStyleOptions(mContext.resources.getString(StringResources.map_style)))
                googleMap?.setOnMapLoadedCallback(object: GoogleMap.OnMapLoadedCallback {
                    override fun onMapLoaded() {
                        // A tap and a long press on empty map both report onCameraIdle to the
                        // host, not a click event.
                        googleMap?.setOnMapClickListener(object: GoogleMap.OnMapClickListener {
                            override fun onMapClick(p0: LatLng?) {
                                this@ScooterMapView.listener?.onCameraIdle()
                            }
                        })
                        googleMap?.setOnMapLongClickListener(object: GoogleMap.OnMapLongClickListener {
                            override fun onMapLongClick(p0: LatLng?) {
                                this@ScooterMapView.listener?.onCameraIdle()
                            }

                        })

                        // Returning true consumes the click, so the map skips its default marker
                        // behavior, such as showing an info window or centering. This applies to
                        // every marker, including the position marker and the pin.
                        googleMap?.setOnMarkerClickListener(object: GoogleMap.OnMarkerClickListener {
                            override fun onMarkerClick(p0: Marker): Boolean {
                                return selectAnnotationMarker(p0)
                            }

                        })

                        googleMap?.setOnCameraIdleListener(
                                object: GoogleMap.OnCameraIdleListener {
                                    override fun onCameraIdle() {
                                        googleMap?.let {map ->
                                            val centerPoint = map.projection.fromScreenLocation(Point((mapView.width / 2), (mapView.height / 2)))
                                            this@ScooterMapView.listener?.onCenterChanged(LatLng2(centerPoint.latitude, centerPoint.longitude))
                                        }
                                    }
                                }
                        )
                    }
                })

            }
        })
        // Index 0 places the map behind the views the superview already holds.
        superview.addView(mapView, 0)
    }

    /**
     * Selects the annotation behind marker. It clears the old selection, tells the listener stored
     * for that id, records the id, and shows the hiddenIcon at a very high z-index. Markers
     * without a MapAnnotation tag, and a click on the annotation already selected, change nothing.
     * It always returns true.
     */
    private fun selectAnnotationMarker(marker: Marker): Boolean {
        val mapAnnotation = (marker.tag as? MapAnnotation) ?: return true
        if(mapAnnotation.id == selectedAnnotationId) {return true}

        val listener = annotationListeners[mapAnnotation.id]
        // The previous selection is cleared and the new id recorded; the listener registered for
        // this id, if any, is told.
        deselectAnnotation()
        listener?.onAnnotationSelected(mapAnnotation.id)
        selectedAnnotationId = mapAnnotation.id

        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(mapAnnotation.hiddenIcon))
        // A z-index near Float.MAX_VALUE lifts the selected marker above the other annotation
        // markers, which keep defaultZIndex.
        marker.zIndex = (Float.MAX_VALUE - 1)

        return true
    }

    fun onStart() {
        mapView.onStart()
    }

    /**
     * Location updates and sensors start only after the map has resumed; onPause undoes the same
     * steps in reverse order.
     */
    fun onResume() {
        mapView.onResume()
        requestLocationUpdates()
        registerSensors()
    }

    fun onPause() {
        unregisterSensors()
        removeLocationUpdates()
        mapView.onPause()
    }

    fun onStop() {
        mapView.onStop()
    }

    /**
     * Only the host listener is dropped here; per-annotation listeners stay until removed or
     * cleared.
     */
    fun onDestroy() {
        mapView.onDestroy()
        listener = null
    }

    fun onSaveInstanceState(bundle: Bundle?) {
        mapView.onSaveInstanceState(bundle)
    }

    fun onLowMemory() {
        mapView.onLowMemory()
    }

    //Location Auto Update
    private fun requestLocationUpdates() {
        // The request is built once and reused: high accuracy, with both the normal and the
        // fastest interval at 5000 ms, so fixes arrive about every five seconds.
        if (null == locationRequest) {
            locationRequest = LocationRequest()
            locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            locationRequest!!.setInterval(5000L)
            locationRequest!!.setFastestInterval(5000L)
        }
        // The callback is also built once, so removeLocationUpdates can unregister the same
        // object. Each result uses only its last location. NavigationHelper.lastLocation is
        // updated even before the map is ready, but the marker and the host listener are served
        // only once googleMap is set.
        if (null == locationCallback) {
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(p0: LocationResult?) {
                    super.onLocationResult(p0)
                    p0?.let {
                        val lastLocation = it.lastLocation
                        lastLocation?.let {
                            val location = LatLng2(lastLocation.latitude, lastLocation.longitude)
                            NavigationHelper.lastLocation = location
                            googleMap?.let { map ->
                                if (locationMarker == null) {
                                    // The first fix creates the position marker and jumps the
                                    // camera to zoom 16 there. Later fixes only move the marker
                                    // and leave the camera where it is.
                                    locationMarker = map.addMarker(
                                            com.google.android.gms.maps.model.MarkerOptions().title("")
                                                    .position(LatLng(lastLocation.latitude, lastLocation.longitude))
                                                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableResources.map_position))
                                                    .anchor(0.5F, 0.5F)
                                    )
                                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(LatLng(lastLocation.latitude, lastLocation.longitude), 16.0F))
                                } else {
                                    locationMarker?.setPosition(LatLng(lastLocation.latitude, lastLocation.longitude))
                                }

                                listener?.onLocationChanged(location)

                            }
                        }
                    }
                }
            }
        }
        if (null == fusedLocationClient) {
            fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(mContext)
        }

        // Updates are requested when either fine or coarse location is granted. With neither, it
        // returns without asking for permission, and the next onResume checks again.
        if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * Animates the camera so that every point fits a width by height pixel area with padding
     * pixels of margin. The list needs at least one point, because the bounds builder cannot build
     * from none. Exceptions from the camera call are caught and printed, and nothing happens while
     * the map is not ready.
     */
    fun zoomToFit(list: List<LatLng>, width: Int, height: Int, padding: Int) {
        val boundsBuilder = LatLngBounds.builder()
        for (point in list) {
            boundsBuilder.include(point)
        }
        val bounds = boundsBuilder.build()
        try {
            googleMap?.let { it.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)) }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Unregisters only if both objects exist. They are kept afterwards, so the next onResume
     * registers the same callback again.
     */
    private fun removeLocationUpdates() {
        if (null != fusedLocationClient &&
                null != locationCallback) {
            fusedLocationClient!!.removeLocationUpdates(locationCallback)
        }
    }

    fun placePin(latitude: Double, longitude: Double) {
        // Any previous pin is dropped first. If the map is not ready, no pin is placed and
        // pinMarker stays null.
        pinMarker?.remove()
        pinMarker = null

        // The anchor (0.5, 1.0) puts the bottom middle of the pin image on the coordinate, and the
        // maximum z-index keeps the pin above the annotation markers.
        googleMap?.let { map ->
            pinMarker = map.addMarker(
                    com.google.android.gms.maps.model.MarkerOptions().title("")
                            .position(LatLng(latitude, longitude))
                            .anchor(0.5F, 1.0F)
                            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(DrawableResources.map_pin))
                            .zIndex(Float.MAX_VALUE)
            )
        }
    }

    /**
     * Adds one marker per annotation, tags it with the annotation and tracks it under its id
     * together with listener. Nothing is added or recorded while the map is not ready. markerIcon
     * (normal) and hiddenIcon (selected) are fixed here and stored in the annotation for later
     * swaps. Adding an id already present replaces both map entries, while the earlier marker
     * stays on the map.
     */
    fun addAnnotations(annotations: List<MapAnnotation>, listener: ScooterMapView.MapListener?, isZoneParking: Boolean, isSelected: Boolean) {
        googleMap?.let { map ->
            for (annotation in annotations) {
                val markerOptions = com.google.android.gms.maps.model.MarkerOptions().title("")
                        .position(LatLng(annotation.coord.latitude, annotation.coord.longitude))
                        .anchor(0.5F, 1.0F)
                // For zone parking, level 0, 1 or 2 picks the matching resource pair unless the
                // annotation brings its own pinIcon or selectedPinIcon. Any other level leaves
                // markerIcon and hiddenIcon as they were.
                if (isZoneParking) {
                    when(annotation.level) {
                        0 -> {
                            annotation.markerIcon = annotation.pinIcon ?: BitmapFactory.decodeResource(mContext.resources, DrawableResources.parking_level0)
                            annotation.hiddenIcon = annotation.selectedPinIcon ?: BitmapFactory.decodeResource(mContext.resources, DrawableResources.parking_level0_selected)
                        }
                        1 -> {
                            annotation.markerIcon = annotation.pinIcon ?: BitmapFactory.decodeResource(mContext.resources, DrawableResources.parking_level1)
                            annotation.hiddenIcon = annotation.selectedPinIcon ?: BitmapFactory.decodeResource(mContext.resources, DrawableResources.parking_level1_selected)
                        }
                        2 -> {
                            annotation.markerIcon = annotation.pinIcon ?: BitmapFactory.decodeResource(mContext.resources, DrawableResources.parking_level2)
                            annotation.hiddenIcon = annotation.selectedPinIcon ?: BitmapFactory.decodeResource(mContext.resources, DrawableResources.parking_level2_selected)
                        }

                    }
                } else {
                    // Otherwise both icons are composed with a count badge, the selected one from
                    // the selected pin and badge bitmaps.
                    annotation.markerIcon = createCountIcon(annotation.pinIcon, annotation.countIcon, annotation.count, isSelected = false)
                    annotation.hiddenIcon = createCountIcon(annotation.selectedPinIcon, annotation.selectedCountIcon, annotation.count, isSelected = true)
                }
                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(annotation.markerIcon))
                val marker = map.addMarker(markerOptions)
                marker.tag = annotation
                // Each new marker's default z-index overwrites defaultZIndex, which
                // deselectAnnotation restores later.
                defaultZIndex = marker.zIndex

                annotationMarkers[annotation.id] = marker
                annotationListeners[annotation.id] = listener

                // With isSelected, each annotation in the batch is selected in turn, so the last
                // one ends up selected.
                if (isSelected) {
                    selectAnnotationMarker(marker)
                }
            }
        }
    }

    /**
     * Composes an icon from the pin bitmap, or a resource one, with the count badge drawn over it
     * at the DP_22 and DP_1 offsets and the count written in white at DP_16 text size on baseline
     * DP_21. Counts above 5 show "5+" at x DP_28, and the rest show the number at x DP_32, so 7
     * gives "5+" and 3 gives "3". The result has the pin's exact size, so anything drawn past its
     * edges is cut off.
     */
    private fun createCountIcon(pinBitmap: Bitmap?, countBitmap: Bitmap?, count: Int, isSelected: Boolean): Bitmap {
        val original = pinBitmap ?: BitmapFactory.decodeResource(
                mContext.resources,
                if (isSelected) DrawableResources.parking_scooter_selected else DrawableResources.parking_scooter
        )

        val countIcon = countBitmap ?: BitmapFactory.decodeResource(
                mContext.resources,
                if (isSelected) DrawableResources.parking_scooter_circle_selected else DrawableResources.parking_scooter_circle
        )

        // ARGB_8888 keeps transparency, so areas the pin does not cover stay clear.
        val iconBitmap = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(iconBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.textSize = mContext.resources.getDimensionPixelSize(DimenResources.DP_16).toFloat()

        canvas.drawBitmap(original, 0F, 0F, paint)
        canvas.drawBitmap(
                countIcon,
                mContext.resources.getDimensionPixelSize(DimenResources.DP_22).toFloat(),
                mContext.resources.getDimensionPixelSize(DimenResources.DP_1).toFloat(),
                paint
        )
        if (count > 5) {
            canvas.drawText(
                    "5+",
                    mContext.resources.getDimensionPixelSize(DimenResources.DP_28).toFloat(),
                    mContext.resources.getDimensionPixelSize(DimenResources.DP_21).toFloat(),
                    paint
            )
        } else {
            canvas.drawText(
                    count.toString(),
                    mContext.resources.getDimensionPixelSize(DimenResources.DP_32).toFloat(),
                    mContext.resources.getDimensionPixelSize(DimenResources.DP_21).toFloat(),
                    paint
            )
        }
        return iconBitmap
    }

    fun removeAnnotation(annotationId: String) {
        // An unknown id is a no-op. Otherwise the marker leaves the map before both map entries
        // are removed.
        if (annotationMarkers.contains(annotationId)) {
            annotationMarkers[annotationId]?.remove()
        }
        if (annotationMarkers.containsKey(annotationId)) {
            annotationMarkers.remove(annotationId)
        }
       if (annotationListeners.containsKey(annotationId)) {
           annotationListeners.remove(annotationId)
       }
        // The selection id is dropped without touching icons, because the marker is already gone.
        if (annotationId == selectedAnnotationId) selectedAnnotationId = null
    }

    fun clearAnnotations() {
        for (marker in annotationMarkers.values) {
            marker.remove()
        }
        // The maps are replaced rather than cleared, after every marker has left the map.
        annotationMarkers = HashMap()
        annotationListeners = HashMap()
        selectedAnnotationId = null
    }

    /**
     * Restores the selected marker's normal icon and defaultZIndex, then clears the id. If the id
     * has no marker, only the id is cleared. With nothing selected it does nothing.
     */
    fun deselectAnnotation() {
        selectedAnnotationId?.let {
            annotationMarkers[it]?.let { existingMarker ->
                val mapAnnotation = existingMarker.tag as MapAnnotation?
                mapAnnotation?.let { annotation ->
                    existingMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(annotation.markerIcon))
                    existingMarker.zIndex = defaultZIndex
                }
            }
        }

        selectedAnnotationId = null
    }

    /**
     * UNKNOWN when no zone polygon exists, IN when at least one polygon contains the point, OUT
     * otherwise.
     */
    enum class ZoneStatus {
        UNKNOWN,
        IN,
        OUT
    }

    /**
     * Brings the zone polygons up to date with NavigationHelper.mapDataSource and then tests
     * coordinate2D against them. A redraw happens when the item count differs from the polygon
     * count, or when the items or availability differ by content from what was last drawn. Three
     * unchanged items with three polygons keep the polygons, while a change in availability
     * redraws all three. A null source or item list keeps the current polygons. While the map is
     * not ready no polygons are made, so the result is UNKNOWN and each later call tries again
     * because the counts differ.
     */
    fun getZoneStatus(coordinate2D: LatLng2): ZoneStatus {
        val dataSource = NavigationHelper.mapDataSource

        dataSource?.let {source ->
            source.getItems()?.let { items ->
                val zones = Pair(items, source.isAvailable())
                if (items.size != zonePolygons.size || zones != drawnZones) {
                    // The old list is captured and replaced before drawing, so the new polygons go
                    // into a fresh list. The old ones are then removed one by one.
                    drawnZones = zones
                    val previousPolygons = zonePolygons
                    zonePolygons = mutableListOf()

                    drawZonePolygons(items, source.isAvailable())
                    previousPolygons.forEach { existingPolygon ->
                        existingPolygon.remove()
                    }
                }
            }
        }

        if (zonePolygons.size == 0) {
            return ZoneStatus.UNKNOWN
        }

        var result = ZoneStatus.OUT
        zonePolygons.forEach {
            // Every polygon is tested, even after a match. With geodesic false, edges are treated
            // as straight lines on the map projection rather than great circles.
            if (PolyUtil.containsLocation(coordinate2D.latitude, coordinate2D.longitude, it.points, false)) {
                result = ZoneStatus.IN
            }
        }

        return result
    }

    private fun drawZonePolygons(data: List<String>, isAvailable: Boolean) {
        for (rpGroup in data) {
            val polygons = mutableListOf<LatLng>()
            val rpCoordinates = rpGroup.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (rpCoordinate in rpCoordinates) {
                val values = rpCoordinate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (values.size == 2) {
                    // The pair order is longitude first, latitude second.
                    val latitude = values[1].toDouble()
                    val longitude = values[0].toDouble()
                    polygons.add(LatLng(latitude, longitude))
                }
            }
            if (polygons.size > 0) {
                polygons.add(polygons[0])
            }
            val polygonOption = PolygonOptions()
            val dot = com.google.android.gms.maps.model.Dot()
            // The gap and the stroke widths scale with screen density, so a gap of 2 becomes 6 px
            // on a density-3 screen.
            val gap = com.google.android.gms.maps.model.Gap(mContext.resources.displayMetrics.density * 2)
            val pattern = Arrays.asList<PatternItem>(gap, dot)

            // Available zones get a fill and a solid outline. Unavailable ones get a transparent
            // fill and a transparent dotted stroke, so they cannot be seen but still count in
            // getZoneStatus.
            if (isAvailable) {
                polygonOption
                        .addAll(polygons)
                        .fillColor(Color.parseColor("#26b16900"))
                        .strokeColor(Color.parseColor("#ffb142"))
                        .strokeWidth(mContext.resources.displayMetrics.density * 3)
            } else {
                polygonOption
                        .addAll(polygons)
                        .fillColor(Color.TRANSPARENT)
                        .strokePattern(pattern)
                        .strokeColor(Color.TRANSPARENT)
                        .strokeWidth(mContext.resources.displayMetrics.density * 2)
            }

            googleMap?.let {map ->
                val polygon = map.addPolygon(polygonOption)
                zonePolygons.add(polygon)
            }
        }
    }

    /**
     * Registers heading listeners once, until unregisterSensors runs. The orientation sensor is
     * used alone when the device has one. Otherwise the gravity and magnetic field sensors are
     * both needed and their readings are combined. With neither, no listener is registered and the
     * position marker keeps its rotation.
     */
    private fun registerSensors() {
        if (sensorManager != null) return
        sensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        val orientation = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        orientation?.let {
            orientationListener = object : SensorEventListener {
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    if (sensorEvent.sensor.type == Sensor.TYPE_ORIENTATION) {
                        // The values are copied before reading, and a first value equal to the
                        // sentinel is ignored.
                        val local = sensorEvent.values.clone()
                        if (local[0] != Float.MIN_VALUE) {
                            azimuth = local[0]
                            rotateHeadingMarker()
                        }
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                }
            }
            sensorManager?.registerListener(orientationListener, orientation, SensorManager.SENSOR_DELAY_GAME)
            return
        }

        val gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        val magneticField = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (magneticField != null && gravitySensor != null) {
            magnetometerListener = object : SensorEventListener {
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    if (sensorEvent.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                        // Each listener stores its own reading and computes only once the other
                        // array holds a real reading, so whichever sensor reports second triggers
                        // the first heading.
                        geomagnetic = sensorEvent.values.clone()
                        if (gravity[0] != Float.MIN_VALUE) {
                            computeOrientation()
                            rotateHeadingMarker()
                        }
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                }
            }
            sensorManager?.registerListener(magnetometerListener, magneticField, SensorManager.SENSOR_DELAY_GAME)

            orientationListener = object : SensorEventListener {
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    if (sensorEvent.sensor.type == Sensor.TYPE_GRAVITY) {
                        gravity = sensorEvent.values.clone()
                        if (geomagnetic[0] != Float.MIN_VALUE) {
                            computeOrientation()
                            rotateHeadingMarker()
                        }
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                }
            }
            sensorManager?.registerListener(orientationListener, gravitySensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    /**
     * Builds a rotation matrix from the gravity and geomagnetic vectors and takes the first
     * orientation angle, which SensorManager gives in radians from -π to π, as azimuth in degrees.
     */
    private fun computeOrientation() {
        val values = floatArrayOf(0.0F, 0.0F, 0.0F)
        val matrix = FloatArray(9)
        SensorManager.getRotationMatrix(matrix, null, gravity, geomagnetic)
        SensorManager.getOrientation(matrix, values)

        // Re-map to degree
        values[0] = Math.toDegrees(values[0].toDouble()).toFloat()
        azimuth = values[0]
    }

    /**
     * Moves azimuth into 0 to 360, so -90 becomes 270, then rotates the position marker. Rotation
     * is skipped when it differs from the marker's by under one degree, such as 270.4 against 270,
     * or when less than a millisecond has passed since the last rotation. Nothing rotates before
     * the position marker exists.
     */
    private fun rotateHeadingMarker() {
        if (azimuth < 0) {
            azimuth += 360
        }
        val marker = locationMarker
        marker?.let {
            if (abs(azimuth - it.rotation) < 1) return

            if (System.currentTimeMillis() - lastHeadingUpdate < 1) return

            it.rotation = azimuth
            lastHeadingUpdate = System.currentTimeMillis()
        }
    }

    /**
     * Unregisters both listeners and resets the guard, so the next registerSensors starts afresh.
     * gravity and geomagnetic are not reset, so the last readings carry over.
     */
    private fun unregisterSensors() {
        sensorManager?.unregisterListener(magnetometerListener)
        sensorManager?.unregisterListener(orientationListener)
        sensorManager = null
        orientationListener = null
        magnetometerListener = null
    }

    /**
     * onCameraIdle comes from map taps and long presses, onLocationChanged from each fix once the
     * map is ready, onCenterChanged with the map center each time the camera stops, and
     * onAnnotationSelected with the id of a newly selected annotation.
     */
    interface MapListener {
        fun onCameraIdle()
        fun onLocationChanged(centerCoordinate: LatLng2)
        fun onCenterChanged(centerCoordinate: LatLng2)
        fun onAnnotationSelected(annotationId: String)
    }

    /**
     * Animates to centerCoordinate at zoom 16 over 300 ms with no completion callback; nothing
     * happens before the map is ready.
     */
    fun centerOn(centerCoordinate: LatLng2) {
        googleMap?.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(LatLng(centerCoordinate.latitude, centerCoordinate.longitude), 16.0F), 300, null)
    }

    /**
     * id keys the marker and listener maps, and level and count choose the icon. The four optional
     * bitmaps replace resource images. markerIcon and hiddenIcon are filled by addAnnotations and
     * swapped on selection.
     */
    class MapAnnotation(val id: String, val coord: LatLng2) {
        var level: Int = 0
        var count: Int = 0
        var pinIcon: Bitmap? = null
        var selectedPinIcon: Bitmap? = null
        var countIcon: Bitmap? = null
        var selectedCountIcon: Bitmap? = null
        var markerIcon: Bitmap? = null
        var hiddenIcon: Bitmap? = null
    }
}
