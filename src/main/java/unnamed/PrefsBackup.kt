/*
 * Snapshots a SharedPreferences instance into JSON text kept by BackupStore under the prefs name,
 * and can write that snapshot back or delete it. Backup turns each value into a key/type/string
 * entry, hashes the entry array and wraps it with the hash and a timestamp; restore reads the same
 * "data" array back through one editor.
 */
package unnamed

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

fun cleanBackup(prefsName: String): Boolean =
    BackupStore(BACKUP_DIR_NAME).delete(prefsName)

private const val BACKUP_DIR_NAME = "yz_ana_bkp"

// --- 以下为实现细节 ---

private fun SharedPreferences.backupUserPrefs(prefsName: String) {
    val store = BackupStore(BACKUP_DIR_NAME)
    // Only Int, String, Long, Boolean and Float values become entries, and any other type, such as
    // a string set, is left out. Each value is stored as a string, so 42 becomes
    // {"key":k,"type":"Int","data":"42"}.
    val arrayData = JSONArray().apply {
        this@backupUserPrefs.all.forEach { (key, value) ->
            when (value) {
                is Int -> put(JsonEntryBuilder(key, "Int", value.toString()))
                is String -> put(JsonEntryBuilder(key, "String", value))
                is Long -> put(JsonEntryBuilder(key, "Long", value.toString()))
                is Boolean -> put(JsonEntryBuilder(key, "Boolean", if (value) "true" else "false"))
                is Float -> put(JsonEntryBuilder(key, "Float", value.toString()))
            }
        }
    }
    // The hash covers only the array text, not the timestamp.
    val md5 = Md5Hasher.md5(arrayData.toString())
    val root = JSONObject().apply {
        put("md5", md5)
        put("timestamp", System.currentTimeMillis())
        put("data", arrayData)
    }
    store.save(prefsName, root.toString())
}

private fun SharedPreferences.writePrefsBy(prefsName: String): Boolean {
    val store = BackupStore(BACKUP_DIR_NAME)
    // A missing backup yields false, while a malformed one throws during JSON parsing.
    val content = store.read(prefsName) ?: return false
    val arrayData = JSONObject(content).getJSONArray("data")
    edit().apply {
        (0 until arrayData.length()).asSequence().map {
            arrayData.getJSONObject(it)
        }.forEach { entry ->
            when (entry.get("type")) {
                "Int" -> putInt(entry.getString("key"), entry.getInt("data"))
                "String" -> putString(entry.getString("key"), entry.getString("data"))
                "Long" -> putLong(entry.getString("key"), entry.getString("data").toLong())
                "Boolean" -> putBoolean(entry.getString("key"), entry.getBoolean("data"))
                "Float" -> putFloat(entry.getString("key"), entry.getString("data").toFloat())
            }
        }
    }.apply()
    return true
}

private object JsonEntryBuilder {
    /**
     * Uses the same field names that restore reads back.
     */
    operator fun invoke(key: String, type: String, value: String) = JSONObject().apply {
        put("key", key)
        put("type", type)
        put("data", value)
    }
}
