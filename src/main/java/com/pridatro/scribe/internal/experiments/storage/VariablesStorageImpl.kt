package com.pridatro.scribe.internal.experiments.storage

import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.persistence.Converter

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/**
 * all functions NOT synchronized!!! MUST be called from one thread only!!!
 */
internal class VariablesStorageImpl(private val file: File) : VariableStorage {

    /**
     * In-memory copy of the variables. It never holds nulls, since every writer filters them out,
     * and it stays empty until loadVariables or an update runs.
     */
    override var rawVariableCache: HashMap<String, Any> = HashMap()

    override fun cleanAllVariables() {
        file.delete()
        rawVariableCache.clear()
    }

    /**
     * Replaces everything: the file and cache are wiped first, so keys missing from freshMap are
     * dropped, and then the non-null entries are written back.
     */
    override fun updateAllVariables(freshMap: Map<String, Any?>) {
        cleanAllVariables()

        freshMap.filter { it.value != null }
            .forEach {
                rawVariableCache[it.key] = it.value!!
            }

        saveToFile(rawVariableCache)
    }

    override fun loadVariables() {
        rawVariableCache.clear()
        rawVariableCache.putAll(loadFromFile())
    }

    /**
     * Merges instead of replacing. For example, cache {a:1,b:2} with response {b:3,c:null} becomes
     * {a:1,b:3}, which is then rewritten to disk.
     */
    override fun updateOnlySomeVariables(response: Map<String, Any?>) {
        response.filter { it.value != null }
            .forEach {
                rawVariableCache[it.key] = it.value!!
            }

        saveToFile(rawVariableCache)
    }

    /**
     * Any failure, conversion included, is logged and deletes the file, leaving only the in-memory
     * cache updated.
     */
    private fun saveToFile(map: Map<String, Any>) {
        try {
            val stringToWrite = Converter.convertObjectMap(map)
            BufferedWriter(OutputStreamWriter(FileOutputStream(file)))
                .use {
                    it.write(stringToWrite)
                }
        } catch (e: Exception) {
            LogUtil.e("Writing error! Try delete file ${file.name}", e)
            file.delete()
        }
    }

    private fun loadFromFile(): Map<String, Any> {
        if (!file.exists()) {
            return mapOf()
        }
        var stringFromFile: String? = null
        try {
            BufferedReader(InputStreamReader(FileInputStream(file)))
                .use {
                    // Only the first line is read, so Converter's output must fit on one line to
                    // load fully. On IOException, stringFromFile stays null and is still passed to
                    // convertToObjectMap.
                    stringFromFile = it.readLine()
                }
        } catch (e: IOException) {
            LogUtil.e("Reading error! Try delete file ${file.name}", e)
            file.delete()
        }

        return Converter.convertToObjectMap(stringFromFile)
    }
}
