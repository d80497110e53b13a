/*
 * Long variable; value tracking and handlers come from ScribeVariableImpl.
 */
package com.pridatro.scribe.experiments

class ScribeVariableLong(name: String, defaultValue: Long) :
    ScribeVariableImpl<Long>(name, defaultValue)
