/*
 * Mirrors the app's preferences file in public fields. readSettings loads them, and each save
 * method writes one group and commits synchronously through a shared editor. Field initialisers
 * act as defaults for keys not yet stored. eqCurrentLevels and levelsReady are static, so every
 * instance shares them, including the service's and the activity's.
 */
package audio.tools.pro.bassbooster;

import android.content.Context;
import android.content.SharedPreferences;

public class MySettings
{
	private final String APP_NAME = "SketchyBassBooster";
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	
	public boolean showPopupDialog = true;
	public boolean bbEnabled = true;
	public int bbLevel = 1000;
	
	public final int EQ_BANDS = 5;
	public boolean eqEnabled = false;
	public int eqPreset = -1;
	/**
	 * One entry per band, -1 when that band was never saved.
	 */
	public int eqLevels[];
	/**
	 * Reallocated by each constructor and overwritten by the service as it applies the equalizer.
	 */
	public static int eqCurrentLevels[];
	public static boolean levelsReady = false;
	
	
	public MySettings(Context context)
	{
		prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		// Must run before the copy below, because it allocates eqLevels.
		readSettings();
		eqCurrentLevels = new int[EQ_BANDS];
		for(int i = 0; i < EQ_BANDS; i ++) eqCurrentLevels[i] = eqLevels[i];
		levelsReady = true;
	}
	
	public void readSettings()
	{
		// Current field values are the fallbacks, so a missing key keeps the default or the last
		// value read.
		showPopupDialog = prefs.getBoolean("showPopupDialog", showPopupDialog);	
		bbEnabled = prefs.getBoolean("bbEnabled", bbEnabled);	
		bbLevel = prefs.getInt("bbLevel", bbLevel);
		eqEnabled = prefs.getBoolean("eqEnabled", eqEnabled);
		eqPreset = prefs.getInt("eqPreset", eqPreset);
		eqLevels = new int[EQ_BANDS];
		for(int i = 0; i < EQ_BANDS; i ++) eqLevels[i] = prefs.getInt("eqLevel" + i, -1);
	}
	
	public void saveEqSettings()
	{
		editor.putBoolean("eqEnabled", eqEnabled);
		editor.putInt("eqPreset", eqPreset);
		// Needs eqLevels to have EQ_BANDS entries, which readSettings ensures.
		for(int i = 0; i < EQ_BANDS; i ++) editor.putInt("eqLevel" + i, eqLevels[i]);
		
		editor.commit();
	}
	
	public void saveBbSettings()
	{
		editor.putBoolean("bbEnabled", bbEnabled);
		editor.putInt("bbLevel", bbLevel);
		
		editor.commit();
	}
	
	public void savePopupDialogSettings()
	{
		editor.putBoolean("showPopupDialog", showPopupDialog);	
		
		editor.commit();
	}
	
	public void saveSettings()
	{
		saveEqSettings();
		saveBbSettings();
		savePopupDialogSettings();
	}
}
