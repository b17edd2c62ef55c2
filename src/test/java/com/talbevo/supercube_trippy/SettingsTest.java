/*
 * Robolectric tests that drive the main screen and the settings activity the way a user would.
 * Preference clicks go through the list adapter, dialog buttons are pressed on the latest shown
 * dialog and the main looper is drained, and activity results come back through the shadow
 * activity. Outcomes are checked in the shared preferences and in the static CubeSettings fields.
 * The open count file is written before an activity is set up, and the free variant is a subclass
 * that changes only the package name.
 */
package com.talbevo.supercube_trippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.droid4you.util.cropimage.CropImage;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The free variant: only its package name differs. */
    public static class FreeSettings extends CubeSettings {
        /**
         * d.a checks the name for the free suffix, so this subclass makes the same activity take
         * every locked path.
         */
        @Override
        public String getPackageName() {
            return "com.talbevo.supercube_trippy_free";
        }
    }

    /** Clicks a preference as the settings list does. */
    private static void click(PreferenceActivity a, String key) {
        // Finds the list position whose item is the very preference object with that key and
        // clicks it through the screen, so the preference's own click handling runs as on a tap; a
        // key not in the root list clicks nothing.
        PreferenceScreen screen = a.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == a.findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
            }
        }
    }

    private static AlertDialog pressOnLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Draining the main looper lets work posted by the button, such as the dismiss and its
        // listener, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean change(Activity a, String key, Object value) {
        Preference p = ((PreferenceActivity) a).findPreference(key);
        // Calls the change listener directly without storing the value and returns whether the
        // change was accepted; a preference with no listener throws here.
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    private static void storeOpenCount(int count) throws Exception {
        // write(int) stores only the low 8 bits as one byte, so counts above 255 cannot be set
        // this way; the tests write the file before setting up the activity.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("opencount.dat", 0);
        out.write(count);
        out.close();
    }

    @Test
    public void mainScreenOpensSettingsAndWallpaperChooser() {
        CubeMain main = Robolectric.setupActivity(CubeMain.class);
        main.findViewById(R.id.opensettings).performClick();
        assertEquals(CubeSettings.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.setwallpaper).performClick();
        // Negative only closes the dialog, so no activity is started and the main screen stays
        // open.
        pressOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.setwallpaper).performClick();
        // Positive starts the wallpaper chooser and, with finishing on, closes the main screen.
        pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
                shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsListAssetsAndApplyChangesAtOnce() {
        CubeSettings s = Robolectric.setupActivity(CubeSettings.class);
        // Counting from 0 in this order, red_circle.png below maps to index 2.
        assertEquals(Arrays.asList("blue square", "green triangle", "red circle", "yellow diamond"),
                Arrays.asList(((ListPreference) s.findPreference("cubeimg")).getEntries()));
        assertEquals(Arrays.asList("No Frame", "plain border"),
                Arrays.asList(((ListPreference) s.findPreference("frameimg")).getEntries()));
        assertEquals(2, ((ListPreference) s.findPreference("bgeffect")).getEntries().length);

        // Assumes touchrot starts unchecked, so one click turns it on.
        click(s, "touchrot");
        assertTrue(CubeSettings.touchRotate);
        // Written straight into the shared preferences, without the screen, the values must still
        // reach the static settings at once.
        s.getPreferenceManager().getSharedPreferences().edit().putInt("cubenum", 5)
                .putString("cubeimg", "red_circle.png").putInt("rotx", 11).commit();
        assertEquals(5, CubeSettings.cubeCount);
        assertEquals(2, CubeSettings.cubeImageIndex);
        // The rotation divisor halves every five steps: 11 / 20.
        assertEquals(0.55f, CubeSettings.rotX, 1e-6f);

        // Assumes the light starts on: the first click turns it off and disables the two options
        // that need it, and the second turns it on and enables them again.
        click(s, "lighton");
        assertFalse(CubeSettings.lightOn);
        assertFalse(s.findPreference("randlight").isEnabled());
        assertFalse(s.findPreference("movelight").isEnabled());
        click(s, "lighton");
        assertTrue(s.findPreference("randlight").isEnabled());
    }

    @Test
    public void lightColoursArePickedAndStored() {
        CubeSettings s = Robolectric.setupActivity(CubeSettings.class);
        String[] keys = { "light1", "light2" };
        for (int i = 0; i < 2; i++) {
            click(s, keys[i]);
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            // The expected int shows the bar order: 255, 0 and 51 become red FF, green 00 and blue
            // 33, with alpha FF.
            LinearLayout bars = (LinearLayout) shadowOf(picker).getView();
            ((SeekBar) bars.getChildAt(0)).setProgress(255);
            ((SeekBar) bars.getChildAt(1)).setProgress(0);
            ((SeekBar) bars.getChildAt(2)).setProgress(51);
            pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
            float[] color = i == 0 ? CubeSettings.light1Color : CubeSettings.light2Color;
            // Blue as a float is 51 / 255 = 0.2, and alpha is 255 / 255 = 1.
            assertEquals(0.2f, color[2], 1e-6f);
            assertEquals(1.0f, color[3], 0f);
            assertEquals(0xFFFF0033, s.getPreferenceManager().getSharedPreferences().getInt(keys[i], 0));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownImageIsPickedCroppedAndSaved() throws Exception {
        CubeSettings s = Robolectric.setupActivity(CubeSettings.class);
        ShadowActivity host = shadowOf(s);
        CheckBoxPreference own = (CheckBoxPreference) s.findPreference("ownimg");
        // Checking ownimg first asks for a picture with ACTION_PICK for a result.
        click(s, "ownimg");
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(s.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // 640x480, red left of x 200 and blue from there: the centred 480x480 square puts the
        // edge at x 256 of 1024, a stretch without crop at 320, an off-centre crop elsewhere.
        int[] pixels = new int[640 * 480];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 640 < 200 ? Color.RED : Color.BLUE;
        }
        Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The picked file must lead to a crop request, and the crop activity's result code is then
        // handed back as the settings would receive it.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = host.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        host.receiveResult(crop, shadowOf(cropper).getResultCode(), null);

        Bitmap saved = BitmapFactory.decodeFile(new File(s.getFilesDir(), "ownimg.jpg").getPath());
        assertEquals(1024, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        // The centred square starts at x 80, so red ends at 200 - 80 = 120 of 480, and 120 / 480 ×
        // 1024 = 256. Points 224 and 288 sit 32 px either side, on the top, middle and bottom
        // rows, with bounds loose enough for JPEG blur.
        for (int y : new int[] { 10, 512, 1000 }) {
            assertTrue(Color.red(saved.getPixel(224, y)) > 200 && Color.blue(saved.getPixel(224, y)) < 55);
            assertTrue(Color.blue(saved.getPixel(288, y)) > 200 && Color.red(saved.getPixel(288, y)) < 55);
        }
        assertTrue(own.isChecked());
        assertTrue(CubeSettings.ownImage);

        // Two clicks turn the box off and on again, which opens a new pick; cancelling that pick
        // must leave both the box and the setting off.
        click(s, "ownimg");
        click(s, "ownimg");
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(own.isChecked());
        assertFalse(CubeSettings.ownImage);
    }

    @Test
    public void freeVariantLocksPromptForFullVersion() throws Exception {
        // An open count of 5 is enough to bring up the rate prompt on this start.
        storeOpenCount(5);
        FreeSettings s = Robolectric.setupActivity(FreeSettings.class);
        assertEquals(s.getString(R.string.rateappdetail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The free variant puts two recommendations in the top category and has no bottom
        // category.
        assertEquals(2, ((PreferenceCategory) s.findPreference("recommend_top")).getPreferenceCount());
        assertNull(s.findPreference("recommend_bottom"));

        // First entries, an empty frame and mode 0 stay allowed in the free variant.
        assertTrue(change(s, "cubeimg", CubeSettings.cubeImages[0]));
        assertTrue(change(s, "frameimg", ""));
        assertTrue(change(s, "bgeffect", CubeSettings.bgEffects[0]));
        assertTrue(change(s, "autochange", "0"));
        Object[][] locked = { { "cubeimg", CubeSettings.cubeImages[1] }, { "frameimg", "plain_border.png" },
                { "bgeffect", CubeSettings.bgEffects[1] }, { "autochange", "-1" }, { "ownimg", true },
                { "randlight", true } };
        for (Object[] lock : locked) {
            // Clearing the dialogs first ensures that the full version prompt checked below comes
            // from this rejected change.
            ShadowAlertDialog.reset();
            assertFalse((String) lock[0], change(s, (String) lock[0], lock[1]));
            assertEquals(s.getString(R.string.getfullver),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // The prompt's positive button opens the market page of the package without the free
        // suffix.
        click(s, "fullver");
        pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.talbevo.supercube_trippy"),
                shadowOf(s).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsTheStoreLink() {
        CubeSettings s = Robolectric.setupActivity(CubeSettings.class);
        // The started intent is a wrapper whose EXTRA_INTENT holds the send intent, and its text
        // must end with the store link for the app's package.
        s.findViewById(R.id.sharethis).performClick();
        Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=com.talbevo.supercube_trippy"));
    }

    @Test
    public void ratePromptOpensMarketOrStartsCountingAgain() throws Exception {
        // Counts of 10 and 11 also bring up the rate prompt at start.
        storeOpenCount(10);
        CubeSettings rated = Robolectric.setupActivity(CubeSettings.class);
        pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.talbevo.supercube_trippy"),
                shadowOf(rated).getNextStartedActivity().getData());
        // Rating stores 100, and from 99 on the prompt stays away.
        ShadowAlertDialog.reset();
        assertEquals(100, Robolectric.setupActivity(CubeSettings.class).openCount);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        storeOpenCount(11);
        Robolectric.setupActivity(CubeSettings.class);
        // The negative button stores 0, which the next start reads back.
        pressOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, Robolectric.setupActivity(CubeSettings.class).openCount);
    }

    @Test
    public void recommendedAppOpensItsLinkBelowTheAd() {
        CubeSettings s = Robolectric.setupActivity(CubeSettings.class);
        // The full variant has no top category; its single recommendation sits in the bottom one
        // and opens with ACTION_VIEW.
        assertNull(s.findPreference("recommend_top"));
        PreferenceCategory apps = (PreferenceCategory) s.findPreference("recommend_bottom");
        assertEquals(1, apps.getPreferenceCount());
        Preference app = apps.getPreference(0);
        assertEquals("Cube Clock", app.getTitle());
        app.getOnPreferenceClickListener().onPreferenceClick(app);
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/apps/cube-clock"), open.getData());

        assertTrue(((LinearLayout) s.findViewById(R.id.settingsroot)).getChildAt(0) instanceof AdView);
        // Laid out at 360x640 px, the banner leaves room for the share button and the list.
        View decor = s.getWindow().getDecorView();
        // Exact specs of 360 by 640 px force a full measure and layout, after which both views
        // must have a non-zero height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        assertTrue(s.findViewById(R.id.sharethis).getHeight() > 0);
        assertTrue(s.findViewById(android.R.id.list).getHeight() > 0);
    }
}
