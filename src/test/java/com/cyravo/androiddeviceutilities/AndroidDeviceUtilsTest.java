/*
 * Exercises each AndroidDeviceUtils entry point under Robolectric, with a freshly set-up Activity
 * installed as UnityPlayer.currentActivity before every test. Dialog tests find the shown
 * AlertDialog through ShadowAlertDialog, tap its buttons, and compare the order of names that the
 * record callbacks append to calls. Share and URL tests read started Intents back off the
 * Activity's shadow, and installAppFor registers fake ACTION_VIEW handlers so URLs can resolve.
 * Teardown dismisses the static popup and resets the static ad-tracking flag, because both would
 * otherwise carry over into the next test.
 */
package com.cyravo.androiddeviceutilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceUtilsTest
{
    /**
     * Authority that every shared content URI must carry; sharedCopyOf asserts it on the
     * EXTRA_STREAM URI.
     */
    private static final String AUTHORITY = "com.cyravo.androiddeviceutilities.fileprovider";

    private Activity activity;
    /**
     * Filled by the callbacks from record in the order they fire; JUnit builds a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startGame()
    {
        // setup() takes the Activity through create, start and resume, so it can host the dialogs
        // that the tests show.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static, so each test overwrites the previous one;
        // idsAreEmptyAndTrackingNotLimitedWhenTheyCannotBeRead sets it to null to leave the
        // plug-in without an Activity.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void closeDialogs()
    {
        // The tracked dialog is static, so it would outlive the test.
        AndroidDeviceUtils.DismissCurrentPopup();
        // getAdvertisingIdInfo reports whatever this static holds, and two tests set it to true.
        AdvertisingIdClient.limitAdTrackingEnabled = false;
    }

    private AndroidDeviceUtils.CallbackInterface record(final String name)
    {
        // Each callback only appends its name, so a test can tell which button's callback ran, and
        // how often.
        return () -> calls.add(name);
    }

    private void showAlert(String title, String positive, String negative, boolean isDismissible)
    {
        // Every alert gets the body "Message" and callbacks named after their role, so the
        // assertions can tell the positive, negative and dismiss paths apart.
        AndroidDeviceUtils.showAlert(title, "Message", positive, record("positive"), negative, record("negative"),
                isDismissible, record("dismissed"));
    }

    private static void tap(AlertDialog dialog, int whichButton)
    {
        dialog.getButton(whichButton).performClick();
        // Idling the main looper lets any work the click posted run before the test checks the
        // callback or whether the dialog is still showing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets an app answer ACTION_VIEW for the URL's scheme, as an installed browser or store would. */
    private void installAppFor(String url)
    {
        Uri uri = Uri.parse(url);
        ComponentName app = new ComponentName("viewer." + uri.getScheme(), "viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents given to startActivity only match filters that carry CATEGORY_DEFAULT,
        // so without it nothing would resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(uri.getScheme());
        // The activity is registered before its filter is attached, and only if it is not already
        // present, so calling this twice for one scheme is harmless.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private Uri nextStartedUri()
    {
        // Takes one recorded Intent off the shadow's list, so repeated calls move through the
        // started activities and return null once none are left.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    private Intent nextSharedIntent(String chooserTitle)
    {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the real ACTION_SEND intent as EXTRA_INTENT, and that inner intent
        // is returned for the caller's own checks.
        Intent sharing = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, sharing.getAction());
        return sharing;
    }

    @Test
    public void showAlertShowsItsTextsAndEachTapRunsThatButtonsCallbackAndCloses()
    {
        int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
        // Labels expected per button: the positive and negative texts, plus a neutral "Dismiss"
        // button that appears because these alerts are dismissible.
        String[] labels = { "Yes", "No", "Dismiss" };
        // Round i taps button i on a fresh alert; each tap closes the dialog, so the next
        // showAlert can open a new one, and calls ends with one name per button in order.
        for (int i = 0; i < buttons.length; i++) {
            showAlert("Title", "Yes", "No", true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Title", shadowOf(dialog).getTitle().toString());
            assertEquals("Message", shadowOf(dialog).getMessage().toString());
            for (int j = 0; j < buttons.length; j++) {
                assertEquals(labels[j], dialog.getButton(buttons[j]).getText().toString());
            }
            tap(dialog, buttons[i]);
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("positive", "negative", "dismissed"), calls);
    }

    @Test
    public void showAlertIgnoresACallWhileADialogShowsAndLeavesOutButtonsWithoutText()
    {
        // Positive text is empty, negative is null and the alert is not dismissible, so all three
        // buttons should be GONE.
        showAlert("First", "", null, false);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Made while "First" still shows, so it must be ignored: the latest dialog stays the same
        // object.
        showAlert("Second", "Yes", "No", true);

        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(first.isShowing());
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void showPopupWithCallbackStaysOpenUnlessDismissible()
    {
        AndroidDeviceUtils.showPopupWithCallback("Title", "Message", "OK", false, record("ok"));
        // The looper is idled before the lookup, so the popup is found even if the call only
        // posted work to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(popup, AlertDialog.BUTTON_POSITIVE);
        // A second tap on a non-dismissible popup runs the callback again and leaves the popup
        // open, so calls holds "ok" twice.
        tap(popup, AlertDialog.BUTTON_POSITIVE);
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("ok", "ok"), calls);

        // Closes the popup that is still open, so the dismissible case below gets a dialog of its
        // own.
        AndroidDeviceUtils.DismissCurrentPopup();
        AndroidDeviceUtils.showPopupWithCallback("Title", "Message", "OK", true, record("closing"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dismissible = ShadowAlertDialog.getLatestAlertDialog();
        tap(dismissible, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dismissible.isShowing());
        assertEquals(Arrays.asList("ok", "ok", "closing"), calls);
    }

    @Test
    public void dismissCurrentPopupClosesTheDialogSoANewOneCanShow()
    {
        // Called with nothing showing, which must not throw.
        AndroidDeviceUtils.DismissCurrentPopup();

        showAlert("First", "Yes", null, false);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        AndroidDeviceUtils.DismissCurrentPopup();
        // Once dismissed, the static tracked dialog no longer blocks the next showAlert.
        assertFalse(first.isShowing());

        showAlert("Second", "Yes", null, false);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void shareTextStartsAChooserAroundThePlainText()
    {
        AndroidDeviceUtils.shareText("Subject", "Text to share", "Share with");

        Intent sharing = nextSharedIntent("Share with");
        assertEquals("text/plain", sharing.getType());
        assertEquals("Subject", sharing.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text to share", sharing.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Checks that the file went into the cache directory and that the shared URI reads it back. */
    private Intent sharedCopyOf(File original, String mimeType) throws Exception
    {
        byte[] bytes = Files.readAllBytes(original.toPath());
        // The cache copy must keep the original's file name and its exact bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(activity.getCacheDir(), original.getName()).toPath()));
        Intent sharing = nextSharedIntent("Share with");
        assertEquals(mimeType, sharing.getType());
        Uri uri = sharing.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        // Reading the content URI through the resolver must return the original bytes, which shows
        // the provider maps the URI to the cached copy.
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, shared.readAllBytes());
        }
        return sharing;
    }

    @Test
    public void shareFileAndShareImageShareACacheCopyThroughTheFileProvider() throws Exception
    {
        // One test, since FileProvider keeps the first data directory that it sees for the whole run.
        File report = new File(activity.getFilesDir(), "report.csv");
        Files.write(report.toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        AndroidDeviceUtils.shareFile(report.getPath(), "text/csv", "Subject", "Message", "Share with");
        Intent sharing = sharedCopyOf(report, "text/csv");
        assertEquals("Subject", sharing.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message", sharing.getStringExtra(Intent.EXTRA_TEXT));
        // The read grant lets the receiving app open the content URI.
        assertTrue((sharing.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File screenshot = new File(activity.getFilesDir(), "screenshot.png");
        // shareImage is given no MIME type, yet this PNG file is expected to be shared as
        // image/png.
        Files.write(screenshot.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 });
        AndroidDeviceUtils.shareImage(screenshot.getPath(), "Subject", "Message", "Share with");
        sharedCopyOf(screenshot, "image/png");

        // A file that cannot be copied is not shared.
        AndroidDeviceUtils.shareFile(new File(activity.getFilesDir(), "missing.csv").getPath(), "text/csv", "Subject", "Message", "Share with");
        // Copying a file that does not exist fails, so no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openURLOpensTheURLOrElseTheFallback()
    {
        // Only https gets a handler, so any "unknown" URL resolves to no app.
        installAppFor("https://example.com");

        assertTrue(AndroidDeviceUtils.openURL("https://example.com/page", "https://example.com/fallback"));
        assertEquals(Uri.parse("https://example.com/page"), nextStartedUri());

        // An empty URL falls straight through to the fallback.
        assertTrue(AndroidDeviceUtils.openURL("", "https://example.com/fallback"));
        assertEquals(Uri.parse("https://example.com/fallback"), nextStartedUri());

        assertTrue(AndroidDeviceUtils.openURL("unknown://page", "https://example.com/fallback"));
        assertEquals(Uri.parse("https://example.com/fallback"), nextStartedUri());

        // When neither URL resolves, the call returns false and starts nothing.
        assertFalse(AndroidDeviceUtils.openURL("unknown://page", "unknown://fallback"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void canOpenURLTellsWhetherAnAppHandlesTheURLWithoutOpeningIt()
    {
        installAppFor("https://example.com");

        assertTrue(AndroidDeviceUtils.canOpenURL("https://example.com/page"));
        assertFalse(AndroidDeviceUtils.canOpenURL(""));
        assertFalse(AndroidDeviceUtils.canOpenURL("unknown://page"));
        // canOpenURL only queries the package manager; nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openReviewOnPlaystoreOpensTheStoreApp()
    {
        String packageName = activity.getPackageName();

        AndroidDeviceUtils.openReviewOnPlaystore(false);
        // Without checkActivities, Robolectric records the started Intent even when no app handles
        // market:, so the store-app URI is what appears.
        assertEquals(Uri.parse("market://details?id=" + packageName), nextStartedUri());

        AndroidDeviceUtils.openReviewOnPlaystore(true);
        assertEquals(Uri.parse("amzn://apps/android?p=" + packageName), nextStartedUri());
    }

    @Test
    public void openReviewOnPlaystoreOpensTheStoresWebPageWithoutTheStoreApp()
    {
        String packageName = activity.getPackageName();
        // From here on, startActivity throws ActivityNotFoundException for Intents that no app
        // resolves, so the market: and amzn: URIs fail and the web pages registered below are
        // opened instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        installAppFor("https://play.google.com");
        installAppFor("http://www.amazon.com");

        AndroidDeviceUtils.openReviewOnPlaystore(false);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), nextStartedUri());

        AndroidDeviceUtils.openReviewOnPlaystore(true);
        assertEquals(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName), nextStartedUri());
    }

    @Test
    public void getAdvertisingIdAndIsLimitedAdTrackingEnabledGiveWhatTheServiceGives() throws Exception
    {
        AdvertisingIdClient.limitAdTrackingEnabled = true;

        // The ID is fixed for the whole run, so a second query returns the same string the plug-in
        // got.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), AndroidDeviceUtils.getAdvertisingId());
        assertTrue(AndroidDeviceUtils.isLimitedAdTrackingEnabled());
    }

    @Test
    public void getAndroidIdReadsSettingsSecure()
    {
        // Puts an arbitrary value into the shadow's settings so the result can only come from
        // Settings.Secure.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        assertEquals("9774d56d682e549c", AndroidDeviceUtils.getAndroidId());
    }

    @Test
    public void idsAreEmptyAndTrackingNotLimitedWhenTheyCannotBeRead()
    {
        AdvertisingIdClient.limitAdTrackingEnabled = true;
        // Without an Activity, getAdvertisingIdInfo throws IOException, so the results fall back
        // to "" and false even though the flag is true.
        UnityPlayer.currentActivity = null;

        assertEquals("", AndroidDeviceUtils.getAdvertisingId());
        assertFalse(AndroidDeviceUtils.isLimitedAdTrackingEnabled());
        assertEquals("", AndroidDeviceUtils.getAndroidId());
    }

    private File sharedPreferencesDirectory()
    {
        // shared_prefs under the app's data directory, where the plug-in's reader looks.
        return new File(activity.getApplicationInfo().dataDir, "shared_prefs");
    }

    @Test
    public void getAllSharedPreferencesContentsGivesEachFileWithEveryLineEnded() throws Exception
    {
        File directory = sharedPreferencesDirectory();
        directory.mkdirs();
        // CRLF and a missing final newline: expected back as "a\nb\n", with every line ended by
        // "\n".
        Files.write(new File(directory, "a.xml").toPath(), "a\r\nb".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(directory, "b.xml").toPath(), "<map />\n".getBytes(StandardCharsets.UTF_8));

        String[] contents = AndroidDeviceUtils.getAllSharedPreferencesContents();
        // Directory listing order is not fixed, so the result is sorted before it is compared.
        Arrays.sort(contents);
        assertArrayEquals(new String[] { "<map />\n", "a\nb\n" }, contents);
    }

    @Test
    public void getAllSharedPreferencesContentsIsEmptyWithoutTheDirectoryOrWhenAFileFails()
    {
        assertFalse(sharedPreferencesDirectory().exists());
        // No shared_prefs directory yields an empty array, not null.
        assertEquals(0, AndroidDeviceUtils.getAllSharedPreferencesContents().length);

        // A directory named like a file cannot be read as one, and the whole result is then empty
        // rather than partial.
        new File(sharedPreferencesDirectory(), "not_a_file").mkdirs();
        assertEquals(0, AndroidDeviceUtils.getAllSharedPreferencesContents().length);
    }
}
