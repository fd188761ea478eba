/*
 * Drives the app from the launcher through the main screen under Robolectric and checks what each
 * user action leaves behind: views, saved preferences, the ongoing notification, the started
 * service and dialogs. Each test reaches the main screen through launch, which also proves the
 * launcher hands off and closes. Preferences are read back from the "SketchyBassBooster" and
 * "apprater" files to show that an action was saved, not only shown.
 */
package audio.tools.pro.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;
    private NotificationManager notifier;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * setup() runs create, start and resume, so when this returns the main screen is shown and any
     * dialog it opens at start already exists.
     */
    private MainActivity launch() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds the main screen from the very intent the launcher sent.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.levelTextView)).getText().toString();
    }

    /**
     * Reports the drawable's resource id, so the on/off state is checked by which image is set.
     */
    private static int buttonImage(Activity activity) {
        ImageView button = activity.findViewById(R.id.onOffImageView);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the oldest service start off Robolectric's queue, so each call sees the next one.
     */
    private static String startedService(Activity activity) {
        return shadowOf(activity).getNextStartedService().getComponent().getClassName();
    }

    /** Drags the knob through the given angles, in degrees, round its centre. */
    private static void drag(View knob, float... degrees) {
        // Points lie on a circle whose radius is a quarter of the knob's width, so they stay
        // inside the view. Because y grows downward, 0 degrees is right of centre and 90 is below
        // it, so rising angles turn clockwise on screen.
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < degrees.length; i++) {
            double a = Math.toRadians(degrees[i]);
            // The first point is a press and the rest are moves, all with one timestamp.
            MotionEvent event = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0);
            knob.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void startOpensMainScreen() {
        MainActivity main = launch();

        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // With nothing saved, the screen starts on at level 1000, with notification 710927 posted
        // and the service started.
        assertEquals("100%", text(main));
        assertEquals(R.drawable.button_enabled, buttonImage(main));
        assertTrue(main.findViewById(R.id.potentiometerView).isEnabled());
        assertNotNull(shadowOf(notifier).getNotification(710927));
        assertEquals(BassBoosterService.class.getName(), startedService(main));
    }

    @Test
    public void onOffButtonFlipsAndSavesTheBooster() {
        MainActivity main = launch();
        // Drops the service start from launching, so the check below sees the one the click
        // caused.
        shadowOf(main).getNextStartedService();
        View button = main.findViewById(R.id.onOffImageView);

        button.performClick();
        // Each press vibrates for 50 ms.
        assertEquals(50, shadowOf(main.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals("OFF", text(main));
        assertEquals(R.drawable.button_disabled, buttonImage(main));
        assertFalse(main.findViewById(R.id.potentiometerView).isEnabled());
        assertFalse(prefs("SketchyBassBooster").getBoolean("bbEnabled", true));
        // Turning off removes the ongoing notice; turning on again posts it.
        assertEquals(0, shadowOf(notifier).size());
        assertEquals(BassBoosterService.class.getName(), startedService(main));

        button.performClick();
        assertEquals("100%", text(main));
        assertTrue(prefs("SketchyBassBooster").getBoolean("bbEnabled", false));
        assertNotNull(shadowOf(notifier).getNotification(710927));
    }

    @Test
    public void knobTurnsInStepsWithinItsLimitsAndSavesTheLevel() {
        MainActivity main = launch();
        View knob = main.findViewById(R.id.potentiometerView);

        // From 1000 the knob is at its top: a forward step is refused, each backward move is one
        // 3-degree step however long it is.
        drag(knob, 90, 100, 90, 89);
        // Two backward steps from 1000 leave 977, shown as 97%, so the percentage is the level
        // divided by ten and rounded down, not to the nearest.
        assertEquals(977, prefs("SketchyBassBooster").getInt("bbLevel", -1));
        assertEquals("97%", text(main));

        drag(knob, 100, 110, 120);
        // Forward moves bring it back to 1000, its top.
        assertEquals(1000, prefs("SketchyBassBooster").getInt("bbLevel", -1));
        assertEquals("100%", text(main));

        float[] backwards = new float[120];
        // 120 points from 300 down to 62 degrees, two degrees apart, give 119 backward moves,
        // enough to reach the bottom, where it stays at 0%.
        for (int i = 0; i < backwards.length; i++) backwards[i] = 300 - 2 * i;
        drag(knob, backwards);
        assertEquals("0%", text(main));
    }

    @Test
    public void disabledKnobIgnoresTouches() {
        MainActivity main = launch();
        main.findViewById(R.id.onOffImageView).performClick();

        drag(main.findViewById(R.id.potentiometerView), 90, 100, 90, 89);
        // While off, the knob keeps its level and the text stays OFF.
        assertEquals(1000, prefs("SketchyBassBooster").getInt("bbLevel", -1));
        assertEquals("OFF", text(main));
    }

    @Test
    public void ongoingNoticeOpensStartActivity() {
        launch();

        Notification notice = shadowOf(notifier).getNotification(710927);
        assertEquals("Bass Booster", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Booster enabled", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The user cannot clear the notice, and tapping it opens the launcher, which reopens the
        // main screen.
        assertTrue((notice.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void headphoneHintShowsUntilStopped() {
        launch();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        String advice = ((TextView) hint.findViewById(R.id.textView1)).getText().toString();
        assertTrue(advice.contains("headphones"));
        // The advice must show no raw tags.
        assertFalse(advice.contains("<"));

        hint.findViewById(R.id.gotItButton).performClick();
        assertFalse(hint.isShowing());

        // "Got it" only closes the hint, so the next launch shows it again; "stop" also saves
        // showPopupDialog as false.
        launch();
        hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.stopItButton).performClick();
        assertFalse(hint.isShowing());
        assertFalse(prefs("SketchyBassBooster").getBoolean("showPopupDialog", true));

        // Clears the last dialog, so a null below proves the third launch showed none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noHeadphoneHintWithWiredHeadset() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // With a wired headset on, the hint is not shown at start.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstBackPromptsForRating() {
        MainActivity main = launch();

        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The first back press shows the rating prompt without the other-app button and keeps the
        // activity open, with one launch counted.
        assertEquals(View.GONE, rate.findViewById(R.id.another_cool_app_btn).getVisibility());
        assertFalse(main.isFinishing());
        assertEquals(1, prefs("apprater").getLong("launch_count", 0));

        // "Maybe later" closes the prompt without opting out, so the next back press just closes
        // the activity.
        rate.findViewById(R.id.maybe_later).performClick();
        assertFalse(rate.isShowing());
        assertFalse(prefs("apprater").getBoolean("dontshowagain", false));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void iLoveItOpensTheStoreAndStopsThePrompt() {
        MainActivity main = launch();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names this app's package.
        assertEquals("market://details?id=audio.tools.pro.bassbooster", store.getDataString());
        assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once rated, a later launch's first back press closes the activity with no prompt.
        main = launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
