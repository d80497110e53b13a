/*
 * Exposes an internal, nullable NetworkRequestManager through a single read-only property.
 */
package com.pridatro.scribe

import com.pridatro.scribe.internal.network.NetworkRequestManager

/**
 * Factory for NetworkRequestManager.
 */
internal interface NetworkRequestManagerFactory {
    val networkRequestManager: NetworkRequestManager?
}
