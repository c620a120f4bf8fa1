package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

/**
 * Raising this makes onUpgrade drop and recreate the events table on existing installs.
 */
val DB_VERSION = 2

// 事件表的字段
private val COLUMN_ID = "_id"
private val COLUMN_DATA = "data"
private val COLUMN_CREATED_AT = "created_at"
private val COLUMN_DATA_LENGTH = "data_length"
private val COLUMN_IS_AUTO = "is_auto"
private val COLUMN_IS_DEBUG = "is_debug"
private val COLUMN_TYPE: String = "type"

private class EventDBHelper(ctx: Context, dbName: String) :
    ManagedSQLiteOpenHelper(ctx, dbName, null,
        DB_VERSION) {


    private val dbFile: File = ctx.getDatabasePath(dbName)
    private val config: AnalyticsConfig = AnalyticsConfig.getInstance(ctx)


    override fun onCreate(database: SQLiteDatabase?) {

        // The true flag creates the table only if it does not already exist.
        database?.createTable(
            Table.EVENTS.tableName, true,
            COLUMN_ID to (INTEGER + PRIMARY_KEY + AUTOINCREMENT),
            COLUMN_DATA to (TEXT + NOT_NULL),
            COLUMN_CREATED_AT to (INTEGER + NOT_NULL),
            COLUMN_DATA_LENGTH to (INTEGER + NOT_NULL + DEFAULT("0")),
            COLUMN_IS_AUTO to (INTEGER + NOT_NULL + DEFAULT("0")),
            COLUMN_IS_DEBUG to (INTEGER + NOT_NULL + DEFAULT("0")),
            COLUMN_TYPE to (INTEGER + DEFAULT("1"))
        )
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Any version change drops the events table, discarding all stored events, and creates it anew.
        database?.dropTable(Table.EVENTS.tableName, true)
        onCreate(database)
    }


    fun deleteDatabase() {
        // Closing first releases the open connection before the file is removed.
        close()
        dbFile.delete()
    }

    fun getDBFile(): File {
        return dbFile
    }

    /**
     * Whether the database file is still no larger than the smaller of
     * the usable space and the configured size limit.
     */
    fun belowMemThreshold(): Boolean {
        if (dbFile.exists()) {
            val curSize = dbFile.length()
            // Example: file 50, usable space 400, limit 100 gives a max of 100, so true.
            val maxSize =
                Math.min(dbFile.usableSpace, config.dbSizeLimit())
            return curSize <= maxSize
        }
        // A missing file counts as below the threshold.
        return true
    }
}
