/*
 * Stand-in for the WeChat app's settings provider (content://com.tencent.mm.sdk.plugin.provider/sharedpref),
 * which only the WeChat app on a phone has: it answers the WeChat SDK's key query from this stand-in's
 * build info, its API level.
 */
package wechat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tencent.mm.opensdk.constants.Build;

public class WeChatSettingsProvider extends ContentProvider {

    /** The API level this stand-in supports: that of the SDK the app is built with. */
    public static final int API_LEVEL = Build.SDK_INT;

    private static final String BUILD_INFO_SDK_INT = "_build_info_sdk_int_";
    private static final int TYPE_INT = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows of _id, key, type, value: the API level for its key, nothing for any other. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "key", "type", "value"});
        if (selectionArgs == null || selectionArgs.length == 0 || BUILD_INFO_SDK_INT.equals(selectionArgs[0])) {
            cursor.addRow(new Object[]{0, BUILD_INFO_SDK_INT, TYPE_INT, String.valueOf(API_LEVEL)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
