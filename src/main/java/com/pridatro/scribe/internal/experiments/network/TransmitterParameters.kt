/*
 * Request body holding the variable names to fetch and string attributes.
 */
package com.pridatro.scribe.internal.experiments.network

data class TransmitterParameters(
    val variables: List<String>,
    val attributes: Map<String, String>
)
