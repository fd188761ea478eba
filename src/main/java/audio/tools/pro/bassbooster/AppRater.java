/*
 * Counts launches in a private preferences file and, once the launch and day thresholds are met,
 * shows a rating dialog whose first button opens the store page and stops further prompts. doRate
 * is the entry point. It stores the prompt time, so the day threshold is measured from the last
 * prompt. The showDialog flag limits each instance to one prompt, and showRateDialog builds the
 * dialog from a layout and wires its buttons.
 */
package audio.tools.pro.bassbooster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
    /**
     * With both thresholds at zero, every gate in doRate passes on the first call.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 0;//Min number of launches


    private Boolean showDialog = true;
    private Context context;
    private SharedPreferences prefs;


    public AppRater(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", 0);
    }


    /**
     * Returns false when the launch threshold isn't reached or the dialog was just shown. Returns
     * true otherwise, including after the user opted out or once this instance has already
     * prompted.
     */
    public Boolean doRate() {
        Boolean result = true;
        // Once "dontshowagain" is set, nothing is counted or shown again.
        if (showDialog && !prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            //Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            // The incremented count is committed at once, so it persists even when no dialog
            // follows.
            editor.commit();

            if (LAUNCHES_UNTIL_PROMPT > launch_count) {
                result = false;
            } else {
                //Get date of first launch
                Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

                if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                    // The day threshold is turned into milliseconds and added to the stored time.
                    // With DAYS_UNTIL_PROMPT at 0 and no stored time (default 0), the check
                    // reduces to now >= 0, so the first call shows the dialog.
                    if (System.currentTimeMillis() >= (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))) {
                        showRateDialog(editor);
                        // Overwriting the stored time restarts the day count from this prompt.
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());

                        //Save new editor values
                        editor.commit();
                        // Clearing the flag keeps later calls on the same instance from prompting
                        // again.
                        showDialog = false;
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    public void showRateDialog(SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button iloveItButton = (Button) dialog.findViewById(R.id.i_love_it);
        iloveItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing through a market URI built from this app's package name,
                // then records the opt-out so no later instance prompts.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();
            }
        });

        // "Maybe later" only dismisses, so the next instance can prompt again.
        Button rateLaterBtn = (Button) dialog.findViewById(R.id.maybe_later);
        rateLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button anotherCoolAppBtn = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        anotherCoolAppBtn.setVisibility(View.GONE);

        dialog.show();
    }
}
