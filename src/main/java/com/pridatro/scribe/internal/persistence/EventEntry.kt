/*
 * Names the events table and its columns for building SQLite queries.
 */
package com.pridatro.scribe.internal.persistence

import android.provider.BaseColumns

object EventEntry : BaseColumns {
    const val TABLE_NAME = "events"
    const val COLUMN_NAME = "name"
    const val COLUMN_TIME = "timestamp"
    const val COLUMN_BATCH_ID = "batch_id"
    const val COLUMN_DATA = "data"
}
