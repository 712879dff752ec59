/*
 * Stand-in for the licence activation SDK's screen (not served by any registry here). It shows
 * nothing and answers at once: not activated (RESULT_OK, activeStatus = false).
 */
package lib.license.activation.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("activeStatus", false));
        finish();
    }
}
