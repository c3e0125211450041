/*
 * Drives the plug-in as a game's script would: a Robolectric Activity plays the game's Activity
 * and is set as UnityPlayer.currentActivity before any call. Each dialog call is followed by
 * tapPositive, and each call that starts an activity by printStarted, which consumes the recorded
 * Intent so the next call's Intent is the one printed. Nothing is asserted; every result only goes
 * to standard output.
 */
package com.cyravo.androiddeviceutilities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Example host: does Unity's part under Robolectric (a started Activity as the game's, set as
 * UnityPlayer.currentActivity) and calls the plug-in as a game's script would, printing what each
 * call returns, shows or starts. It asserts nothing; run it with
 * {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * The Activity every call runs against, read again by printStarted to find the started
     * Intents.
     */
    private Activity game;

    @Test
    public void runAsAGame() throws Exception
    {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before the first plug-in call, which works against this Activity.
        UnityPlayer.currentActivity = game;

        AndroidDeviceUtils.showAlert("Quit?", "Progress is saved.", "Quit", () -> System.out.println("  callback: Quit"),
                "Stay", () -> System.out.println("  callback: Stay"), true, () -> System.out.println("  callback: Dismiss"));
        tapPositive("showAlert");

        AndroidDeviceUtils.showPopupWithCallback("Level up", "You reached level 2.", "OK", false,
                () -> System.out.println("  callback: OK"));
        tapPositive("showPopupWithCallback");
        // The popup is not dismissible, so it is still showing after the tap and has to be closed
        // by DismissCurrentPopup before later dialogs.
        System.out.println("  still showing after the tap: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AndroidDeviceUtils.DismissCurrentPopup();
        System.out.println("DismissCurrentPopup -> showing: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AndroidDeviceUtils.shareText("My score", "I scored 1200!", "Share score");
        printStarted("shareText");

        File screenshot = new File(game.getFilesDir(), "screenshot.png");
        // The same small file is shared twice, once as an image and once with an explicit
        // octet-stream type.
        Files.write(screenshot.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        AndroidDeviceUtils.shareImage(screenshot.getPath(), "Screenshot", "Look at this", "Share screenshot");
        printStarted("shareImage");
        AndroidDeviceUtils.shareFile(screenshot.getPath(), "application/octet-stream", "Save", "My save", "Share save");
        printStarted("shareFile");

        System.out.println("canOpenURL(https://example.com) -> " + AndroidDeviceUtils.canOpenURL("https://example.com"));
        System.out.println("openURL(https://example.com, https://example.org) -> "
                + AndroidDeviceUtils.openURL("https://example.com", "https://example.org"));
        AndroidDeviceUtils.openReviewOnPlaystore(false);
        printStarted("openReviewOnPlaystore(false)");
        AndroidDeviceUtils.openReviewOnPlaystore(true);
        printStarted("openReviewOnPlaystore(true)");

        System.out.println("getAdvertisingId -> " + AndroidDeviceUtils.getAdvertisingId());
        System.out.println("isLimitedAdTrackingEnabled -> " + AndroidDeviceUtils.isLimitedAdTrackingEnabled());
        System.out.println("getAndroidId -> " + AndroidDeviceUtils.getAndroidId());

        // What Unity's PlayerPrefs would have saved.
        game.getSharedPreferences(game.getPackageName() + ".v2.playerprefs", Activity.MODE_PRIVATE)
                .edit().putInt("highscore", 1200).commit();
        System.out.println("getAllSharedPreferencesContents -> "
                + Arrays.toString(AndroidDeviceUtils.getAllSharedPreferencesContents()));
    }

    private void tapPositive(String call)
    {
        // Idles first so the dialog is shown even if the call only posted work to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.print(call + " -> dialog \"" + shadowOf(dialog).getTitle() + "\", buttons");
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            Button button = dialog.getButton(which);
            // Buttons left without text are GONE, so only visible labels are printed.
            if (button.getVisibility() == Button.VISIBLE) {
                System.out.print(" [" + button.getText() + "]");
            }
        }
        System.out.println("; tapping the first:");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's callback and any dismissal run before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printStarted(String call)
    {
        Intent started = shadowOf(game).getNextStartedActivity();
        // Only a chooser carries EXTRA_INTENT, so a null here means a plain VIEW-style start,
        // printed as its action and data URI; otherwise the chooser title and the inner intent's
        // action, type and extras are printed.
        Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (shared == null) {
            System.out.println(call + " -> started " + started.getAction() + " " + started.getData());
        } else {
            System.out.println(call + " -> started chooser \"" + started.getCharSequenceExtra(Intent.EXTRA_TITLE)
                    + "\" around " + shared.getAction() + " " + shared.getType() + " " + shared.getExtras());
        }
    }
}
