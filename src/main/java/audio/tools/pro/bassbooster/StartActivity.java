package audio.tools.pro.bassbooster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and what the ongoing notice opens: it opens the main screen and closes.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing at once keeps this screen off the back stack, so back leaves from the main
        // screen.
        finish();
    }
}
