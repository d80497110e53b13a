/*
 * Stores events in the SQLite events table grouped by batch id and hands them back one batch at a
 * time, smallest id first. save writes a row, getOldestBatch finds the smallest batch id and loads
 * its rows, and dropBatchEvents deletes them. nextBatchToSend exposes the same smallest-id lookup.
 * Every public method catches exceptions, logs them, and then either does nothing or returns
 * Batch(0) or null.
 */
package com.pridatro.scribe.internal.persistence

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.events.Batch
import com.pridatro.scribe.internal.events.Event
import com.pridatro.scribe.internal.persistence.EventEntry.COLUMN_BATCH_ID
import com.pridatro.scribe.internal.persistence.EventEntry.COLUMN_DATA
import com.pridatro.scribe.internal.persistence.EventEntry.COLUMN_NAME
import com.pridatro.scribe.internal.persistence.EventEntry.COLUMN_TIME
import com.pridatro.scribe.internal.persistence.EventEntry.TABLE_NAME

internal class EventsStorageImpl(private val sqliteHelper: SqliteHelper) : EventsStorage {
    /**
     * The database is opened lazily on first use. getReadableDatabase normally returns a writable
     * handle, which the insert and delete calls rely on.
     */
    private val db: SQLiteDatabase by lazy { sqliteHelper.readableDatabase }

    override fun save(event: Event, identifier: Long) {
        try {
            val values = ContentValues().apply {
                put(COLUMN_NAME, event.name)
                put(COLUMN_TIME, event.time)
                put(COLUMN_BATCH_ID, identifier)
                // Attributes are stored as one JSON string, which Converter.convertToMap parses
                // back when the row is read.
                put(COLUMN_DATA, Converter.convertToString(event.attributes))
            }
            db.insertOrThrow(TABLE_NAME, null, values)
        } catch (e: Exception) {
            LogUtil.e("Cannot insert new event!", e)
        }
    }

    override fun getOldestBatch(): Batch {
        return try {
            val oldestBatchId: Long? = getOldestBatchId()
            if (oldestBatchId != null) {
                val events: List<Event> = getEventsWithBatch(oldestBatchId)

                Batch(oldestBatchId, events)
            } else {
                // Batch(0) stands for an empty table and also for a failed lookup.
                Batch(0)
            }
        } catch (e: Exception) {
            LogUtil.e("getOldestBatch error!", e)
            Batch(0)
        }
    }

    private fun getEventsWithBatch(batchId: Long): List<Event> {
        val selection = "$COLUMN_BATCH_ID = $batchId"
        val projection = arrayOf(COLUMN_NAME, COLUMN_TIME, COLUMN_DATA)

        return db.query(
                TABLE_NAME,
                projection,
                selection,
                null,
                null,
                null,
                null
        ).use { cursor ->
            val events = ArrayList<Event>(cursor.count)
            val nameIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME)
            val dataIndex = cursor.getColumnIndexOrThrow(COLUMN_DATA)
            val timeIndex = cursor.getColumnIndexOrThrow(COLUMN_TIME)

            while (cursor.moveToNext()) {
                val nameVal = cursor.getString(nameIndex)
                val dataVal = cursor.getString(dataIndex)
                val dataMap = Converter.convertToMap(dataVal)
                val timeVal = cursor.getLong(timeIndex)
                events.add(Event(nameVal, timeVal, dataMap))
            }
            events
        }
    }

    private fun getOldestBatchId(): Long? {
        // Sorting batch_id ascending with a limit of 1 picks the smallest id. For example, rows
        // with ids 7, 3 and 3 give 3, and an empty table gives null.
        return db.query(TABLE_NAME, arrayOf(COLUMN_BATCH_ID),
            null, null, null, null, "$COLUMN_BATCH_ID ASC", "1").use { cursor ->
            if (cursor.moveToNext()) {
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_BATCH_ID))
            } else {
                null
            }
        }
    }

    override fun dropBatchEvents(batchId: Long) {
        try {
            // Removes every row of the batch and logs the count; an id with no rows deletes 0.
            val affectedRows = db.delete(TABLE_NAME,
                "$COLUMN_BATCH_ID = $batchId", null)

            LogUtil.d("Dropped batchId: $batchId; Dropped events: $affectedRows")
        } catch (e: Exception) {
            LogUtil.e("dropBatchEvents error!", e)
        }
    }

    override fun nextBatchToSend(): Long? {
        return try {
            // Unlike getOldestBatch, a failure here yields null, the same result as an empty
            // table.
            getOldestBatchId()
        } catch (e: Exception) {
            LogUtil.e("nextBatchToSend error!", e)
            null
        }
    }
}
