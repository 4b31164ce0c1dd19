package com.talrabex.android.input.simeji.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talrabex.android.input.simeji.theme.common.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import skinserver.SkinServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the app in tests: the stand-in skin server, and the keyboard and theme apps in
 * Robolectric's package manager and settings.
 */
public class TestHost {

    private static File sDataFile;

    /**
     * Starts the skin server once, points the app at it and gives it the sample skins.
     */
    public static synchronized void startSkinServer() throws Exception {
        if (sDataFile == null) {
            sDataFile = File.createTempFile("skins", ".json");
            sDataFile.deleteOnExit();
            System.setProperty("skin.server", new SkinServer(sDataFile).getBaseUrl());
        }
        setSkins(new String(Files.readAllBytes(Paths.get("stubs/skins.json")), StandardCharsets.UTF_8));
    }

    public static void setSkins(String json) throws Exception {
        Files.write(sDataFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper, its clock included, until the condition holds; 10 s at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Installs an app with a launcher activity.
     */
    public static void installApp(String packageName, int versionCode) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Makes the keyboard the current input method, enabled in the settings or not.
     */
    public static void setKeyboardCurrent(boolean enabled) {
        Context context = RuntimeEnvironment.getApplication();
        String ime = Constants.SIMEJI_PACKAGE_NAME + "/.Ime";
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(enabled
                ? Collections.singletonList(new InputMethodInfo(Constants.SIMEJI_PACKAGE_NAME, ".Ime", "Keyboard", null))
                : Collections.<InputMethodInfo>emptyList());
    }
}
