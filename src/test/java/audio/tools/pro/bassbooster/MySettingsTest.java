/*
 * Checks that saveSettings writes every field, so that a new MySettings on the same context reads
 * each value back. This includes the static eqCurrentLevels, which the constructor is expected to
 * fill from the saved levels.
 */
package audio.tools.pro.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsAreReadByTheNextInstance() {
        MySettings settings = new MySettings(context);
        settings.showPopupDialog = false;
        settings.bbEnabled = false;
        settings.bbLevel = 420;
        settings.eqEnabled = true;
        settings.eqPreset = 4;
        settings.eqLevels = new int[] {1, 2, 3, 4, 5};
        settings.saveSettings();
        // Zeroing the static array first means its match below can only come from the next
        // constructor loading the saved levels.
        MySettings.eqCurrentLevels = new int[5];

        MySettings next = new MySettings(context);
        assertFalse(next.showPopupDialog);
        assertFalse(next.bbEnabled);
        assertEquals(420, next.bbLevel);
        assertTrue(next.eqEnabled);
        assertEquals(4, next.eqPreset);
        assertArrayEquals(settings.eqLevels, next.eqLevels);
        assertArrayEquals(settings.eqLevels, MySettings.eqCurrentLevels);
    }
}
