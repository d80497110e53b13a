/*
 * Double variable; value tracking and handlers come from ScribeVariableImpl.
 */
package com.pridatro.scribe.experiments

class ScribeVariableDouble(name: String, defaultValue: Double) :
    ScribeVariableImpl<Double>(name, defaultValue)
