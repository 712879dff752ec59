/*
 * Stand-in for the licence activation SDK's entry point (not served by any registry here). It
 * always refuses: start() opens ActivationActivity for a result, and that answers "not activated"
 * (RESULT_OK with the extra activeStatus = false). Nothing can make it answer otherwise.
 */
package lib.license.activation.sdk.ui;

import android.app.Activity;
import android.content.Intent;

public class ActivationLauncher {
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivationActivity.class), requestCode);
    }
}
