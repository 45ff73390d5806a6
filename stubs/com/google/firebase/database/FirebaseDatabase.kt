/*
 * A stand-in for the Firebase Realtime Database client, which no registry here serves: only what
 * this app calls. The whole tree is a JSON file, as the database exports it: the system property
 * firebase.database.file, else stubs/database.json.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {

    val reference = DatabaseReference(emptyList())

    companion object {
        // Each call builds a new instance here, while the real client's getInstance returns the
        // same default instance every time.
        @JvmStatic
        fun getInstance() = FirebaseDatabase()
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {

    fun child(pathString: String) = DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })

    /** Reads the file now and calls back on the main thread, as the real client does. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val mainHandler = Handler(Looper.getMainLooper())
        try {
            var node: Any? = JSONObject(File(System.getProperty("firebase.database.file", "stubs/database.json")).readText())
            for (key in path) node = (node as? JSONObject)?.opt(key)
            val snapshot = DataSnapshot(node)
            mainHandler.post { listener.onDataChange(snapshot) }
        } catch (e: Exception) {
            val error = DatabaseError(e.toString())
            mainHandler.post { listener.onCancelled(error) }
        }
    }
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

class DatabaseError internal constructor(val message: String)

class DataSnapshot internal constructor(private val node: Any?) {

    val children: Iterable<DataSnapshot>
        get() = if (node is JSONObject) node.keys().asSequence().map { DataSnapshot(node.get(it)) }.toList() else emptyList()

    /** A new instance with each key set through its setter; keys with no setter are ignored. */
    fun <T> getValue(valueClass: Class<T>): T? {
        if (node !is JSONObject) return null
        val value = valueClass.getDeclaredConstructor().newInstance()
        for (key in node.keys()) {
            val setterName = "set" + key.replaceFirstChar { it.uppercase() }
            // Only setters are matched here, while the real client's mapper also fills public
            // fields.
            val setter = valueClass.methods.find { it.name == setterName && it.parameterCount == 1 } ?: continue
            val field = node.get(key)
            setter.invoke(value, if (field !is Number) field else when (setter.parameterTypes[0]) {
                Int::class.java -> field.toInt()
                Long::class.java -> field.toLong()
                else -> field.toDouble()
            })
        }
        return value
    }
}
