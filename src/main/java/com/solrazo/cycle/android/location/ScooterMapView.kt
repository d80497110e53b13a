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
import com.google.android.gms.location.g
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.c_2
import com.google.android.gms.maps.d_2
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.e_2
import com.google.android.gms.maps.model.f
import com.google.android.gms.maps.model.h
import com.google.android.gms.maps.model.i
import com.google.android.gms.maps.model.j
import com.google.maps.android.PolyUtil

import com.solrazo.cycle.android.location.R.DimenResources
import com.solrazo.cycle.android.location.R.DrawableResources
import com.solrazo.cycle.android.location.R.string
import com.solrazo.cycle.android.location.LatLng2
import com.solrazo.cycle.android.location.NavigationHelper

import java.util.Arrays

import kotlin.math.abs

class ScooterMapView(private val mContext: Context) {

    private lateinit var mapView: d_2

    companion object

    private var googleMap: c_2? = null
    private var listener: ScooterMapView.MapListener? = null
    private var selectedMarker: f? = null

    private var fusedLocationClient: com.google.android.gms.location.b_2? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: g? = null

    private var defaultZIndex: Float = 0.0F

    private var selectedAnnotationId: String? = null
    private var annotationMarkers: MutableMap<String, f> = HashMap()
    private var annotationListeners: MutableMap<String, ScooterMapView.MapListener?> = HashMap()

    private var zonePolygons = mutableListOf<i>()

    private var headingMarker: f? = null
    private var sensorManager: SensorManager? = null
    private var orientationListener: SensorEventListener? = null
    private var magnetometerListener: SensorEventListener? = null
    /**
     * Float.MIN_VALUE in slot 0 means no reading has arrived yet. The sensor listeners check this
     * before combining gravity and geomagnetic data.
     */
    private var gravity = floatArrayOf(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE)
    private var geomagnetic = floatArrayOf(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE)
    private var azimuth = Float.MAX_VALUE
    private var lastHeadingUpdate: Long = 0

    fun initialize(bundle: Bundle?,
                   superview: ViewGroup, listener: ScooterMapView.MapListener) {

        // When a last location is known, the camera starts there at zoom 16.
        val options = GoogleMapOptions().d(false).c(false).b(false).a(false)
        val lastLocation = NavigationHelper.getLastLocation()
        if (null != lastLocation) {
            options.a(CameraPosition.a(LatLng(lastLocation.latitude, lastLocation.longitude), 16.0F))
        }

        mapView = d_2(mContext, options)
        this.listener = listener

        mapView.a(bundle)
        // The click and camera handlers are attached only from inside the nested callback, so none
        // of them fire before it runs.
        mapView.a(object : com.google.android.gms.maps.f {
            override fun a(p0: c_2?) {
                googleMap = p0

                googleMap?.a(e_2(mContext.resources.getString(string.map_style)))
                googleMap?.a(object: c_2.d_2 {
                    override fun a() {
                        googleMap?.a(object: c_2.c_3 {
                            override fun a(p0: LatLng?) {
                                this@ScooterMapView.listener?.onCameraIdle()
                            }
                        })
                        googleMap?.a(object: c_2.e_2 {
                            override fun a(p0: LatLng?) {
                                this@ScooterMapView.listener?.onCameraIdle()
                            }

                        })

                        googleMap?.a(object: c_2.f {
                            override fun a(p0: f): Boolean {
                                return selectAnnotationMarker(p0)
                            }

                        })

                        googleMap?.a(
                                object: c_2.b_2 {
                                    override fun a() {
                                        googleMap?.let {map ->
                                            val centerPoint = map.a().a(Point((mapView.width / 2), (mapView.height / 2)))
                                            this@ScooterMapView.listener?.onCenterChanged(LatLng2(centerPoint.a, centerPoint.b))
                                        }
                                    }
                                }
                        )
                    }
                })

            }
        })
        // Index 0 puts the map beneath the other children of superview.
        superview.addView(mapView, 0)
    }

    private fun selectAnnotationMarker(marker: f): Boolean {
        // Always returns true. Markers whose tag is not a MapAnnotation, or that are already
        // selected, are left untouched.
        val mapAnnotation = (marker.d() as? MapAnnotation) ?: return true
        if(mapAnnotation.id == selectedAnnotationId) {return true}

        val listener = annotationListeners[mapAnnotation.id]
        // The previous selection is cleared and the new id recorded only when a listener is
        // registered for this id. Otherwise the icon still changes but nothing is marked selected.
        listener?.let {
            deselectAnnotation()
            it.onAnnotationDeselected(mapAnnotation.id)
            selectedAnnotationId = mapAnnotation.id
        }

        marker.a(com.google.android.gms.maps.model.b_2.a(mapAnnotation.hiddenIcon))
        // Float.MAX_VALUE - 1 rounds back to Float.MAX_VALUE in float arithmetic, the same value
        // placePin uses.
        marker.a(Float.MAX_VALUE - 1)

        return true
    }

    fun onStart() {
        mapView.c()
    }

    fun onResume() {
        mapView.a()
        requestLocationUpdates()
        registerSensors()
    }

    fun onPause() {
        // These steps run in the reverse order of onResume, so sensors and location updates stop
        // before the map pauses.
        unregisterSensors()
        removeLocationUpdates()
        mapView.b()
    }

    fun onStop() {
        mapView.d()
    }

    fun onDestroy() {
        mapView.e()
        // The listener is dropped so that callbacks arriving after destroy reach nothing.
        listener = null
    }

    fun onSaveInstanceState(bundle: Bundle?) {
        mapView.b(bundle)
    }

    fun onLowMemory() {
        mapView.f()
    }

    //Location Auto Update
    private fun requestLocationUpdates() {
        // The request and callback are created once and reused on every resume. Both intervals are
        // 5000 ms.
        if (null == locationRequest) {
            locationRequest = LocationRequest()
            locationRequest!!.a(LocationRequest.PRIORITY_HIGH_ACCURACY)
            locationRequest!!.a(5000L)
            locationRequest!!.b(5000L)
        }
        if (null == locationCallback) {
            locationCallback = object : g() {
                override fun a(p0: LocationResult?) {
                    super.a(p0)
                    p0?.let {
                        val lastLocation = it.a()
                        lastLocation?.let {
                            val location = LatLng2(lastLocation.latitude, lastLocation.longitude)
                            NavigationHelper.setLastLocation(location)
                            googleMap?.let { map ->
                                if (selectedMarker == null) {
                                    selectedMarker = map.a(
                                            com.google.android.gms.maps.model.g().a("")
                                                    .a(LatLng(lastLocation.latitude, lastLocation.longitude))
                                                    .a(com.google.android.gms.maps.model.b_2.a(DrawableResources.map_position))
                                                    .a(0.5F, 0.5F)
                                    )
                                    map.a(com.google.android.gms.maps.b_2.a(LatLng(lastLocation.latitude, lastLocation.longitude), 16.0F))
                                } else {
                                    selectedMarker?.a(LatLng(lastLocation.latitude, lastLocation.longitude))
                                }

                                listener?.onLocationChanged(location)

                            }
                        }
                    }
                }
            }
        }
        if (null == fusedLocationClient) {
            fusedLocationClient = com.google.android.gms.location.i.a(mContext)
        }

        // Updates start only if fine or coarse location is granted. Otherwise this returns
        // silently and the next onResume tries again.
        if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        fusedLocationClient?.a(locationRequest, locationCallback, null)
    }

    fun zoomToFit(list: List<LatLng>, topPadding: Int, bottomPadding: Int, sidePadding: Int) {
        val boundsBuilder = LatLngBounds.a()
        for (marker in list) {
            boundsBuilder.a(marker)
        }
        val bounds = boundsBuilder.a()
        // Exceptions from the camera call are printed and swallowed. Building the bounds happens
        // outside the try.
        try {
            googleMap?.let { it.b(com.google.android.gms.maps.b_2.a(bounds, topPadding, bottomPadding, sidePadding)) }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun removeLocationUpdates() {
        if (null != fusedLocationClient &&
                null != locationCallback) {
            fusedLocationClient!!.a(locationCallback)
        }
    }

    fun placePin(latitude: Double, longitude: Double) {
        // Any previous pin is dropped first. If the map is not ready, no pin is placed and
        // headingMarker stays null.
        headingMarker?.a()
        headingMarker = null

        googleMap?.let { map ->
            headingMarker = map.a(
                    com.google.android.gms.maps.model.g().a("")
                            .a(LatLng(latitude, longitude))
                            .a(0.5F, 1.0F)
                            .a(com.google.android.gms.maps.model.b_2.a(DrawableResources.map_pin))
                            .a(Float.MAX_VALUE)
            )
        }
    }

    fun addAnnotations(annotations: List<MapAnnotation>, listener: ScooterMapView.MapListener?, isZoneParking: Boolean, isSelected: Boolean) {
        googleMap?.let { map ->
            for (annotation in annotations) {
                val markerOptions = com.google.android.gms.maps.model.g().a("")
                        .a(LatLng(annotation.coord.latitude, annotation.coord.longitude))
                        .a(0.5F, 1.0F)
                if (isZoneParking) {
                    // Levels other than 0, 1 and 2 leave markerIcon and hiddenIcon as they were,
                    // possibly null.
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
                    annotation.markerIcon = createCountIcon(annotation.pinIcon, annotation.countIcon, annotation.count, isSelected = false)
                    annotation.hiddenIcon = createCountIcon(annotation.selectedPinIcon, annotation.selectedCountIcon, annotation.count, isSelected = true)
                }
                markerOptions.a(com.google.android.gms.maps.model.b_2.a(annotation.markerIcon))
                val marker = map.a(markerOptions)
                marker.a(annotation)
                // Every added marker overwrites this single shared value, and deselectAnnotation
                // restores whatever was stored last.
                defaultZIndex = marker.b()

                annotationMarkers[annotation.id] = marker
                annotationListeners[annotation.id] = listener

                // With isSelected, each annotation in the batch is selected in turn, so the last
                // one with a listener ends up selected.
                if (isSelected) {
                    selectAnnotationMarker(marker)
                }
            }
        }
    }

    /**
     * The result has the pin bitmap's size. The badge is drawn at (22dp, 1dp) on top of it. Null
     * bitmaps fall back to the bundled drawables, chosen by isSelected.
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
        // Counts above 5 are shown as "5+". "5+" is wider than one digit, so it starts at 28dp
        // instead of 32dp. Any count up to 5, including 0 or a negative number, is drawn as
        // written.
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
        // An unknown id is a no-op. Otherwise the marker is passed to a() before both map entries
        // are removed.
        if (annotationMarkers.contains(annotationId)) {
            annotationMarkers[annotationId]?.a()
        }
        if (annotationMarkers.containsKey(annotationId)) {
            annotationMarkers.remove(annotationId)
        }
       if (annotationListeners.containsKey(annotationId)) {
           annotationListeners.remove(annotationId)
       }
    }

    fun clearAnnotations() {
        for (marker in annotationMarkers.values) {
            marker.a()
        }
        // The maps are replaced rather than cleared, after every marker has been passed to a().
        annotationMarkers = HashMap()
        annotationListeners = HashMap()
    }

    fun deselectAnnotation() {
        selectedAnnotationId?.let {
            annotationMarkers[it]?.let { existingMarker ->
                val mapAnnotation = existingMarker.d() as MapAnnotation?
                mapAnnotation?.let { annotation ->
                    existingMarker.a(com.google.android.gms.maps.model.b_2.a(annotation.markerIcon))
                    existingMarker.a(defaultZIndex)
                }
            }
        }

        selectedAnnotationId = null
    }

    enum class ZoneStatus {
        UNKNOWN,
        IN,
        OUT
    }

    fun getZoneStatus(coordinate2D: LatLng2): ZoneStatus {
        val dataSource = NavigationHelper.getMapDataSource()

        dataSource?.let {source ->
            source.getItems()?.let { items ->
                if (items.size != zonePolygons.size) {
                    // The old list is captured and replaced before drawing, so the new polygons go
                    // into a fresh list. The old ones are then passed to a() one by one.
                    val previousPolygons = zonePolygons
                    zonePolygons = mutableListOf()

                    drawZonePolygons(items, source.isAvailable())
                    previousPolygons.forEach { existingPolygon ->
                        existingPolygon.a()
                    }
                }
            }
        }

        // This also covers the case where googleMap is still null. drawZonePolygons then adds
        // nothing, and the count mismatch makes the next call retry.
        if (zonePolygons.size == 0) {
            return ZoneStatus.UNKNOWN
        }

        // The result is IN if the point lies in any polygon. With geodesic false, edges are
        // straight lines in the map projection, not great-circle arcs.
        var result = ZoneStatus.OUT
        zonePolygons.forEach {
            if (PolyUtil.containsLocation(coordinate2D.latitude, coordinate2D.longitude, it.b(), false)) {
                result = ZoneStatus.IN
            }
        }

        return result
    }

    private fun drawZonePolygons(data: List<String>, isAvailable: Boolean) {
        for (rpGroup in data) {
            val polygons = mutableListOf<LatLng>()
            // Each item is "lng,lat;lng,lat;…" with longitude first. For example,
            // "103.85,1.29;103.86,1.30" gives LatLng(1.29, 103.85) and LatLng(1.30, 103.86). A
            // trailing ";" leaves an empty last piece, which is dropped.
            val rpCoordinates = rpGroup.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (rpCoordiante in rpCoordinates) {
                val values = rpCoordiante.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (values.size == 2) {
                    val latitude = values[1].toDouble()
                    val longitude = values[0].toDouble()
                    polygons.add(LatLng(latitude, longitude))
                }
            }
            // The first point is appended again to close the ring. An item with no valid points
            // still produces a polygon option, with an empty list.
            if (polygons.size > 0) {
                polygons.add(polygons[0])
            }
            val polygonOption = j()
            val dot = com.google.android.gms.maps.model.c_2()
            // Multiplying by density turns dp into pixels. At density 3.0 this gap is 6 px, and
            // the outlines below are 9 px or 6 px wide.
            val gap = com.google.android.gms.maps.model.d_2(mContext.resources.displayMetrics.density * 2)
            val pattern = Arrays.asList<h>(gap, dot)

            if (isAvailable) {
                polygonOption
                        .a(polygons)
                        .b(Color.parseColor("#26b16900"))
                        .a(Color.parseColor("#ffb142"))
                        .a(mContext.resources.displayMetrics.density * 3)
            } else {
                polygonOption
                        .a(polygons)
                        .b(Color.TRANSPARENT)
                        .a(pattern)
                        .a(Color.TRANSPARENT)
                        .a(mContext.resources.displayMetrics.density * 2)
            }

            googleMap?.let {map ->
                val polygon = map.a(polygonOption)
                zonePolygons.add(polygon)
            }
        }
    }

    private fun registerSensors() {
        // This guard prevents double registration across resumes. unregisterSensors nulls
        // sensorManager so the next onResume registers again.
        if (sensorManager != null) return
        sensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // The single orientation sensor is preferred. When it exists, only it is registered and
        // the gravity and magnetic pair is never used.
        val orientation = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        orientation?.let {
            orientationListener = object : SensorEventListener {
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    if (sensorEvent.sensor.type == Sensor.TYPE_ORIENTATION) {
                        val local = sensorEvent.values.clone()
                        // A reading equal to the no-data value is ignored, so azimuth keeps its
                        // previous value.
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
        // The fallback needs both sensors. If either is absent, nothing is registered and the
        // heading is never rotated.
        if (magneticField != null && gravitySensor != null) {
            magnetometerListener = object : SensorEventListener {
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    if (sensorEvent.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                        geomagnetic = sensorEvent.values.clone()
                        // The rotation matrix is only computed once both gravity and geomagnetic
                        // hold real readings, whichever arrives first.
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

    private fun computeOrientation() {
        val values = floatArrayOf(0.0F, 0.0F, 0.0F)
        val matrix = FloatArray(9)
        // getOrientation gives azimuth in radians, from -π to π. After conversion it is -180 to
        // 180 degrees, so rotateHeadingMarker wraps negatives.
        SensorManager.getRotationMatrix(matrix, null, gravity, geomagnetic)
        SensorManager.getOrientation(matrix, values)

        // Re-map to degree
        values[0] = Math.toDegrees(values[0].toDouble()).toFloat()
        azimuth = values[0]
    }

    private fun rotateHeadingMarker() {
        // This maps -180..180 onto 0..360. For example, -90 becomes 270. Orientation-sensor values
        // are already non-negative and pass through unchanged.
        if (azimuth < 0) {
            azimuth += 360
        }
        val marker = selectedMarker
        marker?.let {
            // The difference is not taken modulo 360. So 359.5 against 0.2 counts as a change of
            // 359.3 and is applied.
            if (abs(azimuth - it.c()) < 1) return

            if (System.currentTimeMillis() - lastHeadingUpdate < 1) return

            it.b(azimuth)
            lastHeadingUpdate = System.currentTimeMillis()
        }
    }

    private fun unregisterSensors() {
        sensorManager?.unregisterListener(magnetometerListener)
        sensorManager?.unregisterListener(orientationListener)
        sensorManager = null
        orientationListener = null
        magnetometerListener = null
    }

    interface MapListener {
        fun onCameraIdle()
        fun onLocationChanged(centerCoordinate: LatLng2)
        fun onCenterChanged(centerCoordinate: LatLng2)
        fun onAnnotationDeselected(annotationId: String)
    }

    fun centerOn(centerCoordinate: LatLng2) {
        googleMap?.a(com.google.android.gms.maps.b_2.a(LatLng(centerCoordinate.latitude, centerCoordinate.longitude), 16.0F), 300, null)
    }

    /**
     * markerIcon and hiddenIcon are filled in by addAnnotations. hiddenIcon is shown while the
     * annotation is selected, and markerIcon is restored on deselect.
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
