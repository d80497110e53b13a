/*
 * Converts between JSON text and maps. String-to-string maps go through org.json, and object maps
 * go through the lazily built Gson. toLong turns a numeric value back into a Long.
 */
package com.pridatro.scribe.internal.persistence

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.experiments.storage.MyGsonBuilder

import org.json.JSONException
import org.json.JSONObject

internal object Converter {
    private val gson: Gson by lazy { MyGsonBuilder.gson }

    fun convertToString(map: Map<String, String>): String {
        return JSONObject(map).toString()
    }

    fun convertToMap(data: String): Map<String, String> {
        val dataMap = HashMap<String, String>()
        // blank data holds no attributes
        if (data.isBlank()) return dataMap

        try {
            val jsonObject = JSONObject(data)

            for (key in jsonObject.keys()) {
                dataMap[key] = jsonObject.getString(key)
            }
        } catch (e: JSONException) {
            // On malformed JSON the error is logged, and the keys read so far are returned; there
            // may be none.
            LogUtil.e("Map conversion error!", e)
        }

        return dataMap
    }

    fun convertToObjectMap(data: String?): Map<String, Any> {
        return if (data.isNullOrBlank()) {
            emptyMap()
        } else {
            gson.fromJson(data, object : TypeToken<Map<String?, Any?>?>() {}.type)
        }
    }

    fun convertObjectMap(input: Map<String, Any?>): String {
        return gson.toJson(input)
    }

    /**
     * A Long passes through. A Double is accepted only when it is whole: 5.0 becomes 5, while 5.5
     * truncates to 5, compares unequal and throws ClassCastException. Any other type fails the
     * cast.
     */
    fun toLong(newValue: Any): Long {
        return when (newValue) {
            is Long -> newValue
            else -> {
                val doubleValue = newValue as Double
                doubleValue.toLong().also {
                    if (doubleValue.compareTo(it.toDouble()) != 0) {
                        throw ClassCastException("Scribe: cannot convert $newValue value to java.lang.Long")
                    }
                }
            }
        }
    }
}
