/*
 * Keeps a global equalizer and bass boost applied to the output mix, rereading saved settings on
 * every start and rescheduling itself while either effect is on. Each start command runs
 * checkBoost, which reloads MySettings from preferences and enables and configures, or disables,
 * each effect. It also sets an alarm that starts the service again ten seconds later, so changes
 * saved by the activity are picked up on the next cycle. Effect objects are created lazily, kept
 * between cycles and released in onDestroy.
 */
package audio.tools.pro.bassbooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.util.Calendar;

public class BassBoosterService extends Service {
    private Equalizer equalizer = null;
    private BassBoost bassBooster = null;
    private Calendar calendar = null;
    private AlarmManager alarmManager = null;

    private MySettings mySettings = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        equalizer = getEqualizer();
        mySettings = new MySettings(this);

        calendar = Calendar.getInstance();
    }

    @Override
    public void onDestroy() {
        if (equalizer != null) equalizer.release();
        if (bassBooster != null) bassBooster.release();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        checkBoost();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkBoost();

        // START_STICKY, so the system restarts the service after killing it.
        return START_STICKY;

    }

    /**
     * Settings are reread from preferences each time because the activity writes them through its
     * own MySettings instance. Any exception from the effect calls is caught, so the levelsReady
     * flag is still set at the end.
     */
    private void checkBoost() {
        mySettings.readSettings();

        try {
            if (mySettings.eqEnabled) {
                setEqualizer();
                // With both effects enabled this runs twice, but the second alarm replaces the
                // first because both use the same PendingIntent.
                setNextUpdate();
            } else {
                // A disabled effect still gets an instance, so it can be switched off if an
                // earlier cycle enabled it. Creation can fail and leave null.
                if (equalizer == null) equalizer = getEqualizer();
                if (equalizer != null) equalizer.setEnabled(false);
            }

            if (mySettings.bbEnabled) {
                boostBass();
                setNextUpdate();
            } else {
                if (bassBooster == null) bassBooster = getBassBooster();
                if (bassBooster != null) bassBooster.setEnabled(false);
            }
        } catch (Exception e) {

        }

        // Set after every check, even when an effect call threw.
        MySettings.levelsReady = true;
    }

    private void setNextUpdate() {
        Intent intent = new Intent(this.getApplicationContext(), BassBoosterService.class);
        // Request code 0 and an identical intent give the same PendingIntent each time, so
        // AlarmManager.set replaces the pending alarm instead of stacking alarms.
        PendingIntent pendingIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, 0);

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        // RTC_WAKEUP fires even while the device sleeps, starting the service again ten seconds
        // from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                pendingIntent);
    }


    public Equalizer getEqualizer() {
        Equalizer eq = null;
        try {
            // Priority 11 on audio session 0, the global output mix. Construction throws when the
            // effect can't be created, which leaves null.
            eq = new Equalizer(11, 0);
        } catch (Exception e) {

        }

        return eq;
    }

    public void setEqualizer() {
        if (equalizer == null) equalizer = getEqualizer();
        if (equalizer != null) {
            // eqPreset holds the preset index plus one, so 0 and the default -1 select custom band
            // levels; for example, a stored 3 uses preset 2.
            if (mySettings.eqPreset > 0) {
                equalizer.usePreset((short) (mySettings.eqPreset - 1));
                for (short i = 0; i < mySettings.EQ_BANDS; i++) {
                    // Levels are kept as offsets from the range minimum, so they are never
                    // negative: with a minimum of -1500 mB and a band at 300 mB, the stored value
                    // is 1800.
                    MySettings.eqCurrentLevels[i] = equalizer.getBandLevel(i) - equalizer.getBandLevelRange()[0];
                }
            } else {
                for (short i = 0; i < mySettings.EQ_BANDS; i++) {
                    // Converts a stored level back to millibels; a band never saved (-1) keeps
                    // its current level, as -1 would land below the range minimum.
                    if (mySettings.eqLevels[i] >= 0) equalizer.setBandLevel(i, (short) (mySettings.eqLevels[i] + equalizer.getBandLevelRange()[0]));
                    // Mirrors the stored value, including -1 for a band never saved.
                    MySettings.eqCurrentLevels[i] = mySettings.eqLevels[i];
                }
            }

            equalizer.setEnabled(true);
        }
    }

    public BassBoost getBassBooster() {
        BassBoost bb = null;
        try {
            // Same pattern as the equalizer: priority 5 on session 0.
            bb = new BassBoost(5, 0);
        } catch (Exception e) {

        }

        return bb;
    }

    public void boostBass() {
        if (bassBooster == null) bassBooster = getBassBooster();
        if (bassBooster != null) {
            // bbLevel comes from the knob as 0 to 1000, the strength range BassBoost takes.
            bassBooster.setStrength((short) mySettings.bbLevel);
            bassBooster.setEnabled(true);
        }
    }
}
