/*
 * Static helpers that a Unity player calls, all acting on UnityPlayer.currentActivity: modal
 * dialogs, share sheets, opening URLs and store pages, reading the advertising and Android IDs,
 * and dumping the raw shared-preferences files. Both dialog methods share the static currentDialog
 * field. A new request is ignored while a dialog from this class is showing, and the button
 * handlers or DismissCurrentPopup clear the field again. File sharing first copies the given path
 * into the cache directory, then shares that copy as a file URI or as a FileProvider content URI,
 * depending on API level. Most methods catch failures, log them and return a default value (false,
 * an empty string, an empty array, or nothing).
 */
package com.cyravo.androiddeviceutilities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class AndroidDeviceUtils
{
    /**
     * Non-null while a dialog built here may be on screen; a dialog that is still showing makes
     * both show methods ignore new requests.
     */
    private static AlertDialog currentDialog;
    private static String _LOG_TAG = "AndroidDeviceUtils";

    @SuppressLint("InlinedApi")
	private static int GetTheme()
    {
        // API 21 (Lollipop) and later get the Material light dialog theme, older devices the Holo
        // one; the builders apply it through a ContextThemeWrapper.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ?  android.R.style.Theme_Material_Light_Dialog
                :  android.R.style.Theme_Holo_Dialog;
    }
    
    /**
     * Each button is added only when its text is non-null and non-empty, and the neutral "Dismiss"
     * button only when isDismissible is true. With every button omitted and setCancelable(false)
     * below, nothing in the dialog can close it, so only DismissCurrentPopup can. The callback of
     * each added button is invoked without a null check.
     */
    public static void showAlert(String title, String message, String positiveText, 
    		final CallbackInterface positiveCallback, String negativeText, final CallbackInterface negativeCallback, 
    		boolean isDismissible, final CallbackInterface dismissedCallback)
    {
        if (currentDialog == null || !currentDialog.isShowing())
        {
        	// Drops a reference to a dialog that is no longer showing, so the new dialog replaces
        	// it.
        	currentDialog = null;
        	AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
            messageDialogBuilder.setTitle(title);
            messageDialogBuilder.setMessage(message);
            if(positiveText != null && !positiveText.isEmpty()) {
            	messageDialogBuilder.setPositiveButton(positiveText, 
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            		   		// The callback runs before the field is cleared, and the dialog is
            		   		// still showing at that point, so a callback that calls showAlert or
            		   		// showPopupWithCallback is ignored.
            		   		positiveCallback.Callback();
            		   		currentDialog.dismiss();
            		   		currentDialog = null;
            		   	}
            		}
            	);
            }
            if(negativeText != null && !negativeText.isEmpty()) {
            	messageDialogBuilder.setNegativeButton(negativeText, 
            		new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						negativeCallback.Callback();
    						currentDialog.dismiss();
    						currentDialog = null;
    					}
    				}
            	);
            }
            if (isDismissible) {
            	messageDialogBuilder.setNeutralButton("Dismiss", 
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            		   		dismissedCallback.Callback();
            		   		currentDialog.dismiss();
            		   		currentDialog = null;
            		   	}
            		}
            	);
            }
        	
            AlertDialog messageDialog = messageDialogBuilder.create();
            currentDialog = messageDialog;
            // Not cancelable, so the back key and touches outside the dialog do not close it; only
            // the buttons or DismissCurrentPopup do.
            messageDialog.setCancelable(false);
            messageDialog.show();
        }
    }
    
    /**
     * The positive button's listener is replaced after the dialog is shown, which bypasses
     * AlertDialog's own dismiss-on-click. When isDismissible is false, every tap fires the
     * callback again and the dialog stays open until DismissCurrentPopup is called.
     */
    public static void showPopupWithCallback(String title, String message, String okButtonText, final boolean isDismissible, final CallbackInterface callback)
    {
        if(currentDialog == null || !currentDialog.isShowing())
        {
        	currentDialog = null;
        	AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
            messageDialogBuilder.setTitle(title);
            messageDialogBuilder.setMessage(message);
            // Registered with a null listener here; the real listener is attached in onShow, once
            // the button view exists.
            messageDialogBuilder.setPositiveButton(okButtonText, null);
            final AlertDialog messageDialog = messageDialogBuilder.create();
            
            currentDialog = messageDialog;
            
            messageDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    // getButton only returns the view after the dialog has been shown, which is
                    // why this runs inside the show listener.
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                        	callback.Callback();
                        	if (isDismissible) {
	                        	messageDialog.dismiss();
	                        	currentDialog = null;
                        	}
                        }
                    });
                }
            });
            messageDialog.setCancelable(false);
            messageDialog.show();
        }
    }

    /**
     * Closes whichever dialog either show method stored and resets the field, so the next show
     * call goes ahead.
     */
    public static void DismissCurrentPopup()
    {
    	if(currentDialog != null) {
	    	currentDialog.dismiss();
	    	currentDialog = null;
    	}
    }
    
    @SuppressLint("InlinedApi")
    public static void shareText(String textSubject, String textToShare, String intentTitle)
    {
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain"); // "text/plain" MIME type
    	sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, textSubject); // Subject
    	sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare); // Content
    	UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, intentTitle)); // Actual "share with" intent
	}
    
    @SuppressLint("InlinedApi")
    public static void shareImage(String fileURI, String textSubject, String message, String intentTitle)
    {
		// The MIME type is always image/png, whatever the file actually contains.
		shareFile(fileURI, "image/png", textSubject, message, intentTitle);
	}
    
    
    @SuppressLint("InlinedApi")
    public static void shareFile(String fileURI, String mimeType, String textSubject, String message, String intentTitle)
    {
    	Uri uri;
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
    		File file = createCacheStorageFile(fileURI);
    		if (file == null) {
    			return;
    		}
    		file.setReadable(true, false);
    		uri = Uri.fromFile(file);
    	}
    	else {
			Context activity = UnityPlayer.currentActivity;
			
			// getIdentifier returns 0 when the package has no string resource with that name, and
			// that is the value tested below.
			int provider_authority_identifier = activity.getResources().getIdentifier("file_provider_authority", "string", activity.getApplicationInfo().packageName);
			if (provider_authority_identifier == 0){
				Log.e(_LOG_TAG, "No 'file_provider_authority' resource string is defined. File sharing is disabled.");
				return;
			}
			
	        String authority = activity.getString(provider_authority_identifier);		// A content URI access requires that you define a ContentProvider that handles content URIs
	        File file = createCacheStorageFile(fileURI);								// and permits other apps to gain read access.
	        if (file == null) {
	        	return;
	        }
	        // The authority must match a declared FileProvider whose path configuration covers the
	        // cache directory; otherwise getUriForFile throws IllegalArgumentException, which is
	        // not caught here.
	        uri = FileProvider.getUriForFile(activity, authority, file);
    	}
    
    	Intent sharingIntent = new Intent();
    	sharingIntent.setAction(Intent.ACTION_SEND);
    	sharingIntent.setType(mimeType);
    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, textSubject);
    	sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
    	sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
    	sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);				// Allow the receiving app read access to the file for a short period of time
    	sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    	UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, intentTitle));
    }


	private static File createCacheStorageFile(String uriString)
	{
		// The copy keeps the source's file name, so it overwrites any earlier copy with the same
		// name in the cache directory.
		return copyFileIntoApplicationDirectory(uriString, UnityPlayer.currentActivity.getCacheDir());
	}

    
	/**
	 * The argument is treated as a plain file-system path, not parsed as a URI; for example
	 * "/sdcard/shot.png" is copied to "<cacheDir>/shot.png". Data is streamed in 1024-byte chunks,
	 * and try-with-resources closes both streams. On IOException the method logs the error and
	 * returns null.
	 */
	private static File copyFileIntoApplicationDirectory(String originalFileUri, File applicationDirectory)
	{
		File source = new File(originalFileUri);
		File destination = new File(applicationDirectory, source.getName());
		try (InputStream is = new FileInputStream(originalFileUri);
			OutputStream os = new FileOutputStream(destination))
		{
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
			os.flush();
			
			return destination;
		}
		catch (IOException e)
		{
			Log.w("Dots File Storage", "Error writing " + destination, e);
		}
		return null;
	}
    
    
	public static boolean openURL(String URLString, String fallbackURLString)
    {
    	if ((URLString != null) && !URLString.isEmpty()) {
	    	Uri URL = Uri.parse(URLString);
	    	
	    	Intent intent = new Intent(Intent.ACTION_VIEW, URL);
	    
			//verify it will resolve to something
	    	if(intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
				UnityPlayer.currentActivity.startActivity(intent);
				return true;
			}
    	}
		
		// "URL" not resolvable, use fallback URL iff present
		if (fallbackURLString != null && !fallbackURLString.isEmpty()) {
			Uri fallbackURL = Uri.parse(fallbackURLString);
			
			Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackURL);
		    
			if(fallbackIntent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
				UnityPlayer.currentActivity.startActivity(fallbackIntent);
				return true;
			}
		}
		
		return false;
    }


    
    /**
     * Runs the same resolution check as the first step of openURL but does not launch anything.
     */
    public static boolean canOpenURL(String URLString)
    {
    	if ((URLString != null) && !URLString.isEmpty()) {
	    	Uri URL = Uri.parse(URLString);
	    	
	    	Intent intent = new Intent(Intent.ACTION_VIEW, URL);
	    
			//verify it will resolve to something
	    	if(intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
				return true;
			}
    	}
		
		return false;
    }


    /**
     * Tries the store app's URI scheme first and opens the web page if no activity handles that
     * scheme. The web fallback has no try block, so an ActivityNotFoundException from it reaches
     * the caller.
     */
    public static void openReviewOnPlaystore(boolean amazon)
    {
        String appPackageName = UnityPlayer.currentActivity.getPackageName();
        
        if (!amazon) 
        {
            try {
            	UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } 
            catch (android.content.ActivityNotFoundException anfe) {
            	UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            
        } 
        else
        {
            try {
            	UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName)));
            }
            catch (ActivityNotFoundException anfe) {
            	UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName)));
            }
        }
    }
    
    public static boolean isLimitedAdTrackingEnabled()
    {
		boolean adTrackingLimited = false;

		try
		{
			// getAdvertisingIdInfo blocks and throws IllegalStateException when called on the main
			// thread. Every exception is caught here, so a result of false can also mean the
			// status could not be read.
			adTrackingLimited = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity).isLimitAdTrackingEnabled();
		}
		catch (Exception error)
		{
			// %1s is a string conversion with a minimum width of 1, so the error message is
			// printed in full.
			String message = String.format(Locale.ENGLISH,
				"Unable to retrieve Limited Ad Tracking Status:\n%1s",
				error.getMessage()
			);
			Log.w(_LOG_TAG, message);
		}

		return adTrackingLimited;
    }

	public static String getAdvertisingId()
	{
		String id = "";
		try
		{
			// Any failure, including no Play services, leaves the empty string as the result.
			id = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity).getId();
		}
		catch (Exception error)
		{
			String message = String.format(Locale.ENGLISH,
				"Unable to retrieve Advertising ID:\n%1s",
				error.getMessage()
			);
			Log.w(_LOG_TAG, message);
		}
		return id;
	}

	public static String getAndroidId()
	{
		String id = "";

		try
		{
			id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception error)
		{
			String message = String.format(Locale.ENGLISH,
				"Unable to retrieve Android ID:\n%1s",
				error.getMessage()
			);
			Log.w(_LOG_TAG, message);
		}

		return id;
	}

	/**
	 * Reads every entry of "<dataDir>/shared_prefs" in the order list() gives, one string per
	 * file, so index i matches fileNames[i]. Any exception discards everything read so far and
	 * returns an empty array; for example, a subdirectory entry fails to open as a file stream, so
	 * no partial result is returned.
	 */
	public static String[] getAllSharedPreferencesContents()
	{
		String[] sharedPreferencesContents = new String[0];

		try
		{
			Context currentContext = UnityPlayer.currentActivity;
			String preferencesDirName = "shared_prefs";

			File sharedPreferencesDirectory = new File(currentContext.getApplicationInfo().dataDir, preferencesDirName);
			// A missing directory gives the same empty array as a failure.
			if (!sharedPreferencesDirectory.exists() || !sharedPreferencesDirectory.isDirectory()) {
				return sharedPreferencesContents;
			}
			String[] fileNames = sharedPreferencesDirectory.list();

			sharedPreferencesContents = new String[fileNames.length];

			int filesReadIndex = 0;
			for (String fileName : fileNames) {
				File file = new File(sharedPreferencesDirectory.getAbsolutePath(), fileName);
				FileInputStream fileStream = new FileInputStream(file);
				sharedPreferencesContents[filesReadIndex] = streamToString(fileStream);
				fileStream.close();
				filesReadIndex++;
			}
		}
		catch (Exception sharedPreferencesRetrievalException)
		{
			Log.e(_LOG_TAG, "Failed to retrieve raw data from SharedPreferences files due to exception.");
			Log.e(_LOG_TAG, sharedPreferencesRetrievalException.getMessage());
			sharedPreferencesContents = new String[0];
		}

		return sharedPreferencesContents;
	}

	/**
	 * Reads lines with the platform default charset and joins them with '\n'. "\r\n" endings
	 * therefore become "\n", and a final newline is added even when the file has none; for
	 * example, "a\r\nb" becomes "a\nb\n". Closing the reader also closes the wrapped stream.
	 */
	private static String streamToString(InputStream inputStream) throws Exception
	{
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();

		String inputString;
		while((inputString = streamReader.readLine()) != null)
		{
			stringBuilder.append(inputString).append('\n');
		}
		streamReader.close();
		return stringBuilder.toString();
	}

	
    /**
     * A no-argument hook that the dialog methods call from their click listeners, which run on the
     * UI thread.
     */
    public static interface CallbackInterface
    {
    	void Callback();
    }
}
