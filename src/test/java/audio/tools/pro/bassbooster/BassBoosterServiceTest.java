/*
 * Checks that the boost service turns saved settings into effects on the global mix. Each test
 * saves values through MySettings, starts the service under Robolectric, then reads the service's
 * private BassBoost and Equalizer fields by reflection, along with any alarm it scheduled.
 * Starting the service again on the same controller re-applies settings to the same effect
 * objects.
 */
package audio.tools.pro.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BassBoosterServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MySettings settings = new MySettings(context);

    /**
     * Runs onCreate then one onStartCommand with start id 1, so settings must be saved before this
     * call to be seen.
     */
    private ServiceController<BassBoosterService> start() {
        return Robolectric.buildService(BassBoosterService.class, new Intent(context, BassBoosterService.class))
                .create().startCommand(0, 1);
    }

    /**
     * Reads a private field by name, so renaming that field in the service breaks these tests at
     * run time, not at compile time.
     */
    private static <T> T effect(ServiceController<BassBoosterService> service, String name) {
        return ReflectionHelpers.getField(service.get(), name);
    }

    /**
     * Null when the service scheduled no alarm.
     */
    private ShadowAlarmManager.ScheduledAlarm nextRun() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void boostsTheGlobalMixAtTheSavedLevelAndRunsAgainIn10Seconds() {
        settings.bbLevel = 500;
        settings.saveBbSettings();

        BassBoost boost = effect(start(), "bassBooster");
        assertTrue(boost.getEnabled());
        assertEquals(500, boost.getRoundedStrength());
        ShadowAlarmManager.ScheduledAlarm alarm = nextRun();
        // One second of slack covers the time between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 10000, alarm.getTriggerAtMs(), 1000);
        assertEquals(BassBoosterService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void turnsBoostOffAndStopsRunningWhenDisabled() {
        settings.bbEnabled = false;
        settings.saveBbSettings();

        BassBoost boost = effect(start(), "bassBooster");
        assertFalse(boost.getEnabled());
        assertNull(nextRun());
    }

    @Test
    public void appliesCustomLevelsThenAPreset() {
        settings.eqEnabled = true;
        settings.eqLevels = new int[] {100, 200, 300, 400, 500};
        settings.saveEqSettings();

        ServiceController<BassBoosterService> service = start();

        Equalizer equalizer = effect(service, "equalizer");
        assertTrue(equalizer.getEnabled());
        short min = equalizer.getBandLevelRange()[0];
        // Stored levels are offsets above the bottom of the band range, so a stored 100 is
        // expected as min + 100.
        for (short i = 0; i < 5; i++) assertEquals(settings.eqLevels[i] + min, equalizer.getBandLevel(i));
        assertArrayEquals(settings.eqLevels, MySettings.eqCurrentLevels);

        // A band stored as -1, never saved, keeps its level instead of going below the minimum.
        settings.eqLevels[0] = -1;
        settings.saveEqSettings();
        // Start id 2 on the same instance makes the service read the saved settings again.
        service.startCommand(0, 2);
        assertEquals(100 + min, equalizer.getBandLevel((short) 0));

        settings.eqPreset = 3;
        settings.saveEqSettings();
        service.startCommand(0, 3);

        // Saved preset 3 is expected to select equalizer preset 2, one lower.
        assertEquals(2, equalizer.getCurrentPreset());
    }
}
