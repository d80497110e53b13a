/*
 * Unchecked exception for rejected variable names, kinds and value conversions.
 */
package com.pridatro.scribe.internal.experiments

class ScribeException(message: String) : RuntimeException(message)
