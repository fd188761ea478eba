/*
 * Shows a full-screen knob and on/off button for the bass boost, saving every change and starting
 * the effect service so it reapplies the settings. Turning the knob stores the new level and
 * updates the percentage label. The button flips the enabled flag, after which updateBass
 * refreshes the views, posts or cancels an ongoing notification and starts the service. An ad
 * helper is created before the layout and receives the lifecycle and back-press calls. At launch,
 * a tip dialog appears when no wired headset is plugged in unless the user opted out, and ad
 * loading follows its dismissal or, without it, a one-second delay.
 */
package audio.tools.pro.bassbooster;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity {
    private Vibrator vib = null;
    private MySettings mySettings = null;

    private ImageView onOffBtn = null;
    private PotentiometerView potentiometer = null;
    private TypefacedTextView bbLevelText = null;

    private HfAds hfAds = null;
    private AppRater appRater = null;
    private Dialog popupDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        // The helper is constructed before setContentView, while its onCreate runs only after the
        // views and the rater exist.
        hfAds = new HfAds(MainActivity.this, new HfAds.OnSplashClose() {
            @Override
            public void onSplashClose() {
                //Splash dialog was closed
            }
        });

        setContentView(R.layout.activity_main);

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mySettings = new MySettings(this);
        bbLevelText = (TypefacedTextView) findViewById(R.id.levelTextView);
        potentiometer = (PotentiometerView) findViewById(R.id.potentiometerView);
        onOffBtn = (ImageView) findViewById(R.id.onOffImageView);

        potentiometer.setProgress(mySettings.bbLevel);
        potentiometer.setPotentiometerListener(new PotentiometerView.PotentiometerListener() {
            public void onPotentiometerChanged(int progress) {
                // At the top of the knob's travel, progress lands just under 1000 (angle 135 gives
                // 270 * 3.7 = 999), so anything above 995 snaps to 1000 and lets the label reach
                // 100%.
                if (995 < progress) progress = 1000;
                mySettings.bbLevel = progress;
                mySettings.saveBbSettings();

                // Progress is in tenths of a percent, and integer division turns 999 into 99%.
                bbLevelText.setText(mySettings.bbLevel / 10 + "%");
            }
        });

        // Applies the stored state to the views and starts the service once at launch.
        updateBass();

        appRater = new AppRater(MainActivity.this);

        hfAds.onCreate();

        checkExternalDevice();
    }

    private void updateBass() {
        onOffBtn.setImageResource(mySettings.bbEnabled ? R.drawable.button_enabled : R.drawable.button_disabled);
        // A disabled view gets no calls to its touch listener, so the level can only change while
        // the boost is on.
        potentiometer.setEnabled(mySettings.bbEnabled);
        potentiometer.setProgress(mySettings.bbLevel);
        if (mySettings.bbEnabled) bbLevelText.setText(mySettings.bbLevel / 10 + "%");
        else bbLevelText.setText("OFF");

        checkNotification();
        // Starting an already running service just delivers another start command, which makes it
        // reread the settings saved just before.
        checkService();
    }

    public void onOnOffClicked(View v) {
        vib.vibrate(50);
        mySettings.bbEnabled = !mySettings.bbEnabled;
        hfAds.showAppOfTheDay();
        // Saved before updateBass so the service, which reads preferences, sees the new state.
        mySettings.saveBbSettings();

        updateBass();
    }

    private void checkNotification() {
        NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (mySettings.bbEnabled) {
            Notification notify = new Notification();
            notify.icon = R.drawable.ic_launcher;
            notify.when = System.currentTimeMillis();
            // FLAG_NO_CLEAR keeps the user from clearing the notification while the boost is on.
            notify.flags |= Notification.FLAG_NO_CLEAR;

            Intent toLaunch = new Intent(getBaseContext(), StartActivity.class);
            PendingIntent intentBack = PendingIntent.getActivity(this, 0, toLaunch, 0);

            // recoverBuilder carries the icon, time and flags into a builder that adds the title,
            // the text and a tap target opening StartActivity.
            notify = Notification.Builder.recoverBuilder(MainActivity.this, notify).setContentTitle("Bass Booster")
                    .setContentText("Booster enabled").setContentIntent(intentBack).build();
            notifier.notify(710927, notify);
        } else {
            // cancelAll removes every notification this app posted, not only the one with the id
            // above.
            notifier.cancelAll();
        }

    }

    private void checkService() {
        Intent service = new Intent(this, BassBoosterService.class);
        startService(service);
    }

    @Override
    public void onBackPressed() {
        // The activity only finishes when the ad helper returns true; the rater is handed to it.
        if (hfAds.onBackPressed(appRater))
            super.onBackPressed();
    }

	/*
     * every time when activity starts
	 */

    @Override
    public void onResume() {
        super.onResume();
        hfAds.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hfAds.onPause();
    }

    private void initPopupDialog() {
        // A new dialog is built on each call, and it is shown at most once per launch.
        popupDialog = new Dialog(MainActivity.this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);

        TextView dtv = (TextView) popupDialog.findViewById(R.id.textView1);
        dtv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        // Ad loading waits until the tip is dismissed by either button.
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hfAds.loadAppNext();
            }
        });

        Button gotItBtn = (Button) popupDialog.findViewById(R.id.gotItButton);
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        Button stopItBtn = (Button) popupDialog.findViewById(R.id.stopItButton);
        stopItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opt-out is saved so later launches skip the tip.
                mySettings.showPopupDialog = false;
                mySettings.savePopupDialogSettings();
                popupDialog.dismiss();
            }
        });
    }

    protected void checkExternalDevice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!audioManager.isWiredHeadsetOn() && mySettings.showPopupDialog) {
            initPopupDialog();
            popupDialog.show();
        } else {
            Handler h = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    hfAds.loadAppNext();
                }
            };
            // Without the tip, ad loading is posted one second later on this thread's handler.
            h.postDelayed(r, 1000);
        }
    }


}
