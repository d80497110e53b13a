package com.pridatro.scribe.internal.persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.File

internal class SqliteHelper(
    context: Context,
    private val maxDBSizeInBytes: Long
) : SQLiteOpenHelper(context, "scribe.sqlite", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // auto_vacuum only takes effect if set before tables exist. With FULL, pages freed by
        // deletes shrink the file.
        db.execSQL("PRAGMA auto_vacuum = FULL;")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, batch_id INTEGER NOT NULL, data TEXT, timestamp INTEGER NOT NULL) ")
    }

    /**
     * Runs on every open, so the size cap also applies to existing databases.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        // never allow less than 1 MB
        if (maxDBSizeInBytes < 1048576L) {
            db.setMaximumSize(1048576L)
        } else {
            db.setMaximumSize(maxDBSizeInBytes)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The events table has had one schema since version 1, so its rows are kept as they are.
    }

    /** Size of the database file in megabytes. */
    fun dbSize(db: SQLiteDatabase): Double {
        val f = File(db.path)
        return if (f.exists()) {
            // Bytes to megabytes: for example, 2097152 bytes gives 2.0.
            f.length().toDouble() / 1048576L
        } else 0.0
    }
}
