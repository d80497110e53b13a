/*
 * String variable; value tracking and handlers come from ScribeVariableImpl.
 */
package com.pridatro.scribe.experiments

class ScribeVariableString(name: String, defaultValue: String) :
    ScribeVariableImpl<String>(name, defaultValue)
