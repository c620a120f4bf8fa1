/*
 * Wraps a context so the app's details screen in system settings can be opened with one call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SystemSettingHelper {

    private final Context context;

    public SystemSettingHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public void open() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an Activity, such as the Application, start the
        // settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
