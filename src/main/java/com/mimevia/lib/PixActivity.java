/*
 * Base activity that owns the library's helpers and gives native-facing code small platform
 * queries such as storage path, Android ID, local IP, GLES support and emulator detection.
 * onCreate builds the API client, achievements and both multiplayer handlers in dependency order;
 * shop, text field and defaults are not created here. onActivityResult offers each result to the
 * helpers in turn, and onDestroy releases the license checker if one was started.
 */
package com.mimevia.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.WindowManager;

public abstract class PixActivity extends AppCompatActivity
{
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    protected LicenseChecker checker;
    protected Shop shop;
    protected MultiplayerOriginal omultiplayer;
    protected Multiplayer multiplayer;
    protected Achievements achievements;
    protected ApiClient apiClient;
    protected TextField textField;
    protected Defaults defaults;

    public Achievements achievements() { return achievements; }
    public ApiClient apiClient() { return apiClient; }
    public Defaults defaults() { return defaults; }
    public Multiplayer multiplayer() { return multiplayer; }
    public Shop shop() { return shop; }
    public TextField textField() { return textField; }

    public AssetManager assets()
    {
        return getAssets();
    }

    public void checkLicense()
    {
        checker = new LicenseChecker(this);
        checker.checkAccess();
    }

    /**
     * Builds a new wrapper around the base context on every call.
     */
    public ContextWrapper context()
    {
        return new ContextWrapper(getBaseContext());
    }

    /**
     * Keeps the screen on while this window is visible; enableStandby removes the flag.
     */
    public void disableStandby()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void enableStandby()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns null when external storage is not mounted, so callers must check before building
     * paths.
     */
    public String externalStorageDirectory()
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return Environment.getExternalStorageDirectory().toString();
        else
            return null;
    }

    public String getAndroidID()
    {
        return Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * WifiInfo gives the address as an int, which Formatter turns into dotted IPv4 text.
     */
    public String getLocalIP()
    {
        WifiManager wifimanager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifimanager.getConnectionInfo().getIpAddress());
    }

    public int getVersionCode()
    {
        return 10040;
    }

    public String getVersionName()
    {
        return "3.1.6";
    }

    /**
     * reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower 16,
     * so 0x20000 is ES 2.0, and 0x30000 passes too.
     */
    protected boolean hasGLES20()
    {
        ActivityManager activitymanager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationinfo = activitymanager.getDeviceConfigurationInfo();
        return configurationinfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * A build fingerprint containing "generic" counts as an emulator; Shop skips billing setup on
     * such devices.
     */
    public boolean isEmulator()
    {
        return Build.FINGERPRINT.contains("generic");
    }

    /**
     * Returns false without starting anything when no installed app can view the URI.
     */
    public boolean openURL(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(intent);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Subclasses queue the runnable for their GL thread; Shop uses this to deliver purchase
     * results there.
     */
    public abstract void runOnGLThread(Runnable runnable);

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // Shop, then multiplayer, then omultiplayer, then the API client are offered the result in
        // turn. The superclass gets it only if none of them claims it.
        if((shop == null || !shop.onActivityResult(requestCode, responseCode, intent)) && !multiplayer.onActivityResult(requestCode, responseCode, intent) && !omultiplayer.onActivityResult(requestCode, responseCode, intent) && (achievements == null || !apiClient.onActivityResult(requestCode, responseCode, intent)))
            super.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * apiClient must exist before MultiplayerOriginal is built, because its constructor reads it
     * and registers a sign-in callback on it.
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        apiClient = new ApiClient(this);
        achievements = new Achievements(this);
        omultiplayer = new MultiplayerOriginal(this);
        multiplayer = new Multiplayer(this);
    }

    @Override
    protected void onDestroy()
    {
        if(checker != null)
            checker.onDestroy();
        super.onDestroy();
    }
}
