package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvoria.phone.activity.DialogActivity;
import com.mideto.ulink.cicem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's application is created and the first screen in the build shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationStartsAndFirstScreenShowsItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UlinkApplication);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tv_dialog_yes)).getText().toString());
    }
}
