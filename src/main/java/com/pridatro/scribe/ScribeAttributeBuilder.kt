package com.pridatro.scribe

import android.util.Log
import java.util.Locale

/**
 * Builder class to help building the attribute map of an event.
 */
data class ScribeAttributeBuilder(
        private val attributeMap: MutableMap<String, String>) {

  constructor() : this(HashMap())

  /**
   * Copies the other builder's map, so later setters on either builder leave the other untouched.
   */
  constructor(builder: ScribeAttributeBuilder) : this(HashMap(builder.build()))

  /**
   * Build the attribute map.
   * @return attribute map.
   */
  fun build(): Map<String, String> {
    // Returns the live map, not a copy, so later setter calls on this builder change a map already
    // returned.
    return attributeMap
  }

  /**
   * Set the value of the event.
   * @param value the value of the event.
   * @return ScribeAttributeBuilder.
   */
  fun value(value: String?): ScribeAttributeBuilder {
    // A null argument leaves any earlier value under the key unchanged.
    value?.run {
      attributeMap["val"] = value
    }
    return this
  }

  /**
   * Set Booking code to attribute map.
   * @param bookingCode booking code
   * @return ScribeAttributeBuilder.
   */
  fun bookingCode(bookingCode: String?): ScribeAttributeBuilder {
    bookingCode?.run {
      attributeMap["bkg"] = bookingCode
    }
    return this
  }

  /**
   * Set Service type to attribute map.
   * @param serviceType service type.
   * @return ScribeAttributeBuilder.
   */
  fun serviceType(serviceType: String?): ScribeAttributeBuilder {
    serviceType?.run {
      attributeMap["svc"] = serviceType
    }
    return this
  }

  /**
   * Set tag to attribute map. This is for custom purpose.
   * @param tag the tag for the event record.
   * @return ScribeAttributeBuilder.
   */
  fun tag(tag: String?): ScribeAttributeBuilder {
    if (tag != null) {
      attributeMap["tag"] = tag
    }
    return this
  }

  /**
   * Set segment.
   * @param segment segment to set.
   * @return ScribeAttributeBuilder.
   */
  fun segment(segment: String?): ScribeAttributeBuilder {
    segment?.run {
      attributeMap["seg"] = segment
    }
    return this
  }

  /**
   * Set location to map as "latitude,longitude".
   * @param lat latitude
   * @param lng longitude
   */
  internal fun location(lat: Double, lng: Double): ScribeAttributeBuilder {
    // Locale.ENGLISH keeps the decimal point a dot, so the comma only separates the two numbers.
    // %f gives six decimals: 1.3, 103.8 becomes "1.300000,103.800000".
    val location = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
    // Overwrites any earlier location, unlike custom().
    attributeMap["loc"] = location
    return this
  }

  /**
   * Set custom data to the map.
   * Ignore null value.
   * @param name the custom field name.
   * @param value the custom field value.
   * @return ScribeAttributeBuilder.
   */
  fun custom(name: String?, value: String?): ScribeAttributeBuilder {
    // Nulls are skipped with a warning rather than stored or thrown.
    if (name == null || value == null) {
      Log.w("Scribe", "custom attribute name/value is null for name=$name")
      return this
    }

    // It ignores duplicate data.
    if (!attributeMap.containsKey(name)) {
      attributeMap[name] = value
    }
    return this
  }

  /**
   * Set custom data to the map, passing the number as string.
   * Ignore null value.
   * @param name the custom field name.
   * @param number the custom field value.
   * @return ScribeAttributeBuilder.
   */
  fun custom(name: String?, number: Number?): ScribeAttributeBuilder {
    if (name == null || number == null) {
      Log.w("Scribe", "custom attribute name/value is null for name=$name")
      return this
    }
    // Delegates so the first-value-wins rule applies; 5L is stored as "5".
    return custom(name, number.toString())
  }

  /**
   * Set custom data to the map, passing the boolean as string.
   * Ignore null value.
   * @param name the custom field name.
   * @param value the custom field value.
   * @return ScribeAttributeBuilder.
   */
  fun custom(name: String?, value: Boolean?): ScribeAttributeBuilder {
    if (name == null || value == null) {
      Log.w("Scribe", "custom attribute name/value is null for name=$name")
      return this
    }
    // Stored as "true" or "false".
    return custom(name, value.toString())
  }

}
