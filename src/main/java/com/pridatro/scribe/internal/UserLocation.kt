/*
 * Holds a position as a longitude and latitude pair; the constructor takes longitude first.
 */
package com.pridatro.scribe.internal

internal data class UserLocation(val longitude: Double, val latitude: Double)
