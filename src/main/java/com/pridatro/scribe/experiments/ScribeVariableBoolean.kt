/*
 * Boolean variable; value tracking and handlers come from ScribeVariableImpl.
 */
package com.pridatro.scribe.experiments

class ScribeVariableBoolean(name: String, defaultValue: Boolean) :
    ScribeVariableImpl<Boolean>(name, defaultValue)
