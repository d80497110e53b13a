/*
 * Lists the bike issue kinds, each with a fixed integer code from 1 to 7.
 */
package com.solrazo.cycle.android.span

enum class BikeIssueType(val code: Int) {
    BIKE_IN_RIDING(1),
    BIKE_BROKEN(2),
    LOCK_TIMEOUT(3),
    NEED_APP_LOCATION(4),
    BIKE_OUT_OF_PARTING_LOT(5),
    BIKE_OFFLINE(6),
    APP_OUT_OF_PARTING_LOT(7)
}
