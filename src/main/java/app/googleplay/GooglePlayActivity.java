/*
 * Play-store variant of the app activity that gates startup on read-storage permission, on the
 * presence of the main expansion file (downloaded through the downloader service when missing) and
 * on the license result, and forwards activity results to the social and invite APIs. Startup
 * flows from onCheckingAppPermissions, or from a granted permission request, into
 * onBeforeAppStarted, which runs once and calls checkLicense and expansionFilesReady. Download
 * status changes land in licenseState, and onResume rechecks when that status is 5, then either
 * starts the app or shows a dialog that sends the user to the store. The snackbar field holds the
 * current permission prompt so gamepad keys can answer it. onCreate must run before onStart,
 * because it creates the download callback that onStart registers.
 */
package app.googleplay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderProxy;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.InviteAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SocialAPI;

import com.app.resources.IdResources;
import app.resources.StringResources;

import java.io.File;

/**
 * Requires API level 14 or higher, the same level that decides the dialog theme in
 * showPiracyDialog.
 */
@TargetApi(14)
public abstract class GooglePlayActivity extends AppActivity
{
    // Salt handed to the downloader service for its license check.
    public static final byte[] obfuscationKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public DownloaderProxy  downloadClient;
    /**
     * Last status reported by the downloader; onResume acts on 5 and resets the field to 0 after a
     * successful recheck.
     */
    public int              licenseState    = 0;
    public SocialAPI        socialApi;
    public InviteAPI        inviteApi;
    public Snackbar         snackbar;
    public DownloadCallback downloadCallback;
    /**
     * Set once by onBeforeAppStarted so later calls return at once.
     */
    public boolean          started;

    public class DownloadCallback extends BroadcastDownloaderClient
    {
        @Override
        public void onDownloadStateChanged(int status)
        {
            // Stored before any toast so onResume can see the newest status even when no message
            // is shown.
            licenseState = status;

            if (status != 5)
            {
                // Statuses of 15 and above get a toast whose text Helpers looks up from the
                // status, e.g. 16 shows its message; 5 and lower values are silent.
                if (status >= 15)
                {
                    final int msg = Helpers.getDownloaderStringResourceIDFromState(status);
                    Toast.makeText(AppActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onDownloadProgress(DownloadProgressInfo progress)
        {
            long overallProgress = progress.mOverallProgress;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each API gets every result, before super, and must ignore request codes that aren't its
        // own.
        if (socialApi != null)
        {
            socialApi.onActivityResult(requestCode, resultCode, data);
        }

        if (inviteApi != null)
        {
            inviteApi.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.v("AppActivityGooglePlay", "onCreate");

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate; getDownloadClient then creates the callback that onStart
        // registers.
        native_onInitOS("GOOGLEPLAY", Build.VERSION.SDK_INT);
        getDownloadClient();
    }

    public final DownloaderProxy getDownloadClient()
    {
        // Built lazily once; the callback and the proxy are created together, so once the proxy
        // exists the callback does too.
        if (downloadClient != null)
        {
            return downloadClient;
        }

        downloadCallback = new DownloadCallback();
        downloadClient = new DownloaderProxy(this);

        return downloadClient;
    }

    public final void handleIntentData(Intent intent)
    {
        if (intent.getData() != null)
        {
            // Runs only when the intent carries a data URI; the "GCM" extra may be absent and is
            // then passed as null.
            native_applicationDidFinishLaunching(intent.getData().toString(), intent.getStringExtra("GCM"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While a permission prompt is shown, gamepad A acts like its Allow action and Back just
        // closes it; other keys, or no prompt, go to the default handling.
        if (snackbar != null)
        {
            // Read storage permission - Ok
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A)
            {
                dismissSnackbar();
                // Code 9007 routes the answer to the matching case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(AppActivity.instance, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 9007);
                return true;
            }
            // Read storage permission - Ko
            else if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                dismissSnackbar();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntentData(intent);
    }

    @Override
    public void onResume()
    {
        Logger.v("AppActivityGooglePlay", "onResume");

        // Covers a permission granted outside the app, for example in system settings, while the
        // activity was in the background.
        if (permissionPending && ContextCompat.checkSelfPermission(AppActivity.instance, pendingPermission) == PackageManager.PERMISSION_GRANTED)
        {
            onPermissionGranted(pendingPermission);
        }

        // Download completed: check again
        if (licenseState == 5)
        {
            // A second check after the download; if the file is still missing, checkLicense can
            // start another download or show the dialog.
            setLicensed(checkLicense());
            
            if (isLicensed())
            {
                // Reset so later resumes don't run this check again.
                licenseState = 0;
                startApp();
            }
            else
            {
                showPiracyDialog(StringResources.text_piracy, StringResources.text_quit);
            }
        }

        super.onResume();
    }

    @Override
    public void onStart()
    {
        Logger.v("AppActivityGooglePlay", "onStart");

        // The receiver is registered before the service connection is made; onStop undoes both in
        // the same order.
        downloadCallback.register(this);
        getDownloadClient().connect();

        super.onStart();
    }

    @Override
    public void onStop()
    {
        Logger.v("AppActivityGooglePlay", "onStop");

        downloadCallback.unregister(this);
        getDownloadClient().disconnect();

        super.onStop();
    }

    /**
     * Returns true when the expansion file is ready, and also when any Throwable escapes the
     * check; false means a download was started or the store dialog is showing.
     */
    public boolean checkLicense()
    {
        try
        {
            // Check if expansion files are available
            if (!expansionFilesReady())
            {
                Logger.v("AppActivityGooglePlay", "<APKx> Starting download.");

                // NEW_TASK with CLEAR_TOP relaunches this same activity class; the pending intent
                // is handed to the download service.
                Intent launchIntent = new Intent(this, getClass());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                int status = DownloaderService.startDownloadServiceIfRequired(this, "downloader-channel", pendingIntent, obfuscationKey, this.getString(StringResources.gp_key));
                Logger.v("AppActivityGooglePlay", "<APKx> startResult " + status);

                // Trace: a nonzero status with Wi-Fi connected starts the download and returns
                // false; status 0, or no Wi-Fi or mobile connection, shows the dialog instead.
                if (status != 0 && isNetworkAvailable())
                {
                    startDownload();
                    return false;
                }

                showPiracyDialog(StringResources.text_piracy, StringResources.text_quit);
                return false;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return true;
    }

    public boolean isNetworkAvailable()
    {
        try
        {
            // Only Wi-Fi and mobile networks are checked; any other connection type, or an
            // exception, counts as no network.
            final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo1 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (networkInfo1 != null && networkInfo1.isConnected())
            {
                return true;
            }
            else if (networkInfo2 != null && networkInfo2.isConnected())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Throwable e)
        {
        }

        return false;
    }

    public final void showReadStorageRationale(final String permission)
    {
        // Shown after a denial; it stays up until dismissed, and its Retry action asks again with
        // the same request code 9007.
        Snackbar snackbar = Snackbar.make(AppActivity.instance.getWindow().getDecorView().getRootView(), this.getString(StringResources.text_permission_insist_read_storage), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(StringResources.text_retry), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissSnackbar();
                ActivityCompat.requestPermissions(AppActivity.instance, new String[] { permission }, 9007);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        showSnackbar(snackbar);
    }

    public final boolean requestReadStoragePermission(final String permission)
    {
        // Returns true at once when already granted; otherwise it returns false and startup
        // resumes later from onRequestPermissionsResult or onResume.
        if (ContextCompat.checkSelfPermission(AppActivity.instance, permission) != PackageManager.PERMISSION_GRANTED)
        {
            // Only one prompt at a time: while a request is pending no second snackbar is shown.
            if (permissionPending)
            {
                return false;
            }

            setPermissionStatus(0);
            // Recorded so onResume can notice a grant made outside the request dialog.
            setPendingPermission(permission);

            Snackbar snackbar = Snackbar.make(AppActivity.instance.getWindow().getDecorView().getRootView(), this.getString(StringResources.text_permission_ask_read_storage), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(StringResources.text_allow), new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dismissSnackbar();
                    ActivityCompat.requestPermissions(AppActivity.instance, new String[] { permission }, 9007);
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            showSnackbar(snackbar);
        }
        else
        {
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
        case 9007:
        {
            // If request is cancelled, the result arrays are empty.
            Logger.v("AppActivityGooglePlay", "RC_PERMISSION_REQUEST");

            // A cancelled request arrives with empty arrays and is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // The permission is granted, so startup continues; the started flag keeps a repeat
                // grant from running it twice.
                onBeforeAppStarted();
                dismissSnackbar();
            }
            else
            {
                Logger.v("AppActivityGooglePlay", "askAgainForDangerousPermission");
                // Already asked and denied: explain to the user why the app needs this permission
                showReadStorageRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            break;
        }
        case 9008:
        {
            // Request code 9008 is only logged; nothing else depends on it.
            Logger.v("AppActivityGooglePlay", "RC_PERMISSION_OTHER");
            break;
        }
        }
    }

    public final void showSnackbar(Snackbar snackbar)
    {
        // Kept in the field so onKeyDown and dismissSnackbar can reach the prompt that is showing.
        this.snackbar = snackbar;
        if (this.snackbar != null)
        {
            TextView tv = this.snackbar.getView().findViewById(IdResources.snackbar_text);
            // Lets long permission texts wrap to up to 5 lines instead of being cut short.
            tv.setMaxLines(5);

            this.snackbar.show();
        }
    }

    public final void dismissSnackbar()
    {
        if (snackbar != null)
        {
            snackbar.dismiss();
            // Clearing the field makes onKeyDown stop intercepting A and Back.
            snackbar = null;
        }
    }

    public void openMarketPage()
    {
        final String appPackageName = getPackageName();

        try
        {
            // Open the app page in Google Play app
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException anfe)
        {
            // Play app is not installed
            // Open Google Play app page in browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void showPiracyDialog(int messageRes, int buttonRes)
    {
        // Resets the permission status before the blocking dialog is shown.
        setPermissionStatus(0);

        AlertDialog.Builder builder;

        // Theme by SDK level: below 11 the default theme, 11 to 13 holo dark, 14 and up device
        // default dark.
        if (Build.VERSION.SDK_INT < 11)
        {
            builder = new AlertDialog.Builder(this);
        }
        else
        {
            builder = new AlertDialog.Builder(this, Build.VERSION.SDK_INT < 14 ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }

        // Not cancelable, so the only way out is the button, which opens the store page and then
        // finishes the activity.
        builder.setMessage(this.getString(messageRes)).setCancelable(false).setPositiveButton(this.getString(buttonRes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int id)
            {
                ((GooglePlayActivity) AppActivity.instance).openMarketPage();
                AppActivity.instance.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public final void startDownload()
    {
        // Creates and connects the client if none exists yet, so requestContinueDownload always
        // has a proxy to call.
        if (downloadClient == null)
        {
            getDownloadClient().connect();
        }

        getDownloadClient().requestContinueDownload();

        Toast.makeText(AppActivity.getContext(), this.getText(StringResources.text_download_title), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBeforeAppStarted()
    {
        Logger.v("AppActivityGooglePlay", "onBeforeAppStarted");

        if (started)
        {
            return;
        }
        
        started = true;
        setPermissionStatus(1);
        // May store false while a download runs; onResume runs the check again once the status
        // reaches 5.
        setLicensed(checkLicense());
        super.onBeforeAppStarted();

        // gameServices is inherited; the game API is set up only when it exists.
        if (gameServices != null)
        {
            native_onInitGameAPI(2);
        }

        // The app is started here only if a start was already requested; otherwise startApp runs
        // later.
        if (appStartRequested)
        {
            startApp();
        }
    }

    @Override
    public void onCheckingAppPermissions()
    {
        Logger.v("AppActivityGooglePlay", "onCheckingAppPermissions");

        // Since Android 6.0 the app checks if it is granted dangerous permissions before it is configured
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Logger.v("AppActivityGooglePlay", "askForDangerousPermission");

            // Check if this app has been granted the required permission
            if (requestReadStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                onBeforeAppStarted();
            }
        }
        else
        {
            onBeforeAppStarted();
        }
    }

    @Override
    public int getStoragePermission()
    {
        return 1;
    }

    public boolean expansionFilesReady()
    {
        // Build the full path to the app's main expansion file
        String destPath = Helpers.getExpansionAPKFileName(AppActivity.getContext(), true, getVersionCode());
        expansionFilePath = Helpers.generateSaveFileName(AppActivity.getContext(), destPath);
        Logger.v("AppActivityGooglePlay", "<APKx> Checking for " + expansionFilePath + " ...");

        // Get rid of old files (with older version)
        try
        {
            // Removes main files of older versions, e.g. version code 4 removes any left for 1, 2
            // and 3; an error here is logged and does not stop the check below.
            for (int i = 1; i < getVersionCode(); i++)
            {
                String path = Helpers.generateSaveFileName(AppActivity.getContext(), Helpers.getExpansionAPKFileName(AppActivity.getContext(), true, i));
                File f = new File(path);

                if (f.exists())
                {
                    Logger.v("AppActivityGooglePlay", "<APKx> Delete " + path);
                    f.delete();
                }
            }
        }
        catch (Throwable e)
        {
            Logger.e("AppActivityGooglePlay", "<APKx> Error scan file " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        try
        {
            // Check the main file
            File checkFile = new File(expansionFilePath);

            if (checkFile.exists())
            {
                // An empty file is deleted
                long fileSize = checkFile.length();
                Logger.v("AppActivityGooglePlay", "<APKx> file length is " + fileSize);

                // Only a non-empty file counts as ready; a zero-length one is deleted so the next
                // check asks for a new download.
                if (fileSize > 0)
                {
                    return true;
                }
                else
                {
                    checkFile.delete();
                }
            }
            else
            {
                Logger.e("AppActivityGooglePlay", "<APKx> Error expansion files is not ready");
            }
        }
        catch (Throwable e)
        {
            Logger.e("AppActivityGooglePlay", "<APKx> Error scan file " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public SocialAPI getSocialAPI(int socialId)
    {
        // 1 gives the inherited gameServices, 2 gives socialApi, and any other id gives null.
        if (socialId == 1)
        {
            return gameServices;
        }
        else if (socialId == 2)
        {
            return socialApi;
        }

        return null;
    }
}
