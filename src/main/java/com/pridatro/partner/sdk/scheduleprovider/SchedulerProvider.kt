/*
 * Declares no members; AppModule provides an empty anonymous object for it.
 */
package com.pridatro.partner.sdk.scheduleprovider

interface SchedulerProvider
