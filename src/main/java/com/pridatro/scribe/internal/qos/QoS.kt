package com.pridatro.scribe.internal.qos

/**
 * Quality of service of an event, lowest first. The declaration order is the number the server's
 * QoS config gives; events below Low are not recorded.
 */
enum class QoS(val intValue: Int) {
    Ignore(0), Low(1), Medium(2), High(3), Critical(4)
}
