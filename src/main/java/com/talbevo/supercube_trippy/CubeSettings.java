/*
 * Holds the wallpaper's render settings in public static fields and backs them with a preference
 * screen stored in the shared preferences file "ffcube". loadSettings fills the statics from those
 * preferences and from the asset folders "im", "fm" and "pe", and onSharedPreferenceChanged copies
 * each later change into the matching static. onCreate turns the asset lists into list entries,
 * hides entries that offer no choice, and builds recommendation entries from an ini asset.
 * Choosing an own image goes from an image picker to a copy in ownimgtmp.jpg, then to CropImage,
 * then to a resized ownimg.jpg. A one-byte open counter in opencount.dat decides when onResume
 * shows the rate dialog.
 */
package com.talbevo.supercube_trippy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import com.droid4you.util.cropimage.CropImage;
import com.google.ads.AdView;
import com.third.party.IconPreferenceScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class CubeSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Colors are RGBA floats in 0..1 and light positions are four-element arrays ending in 1.0;
	 * loadSettings and onSharedPreferenceChanged overwrite these statics, so the initial values
	 * only last until one of them runs.
	 */
	public static boolean lightOn = true;
	public static boolean randomLight = false;
	public static float[] light1Color = new float[] { 0.9f, 0.9f, 0.9f, 1.0f };
	public static float[] blackColor = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
	public static float[] movePosition1 = { 0.0f, 20.0f, 20.0f, 1.0f };
	public static float[] light2Color = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
	public static float[] darkColor = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
	public static float[] movePosition2 = { 20.0f, -20.0f, 20.0f, 1.0f };
	private static String cubeImageName = "";
	public static String frameImageName = "";
	public static String bgEffectName = "";
	public static boolean ownImage = false;
	public static float cubeDistance = 9.5f;
	public static float viewAngle = 45.0f;
	public static boolean touchRotate = false;
	public static float rotX = 0.0f;
	public static float rotY = 0.0f;
	public static boolean syncRotate = false;
	public static float revolveSpeed = 0.025f;
	public static float lightMoveSpeed = 0.1f;
	public static boolean moveLight = false;
	public static int cubeCount = 3;
	public static boolean transparent = true;
	public static float transparency = 0.8f;
	public static boolean notification = true;
	public static String[] cubeImages = null;
	public static int cubeImageIndex = 0;
	private static String[] frameImages = null;
	public static String[] bgEffects = null;
	public static int autoChangeMode = 0;
	public static boolean changeStyle = true;
	public static boolean changeView = true;

	private AdView adView;
	
	/**
	 * Holds the earlier open count that updateOpenCount returns in onCreate; onResume compares it
	 * with the rate-dialog threshold, and storeOpenCount writes it back.
	 */
	int openCount = 0; 

	// Returns the stored open count and stores it incremented, capped at 100.
	private int updateOpenCount() {
		// A missing or unreadable file leaves count at 0, so the first launch returns 0 and stores
		// 1.
		int count = 0;
		{
			FileInputStream fis = null;
			try {
				byte[] buf = new byte[1];
				fis = openFileInput("opencount.dat");
				fis.read(buf);
				count = buf[0];
			}
			catch (Exception e) {
			}
			finally {
				try {
					fis.close();
				}
				catch (Exception e) {
				}
			}
		}
		FileOutputStream fos = null;
		try {
			fos = openFileOutput("opencount.dat", Context.MODE_PRIVATE);
			int newvalue = count + 1;
			// Example: a stored 99 writes 100 and returns 99, and a stored 100 writes 100 again,
			// so the single stored byte stays in 0..100.
			if (newvalue > 100) {
				newvalue = 100;
			}
			// write(int) keeps only the low eight bits, which the cap of 100 fits in.
			fos.write(newvalue);
		}
		catch (Exception e) {
		}
		finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return count;
	}
	
	public static int packArgb(float red, float green, float blue, float alpha) {
		// Each channel is scaled to 0..255 and truncated, with alpha in the top byte; for example,
		// (0.9, 0.9, 0.9, 1.0) gives 229 per color channel and 0xFFE5E5E5, which is negative as an
		// int.
		return ((int) (red * 255)) << 16 | ((int) (green * 255)) << 8
				| ((int) (blue * 255)) << 0 | ((int) (alpha * 255)) << 24;
	}

	private static String getFilePath(Context c, String fn) {
		// Points into the app's private files directory, which is where openFileOutput writes, so
		// paths built here and names passed to openFileOutput refer to the same files.
		File f = new File(c.getFilesDir(), fn);
		return f.getAbsolutePath();
	}

	public static void showMessageDialog(Activity ctx, String msg,
			Intent nextActivity, boolean finish) {
		AlertDialog dl = new AlertDialog.Builder(ctx).create();
		dl.setMessage(msg);
		dl.setTitle(ctx.getString(R.string.app_name));
		// OK passes nextActivity, ctx and finish on to StartActivityListener, and Cancel does
		// nothing.
		dl.setButton(AlertDialog.BUTTON_POSITIVE, ctx
				.getString(android.R.string.ok),
				new StartActivityListener(nextActivity, ctx, finish));
		dl.setButton(AlertDialog.BUTTON_NEGATIVE, ctx
				.getString(android.R.string.cancel), new NoOpClickListener());
		dl.show();
	}

	public static void loadSettings(SharedPreferences prefs, Context ctx) {
		AssetManager am = ctx.getAssets();
		try {
			// If listing throws, the arrays keep their earlier values, and the lookups below index
			// into them anyway.
			cubeImages = am.list("im");
			frameImages = am.list("fm");
			bgEffects = am.list("pe");
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Passing contains(key) as the default makes an absent key read as false. The same pattern
		// holds for every boolean loaded here, whereas onSharedPreferenceChanged uses fixed
		// defaults.
		notification = prefs.getBoolean("noti", prefs.contains("noti"));
		cubeImageName = prefs.getString("cubeimg", "");
		// A stored name with no matching asset leaves cubeImageIndex unchanged, while an empty
		// name selects the first asset.
		if (!"".equals(cubeImageName)) {
			for (int i = 0; i < cubeImages.length; i++) {
				if (cubeImages[i].equals(cubeImageName)) {
					cubeImageIndex = i;
					break;
				}
			}
		} else {
			CubeSettings.cubeImageName = cubeImages[0];
			cubeImageIndex = 0;
		}
		CubeSettings.ownImage = prefs.getBoolean("ownimg", prefs.contains("ownimg"));
		frameImageName = prefs.getString("frameimg", "");
		// An absent background effect defaults to the first listed effect asset.
		bgEffectName = prefs.getString("bgeffect", bgEffects[0]);
		CubeSettings.cubeCount = prefs.getInt("cubenum", 3);
		// The value is stored as a string, as ListPreference values are, and is parsed here; a
		// non-numeric value throws NumberFormatException.
		CubeSettings.autoChangeMode = Integer.parseInt(prefs.getString(
				"autochange", "0"));
		CubeSettings.randomLight = prefs.getBoolean("randlight", prefs.contains("randlight"));
		CubeSettings.moveLight = prefs.getBoolean("movelight", prefs.contains("movelight"));
		CubeSettings.transparent = prefs.getBoolean("transparent", prefs.contains("transparent"));
		CubeSettings.touchRotate = prefs.getBoolean("touchrot", prefs.contains("touchrot"));
		CubeSettings.rotX = toRotation(prefs.getInt("rotx", 0));
		CubeSettings.rotY = toRotation(prefs.getInt("roty", 10));
		// The slider value is divided by 1000, so the default of 5 gives 0.005.
		CubeSettings.revolveSpeed = prefs.getInt("rev", 5) / 1000.0f;
		CubeSettings.syncRotate = prefs.getBoolean("syncrot", prefs.contains("syncrot"));
		CubeSettings.changeStyle = prefs.getBoolean("changestyle", prefs.contains("changestyle"));
		CubeSettings.changeView = prefs.getBoolean("changeview", prefs.contains("changeview"));
		lightOn = prefs.getBoolean("lighton", prefs.contains("lighton"));
		// The current field value is packed as the default, so a missing key keeps the present
		// color, with the small rounding loss of packArgb.
		light1Color = argbToFloats(prefs.getInt("light1", CubeSettings.packArgb(light1Color[0], light1Color[1], light1Color[2], light1Color[3])));
		light2Color = argbToFloats(prefs.getInt("light2", CubeSettings.packArgb(light2Color[0], light2Color[1], light2Color[2], light2Color[3])));
	}

	// Opens the market page of the full version.
	static void promptFullVersion(CubeSettings settings) {
		String packageName = settings.getPackageName();
		// The package name must contain "_free": everything before its last occurrence is taken,
		// for example "a.b_free" gives "a.b". Without it, lastIndexOf returns -1 and substring
		// throws.
		String fullPackage = packageName.substring(0, packageName.lastIndexOf("_free"));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fullPackage));
		showMessageDialog(settings, settings.getString(R.string.getfullver), market, false);
	}

	public static float[] argbToFloats(int rgb) {
		float[] color = new float[4];
		// Each channel is masked and then shifted down, so 0xFFE5E5E5 gives 229/255, about 0.898,
		// per color channel and 1.0 for alpha.
		int maskA = 0xFF << 24;
		int maskR = 0xFF << 16;
		int maskG = 0xFF << 8;
		int maskB = 0xFF << 0;
		color[0] = ((rgb & maskR) >> 16) / 255.0f;
		color[1] = ((rgb & maskG) >> 8) / 255.0f;
		color[2] = ((rgb & maskB) >> 0) / 255.0f;
		// The alpha mask keeps the sign bit, so an unsigned shift is needed to get 0..255 instead
		// of a negative number.
		color[3] = ((rgb & maskA) >>> 24) / 255.0f;
		return color;
	}

	// Maps a slider value to a rotation speed; the divisor halves every five steps.
	private static float toRotation(int i) {
		if (i != 0) {
			// Example: i=10 gives ii=9 and pow=1, so adj=40 and the result is 0.25; i=5 gives
			// 5/80=0.0625 and i=6 gives 6/40=0.15. A negative i keeps its sign because i itself is
			// divided.
			int ii = Math.abs(i) - 1;
			int pow = ii / 5;
			float adj = 80f;
			while (pow > 0) {
				adj = adj / 2;
				pow--;
			}
			return i / adj;
		} else {
			return 0.0f;
		}
	}

	// Starts the image picker, or unchecks "ownimg" if the temp file can't be created.
	static void pickOwnImage(CubeSettings settings) {
		// Stays true when createNewFile throws or the file is still absent afterwards.
		boolean failed = true;
		try {
			File tmp = new File(getFilePath(settings, "ownimgtmp.jpg"));
			tmp.createNewFile();
			if (tmp.exists()) {
				failed = false;
			}
		} catch (Exception e) {
		}
		if (failed) {
			CheckBoxPreference pref = (CheckBoxPreference) settings
					.findPreference("ownimg");
			if (pref != null)
				pref.setChecked(false);
		} else {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			// Request code 0 is the picker branch in onActivityResult.
			settings.startActivityForResult(pick, 0);
		}
	}

	// Keeps the rate dialog from showing again, on later launches too.
	static void disableRatePrompt(CubeSettings settings) {
		// 100 is above the upper bound of 99 that onResume checks, and updateOpenCount only caps
		// at 100, so the dialog stays off.
		settings.openCount = 100;
		settings.storeOpenCount();
	}

	// Stores openCount, so that later launches count on from it.
	void storeOpenCount() {
		try {
			FileOutputStream fos = openFileOutput("opencount.dat", Context.MODE_PRIVATE);
			fos.write(openCount);
			fos.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, from either the picker or the cropper, unchecks
		// "ownimg".
		if (Activity.RESULT_OK != resultCode) {
			CheckBoxPreference pref = (CheckBoxPreference) this
					.findPreference("ownimg");
			if (pref != null)
				pref.setChecked(false);
		} else {
			if (requestCode == 0) {
				if (data != null) {
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						Uri dataUri = data.getData();
						// A content Uri path usually isn't a real file, so the MediaStore DATA
						// column is tried as a fallback for the file path.
						String selectedImagePath = dataUri.getPath();
						if (selectedImagePath == null
								|| !(new File(selectedImagePath).exists())) {
							String[] projection = { MediaStore.Images.Media.DATA };
							Cursor cursor = getContentResolver().query(dataUri,
									projection, null, null, null);
							try {
								cursor.moveToFirst();
								int column_index = cursor
										.getColumnIndex(projection[0]);
								selectedImagePath = cursor
										.getString(column_index);
							} finally {
								cursor.close();
							}
						}
						if (selectedImagePath == null
								|| !(new File(selectedImagePath).exists())) {
							// Goes on to the uncheck below, as any other failure does.
							throw new FileNotFoundException(selectedImagePath);
						}
						fos = this.openFileOutput("ownimgtmp.jpg",
								Context.MODE_PRIVATE);
						fis = new FileInputStream(selectedImagePath);
						// Copies the picked file into ownimgtmp.jpg in chunks; read returns -1 at
						// end of stream, which ends the loop.
						byte[] buf = new byte[2056];
						while (true) {
							int cnt = fis.read(buf);
							if (cnt < 0)
								break;
							fos.write(buf, 0, cnt);
						}
						fis.close();
						fos.close();

						// The path, scale, aspect and output extras of 1024 are read by CropImage,
						// and its result comes back with request code 1.
						Intent i = new Intent(this, CropImage.class);
						i.putExtra("image-path", getFilePath(this,
								"ownimgtmp.jpg"));
						i.putExtra("scale", true);
						i.putExtra("aspectX", 1024);
						i.putExtra("aspectY", 1024);
						i.putExtra("outputX", 1024);
						i.putExtra("outputY", 1024);
						this.startActivityForResult(i, 1);
						// The return skips the uncheck below, which is reached after any exception
						// or when data is null.
						return;

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							fis.close();
						} catch (Exception e) {
						}
						try {
							fos.close();
						} catch (Exception e) {
						}
					}
				}
				CheckBoxPreference pref = (CheckBoxPreference) this
						.findPreference("ownimg");
				if (pref != null)
					pref.setChecked(false);
			} else if (requestCode == 1) {
				// Request code 1: ownimgtmp.jpg is decoded again, resized by TextureUtils, and
				// saved as ownimg.jpg at JPEG quality 95.
				File f = new File(getFilePath(this, "ownimg.jpg"));
				try {
					Bitmap bmp = BitmapFactory.decodeFile(getFilePath(this,
							"ownimgtmp.jpg"));
					if (bmp != null) {
						Bitmap resized = TextureUtils.resizeBitmap(bmp);
						FileOutputStream fos = this.openFileOutput("ownimg.jpg",
								Context.MODE_PRIVATE);
						resized.compress(Bitmap.CompressFormat.JPEG, 95, fos);
						fos.close();
						resized.recycle();
					}
					bmp.recycle();
				} catch (Exception e) {
				}

				// Only whether ownimg.jpg exists decides if "ownimg" stays checked.
				if (!f.exists()) {
					CheckBoxPreference pref = (CheckBoxPreference) this
							.findPreference("ownimg");
					if (pref != null)
						pref.setChecked(false);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before addPreferencesFromResource so that the inflated preferences read
		// and write "ffcube", the same file the listener is registered on.
		this.getPreferenceManager().setSharedPreferencesName("ffcube");
		addPreferencesFromResource(R.xml.preferencescreen);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		setContentView(R.layout.settings);

		// The statics persist for the life of the process, so loading happens only when an asset
		// list has not been filled yet.
		if (CubeSettings.cubeImages == null || CubeSettings.frameImages == null
				|| CubeSettings.bgEffects == null) {
			loadSettings(getPreferenceManager().getSharedPreferences(), this);
		}
		
		// updateOpenCount returns the count from before this launch.
		openCount = this.updateOpenCount();
		

		Button b = (Button) findViewById(R.id.sharethis);
		b.setOnClickListener(new ShareClickListener(this));

		Preference main = findPreference("fullver");
		// The "fullver" entry keeps a click listener only when d.a(this) is true; otherwise it is
		// removed from "general".
		int iFullVersion = net.rbgrn.android.glwallpaperservice.d.a(this) ? 1 : 0;
		if (iFullVersion == 1) {
			main.setOnPreferenceClickListener(new FullVersionClickListener(this));
		}
		else {
			((PreferenceCategory) findPreference("general")).removePreference(main);
		}

		{
			ListPreference lp = (ListPreference) findPreference("cubeimg");
			lp.setOnPreferenceChangeListener(new ListValueChangeListener(this));
			CharSequence[] values = new String[cubeImages.length];
			CharSequence[] names = new String[cubeImages.length];
			for (int i = 0; i < cubeImages.length; i++) {
				values[i] = cubeImages[i];
				// Labels come from file names: underscores become spaces and the last extension is
				// dropped, so "deep_blue.png" reads "deep blue"; a name without a dot makes
				// lastIndexOf return -1 and subSequence throw.
				names[i] = cubeImages[i].replaceAll("_", " ");
				names[i] = names[i].subSequence(0, names[i].toString().lastIndexOf("."));
			}
			lp.setEntries(names);
			lp.setEntryValues(values);
			if (cubeImages.length < 2)
				((PreferenceCategory) findPreference("visual")).removePreference(lp);
		}

		{
			ListPreference lp = (ListPreference) findPreference("frameimg");
			lp.setOnPreferenceChangeListener(new NonEmptyChangeListener(this));
			CharSequence[] values = new String[frameImages.length + 1];
			CharSequence[] names = new String[frameImages.length + 1];
			// The extra first entry has an empty value, which matches the empty default that
			// loadSettings gives frameImageName.
			names[0] = "No Frame";
			values[0] = "";
			for (int i = 0; i < frameImages.length; i++) {
				values[i + 1] = frameImages[i];
				names[i + 1] = frameImages[i].replaceAll("_", " ");
				names[i + 1] = names[i + 1].subSequence(0, names[i + 1].toString().lastIndexOf("."));
			}
			lp.setEntries(names);
			lp.setEntryValues(values);
		}

		{
			ListPreference lp = (ListPreference)findPreference("bgeffect");
			lp.setOnPreferenceChangeListener(new DefaultValueChangeListener(this));
			CharSequence[] values = new String[bgEffects.length];
			CharSequence[] names = new String[bgEffects.length];
			for (int i = 0; i < bgEffects.length; i++) {
				values[i] = bgEffects[i];
				// Effect labels only get underscores replaced, so they keep any extension.
				names[i] = bgEffects[i].replaceAll("_", " ");
			}
			lp.setEntries(names);
			lp.setEntryValues(values);
			// The effect list is hidden when there are fewer than two effects or fewer than two
			// cube images.
			if (bgEffects.length < 2 || cubeImages.length < 2)
				((PreferenceCategory) findPreference("visual")).removePreference(lp);
		}

		{
			ListPreference lp = (ListPreference) findPreference("autochange");
			lp.setOnPreferenceChangeListener(new ZeroValueChangeListener(this));
		}

		{
			Preference pref = findPreference("light1");
			pref.setOnPreferenceClickListener(new FirstColorClickListener(this));
		}
		{
			Preference pref = findPreference("light2");
			pref.setOnPreferenceClickListener(new SecondColorClickListener(this));
		}

		{
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("ownimg");
			pref.setOnPreferenceChangeListener(new CubeSettingsChangeListener(this));
		}

		{
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("randlight");
			pref.setOnPreferenceChangeListener(new RandomLightChangeListener(this));
		}
		
		// Random and moving light are only editable while the light is on;
		// onSharedPreferenceChanged repeats this rule when "lighton" changes.
		if (!CubeSettings.lightOn) {
			findPreference("randlight").setEnabled(false);
			findPreference("movelight").setEnabled(false);
		}
		else {
			findPreference("randlight").setEnabled(true);
			findPreference("movelight").setEnabled(true);
		}
		
		try {
			AssetManager am = getAssets();
			final PreferenceCategory catTop = (PreferenceCategory)findPreference("recommend_top");
			final PreferenceCategory catBottom = (PreferenceCategory)findPreference("recommend_bottom");
			
			String adIni = "ad/ad.ini";
			int iFullVersion2 = net.rbgrn.android.glwallpaperservice.d.a(this) ? 1 : 0;
			if (iFullVersion2 != 1) {
				adIni = "ad/adpaid.ini";
			}
			int iCat = 0;
			
			InputStream is = null;
			try {
				is = am.open(adIni);
				Properties p = new Properties();
				p.load(is);
				
				// iCat counts the entries added so far, also if loading stops with an error
				while (true) {
					// Reads ad.title.N, ad.url.N and ad.icon.N for N = 0, 1, 2 and so on, stopping
					// at the first N with a missing title or URL or an icon that fails to load.
					String title = p.getProperty("ad.title." + iCat);
					String url = p.getProperty("ad.url." + iCat);
					String icon = "ad/" + p.getProperty("ad.icon." + iCat);
					Bitmap bmp = TextureUtils.loadAssetBitmap(this, icon);
					
					if (title == null || url == null || bmp == null) {
						break;
					}
					
					IconPreferenceScreen ips = new IconPreferenceScreen(this);
					ips.setTitle(title);
					ips.setIcon(new BitmapDrawable(bmp));
					ips.setOnPreferenceClickListener(new UrlClickListener(this, url));
					
					// Entries go to "recommend_top" when d.a(this) is true and to
					// "recommend_bottom" otherwise.
					if (net.rbgrn.android.glwallpaperservice.d.a(this)) {
						catTop.addPreference(ips);
					}
					else {
						catBottom.addPreference(ips);
					}
					
					iCat++;
				}
			}
			catch (Exception e) {}
			finally {
				try {
					is.close();
				}
				catch (Exception e) {}
			}
			
			{
				PreferenceScreen prefscr = (PreferenceScreen)findPreference("prefmain");
				
				// The category that received no entries is removed, or both are when iCat is 0.
				if (iCat == 0) {
					prefscr.removePreference(catTop);
					prefscr.removePreference(catBottom);
				}
				else if (net.rbgrn.android.glwallpaperservice.d.a(this)) {
					prefscr.removePreference(catBottom);
				}
				else {
					prefscr.removePreference(catTop);
				}
			}
		}
		catch (Exception e) {}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: with d.a true, the dialog appears from the fifth earlier opening; otherwise it
		// appears from the tenth. It stops once the count reaches 99 or 100.
		int iOpenCount = (net.rbgrn.android.glwallpaperservice.d.a(this)) ? 5 : 10;
		if (openCount >= iOpenCount && openCount < 99) {
			AlertDialog dl = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton(getString(R.string.rateapptitle), new RateClickListener(this))
				.setNegativeButton(getString(android.R.string.cancel), new OpenCountResetListener(this)).create();
			
			dl.setMessage(getString(R.string.rateappdetail));
			dl.setTitle(getString(R.string.rateapptitle));
			dl.show();
		}
		// The current adView is passed in and the result kept, so that each resume hands
		// TextureUtils.attachAdView the previous view.
		this.adView = TextureUtils.attachAdView(this, (LinearLayout)findViewById(R.id.settingsroot), this.adView, 0);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// Called after each write to "ffcube"; only the static matching the changed key is
		// updated.
		if ("noti".equals(key)) {
			notification = preferences.getBoolean("noti", true);
			if (!notification) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Id 1 is the same notification id that CubeWallpaperService cancels in onDestroy.
				nm.cancel(1);
			}
		} else if ("cubeimg".equals(key)) {
			cubeImageName = preferences.getString("cubeimg", "");
			// As in loadSettings, a name with no matching asset leaves cubeImageIndex unchanged.
			for (int i = 0; i < cubeImages.length; i++) {
				if (cubeImages[i].equals(cubeImageName)) {
					cubeImageIndex = i;
					break;
				}
			}
		} else if ("ownimg".equals(key)) {
			ownImage = preferences.getBoolean("ownimg", false);
		} else if ("frameimg".equals(key)) {
			frameImageName = preferences.getString("frameimg", "");
		} else if ("bgeffect".equals(key)) {
			bgEffectName = preferences.getString("bgeffect", "");
		} else if ("cubenum".equals(key)) {
			cubeCount = preferences.getInt("cubenum", 3);
		} else if ("autochange".equals(key)) {
			autoChangeMode = Integer.parseInt(preferences.getString("autochange", "0"));
		}
		else if ("lighton".equals(key)) {
			lightOn = preferences.getBoolean("lighton", true);
			if (!lightOn) {
				findPreference("randlight").setEnabled(false);
				findPreference("movelight").setEnabled(false);
			}
			else {
				findPreference("randlight").setEnabled(true);
				findPreference("movelight").setEnabled(true);
			}
		}
		else if ("randlight".equals(key)) {
			randomLight = preferences.getBoolean("randlight", false);
			// Turning random light off restores both light colors from their stored values, with
			// the current colors as defaults.
			if (!randomLight) {
				light1Color = CubeSettings.argbToFloats(preferences.getInt("light1",
						CubeSettings.packArgb(light1Color[0], light1Color[1], light1Color[2], light1Color[3])));
				light2Color = CubeSettings.argbToFloats(preferences.getInt("light2",
						CubeSettings.packArgb(light2Color[0], light2Color[1], light2Color[2], light2Color[3])));
			}
		} else if ("movelight".equals(key)) {
			moveLight = preferences.getBoolean("movelight", false);
			// Turning movement off writes the initial positions back into the existing arrays in
			// place, so any code holding these arrays sees the reset.
			if (!moveLight) {
				movePosition1[0] = 0.0f;
				movePosition1[1] = 20.0f;
				movePosition1[2] = 20.0f;
				movePosition1[3] = 1.0f;
				movePosition2[0] = 20.0f;
				movePosition2[1] = -20.0f;
				movePosition2[2] = 20.0f;
				movePosition2[3] = 1.0f;
			}
		} else if ("transparent".equals(key)) {
			transparent = preferences.getBoolean("transparent", true);
		} else if ("touchrot".equals(key)) {
			touchRotate = preferences.getBoolean("touchrot", false);
		} else if ("rotx".equals(key)) {
			// Sliders store signed ints, which toRotation turns into rotation speeds.
			int i = preferences.getInt("rotx", 0);
			rotX = toRotation(i);
		} else if ("roty".equals(key)) {
			int i = preferences.getInt("roty", 10);
			rotY = toRotation(i);
		} else if ("rev".equals(key)) {
			revolveSpeed = preferences.getInt("rev", 5) / 1000.0f;
		} else if ("syncrot".equals(key)) {
			syncRotate = preferences.getBoolean("syncrot", false);
		} else if ("changestyle".equals(key)) {
			changeStyle = preferences.getBoolean("changestyle", true);
		} else if ("changeview".equals(key)) {
			changeView = preferences.getBoolean("changeview", true);
		}
	}	
	
}
