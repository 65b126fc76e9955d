/*
 * Each shadow replaces a native method of com.mimevia.lib and appends one text entry to the shared
 * synchronized log, so calls from any thread land there in call order. render() polls Controls
 * first, so anything that polling triggers is logged before "render". cl() logs nothing itself: it
 * only forwards a check to the licensing service, whose answer reaches the log through lrr().
 */
package host;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.mimevia.lib.Achievements;
import com.mimevia.lib.Audio;
import com.mimevia.lib.Controls;
import com.mimevia.lib.Defaults;
import com.mimevia.lib.Multiplayer;
import com.mimevia.lib.PixActivity;
import com.mimevia.lib.Renderer;
import com.mimevia.lib.Shop;
import com.mimevia.lib.TextField;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game engine under Robolectric: shadows of the native methods of
 * com.mimevia.lib (registered in robolectric.properties) that keep, in order, what the Java side
 * hands them, for a run to read. Like an engine's frame, render() first polls the controls. It
 * renders nothing and decides nothing.
 */
public class Engine {
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** What setEnvironment was last handed, in its order. */
    public static Object[] environment;

    @Implements(Renderer.class)
    public static class OfRenderer {
        @Implementation
        protected void setEnvironment(PixActivity activity, ContextWrapper context, AssetManager assets, Defaults defaults, TextField textField, Shop shop, Achievements achievements, Multiplayer multiplayer) {
            environment = new Object[] {activity, context, assets, defaults, textField, shop, achievements, multiplayer};
            log.add("setEnvironment");
        }

        @Implementation
        protected void init() {
            log.add("init");
        }

        @Implementation
        protected void render() {
            Controls.pollEvents();
            log.add("render");
        }

        @Implementation
        protected void resize(int width, int height) {
            log.add("resize " + width + " " + height);
        }
    }

    @Implements(Controls.class)
    public static class OfControls {
        @Implementation
        protected static void onTap(int x, int y) {
            log.add("onTap " + x + " " + y);
        }

        @Implementation
        protected static void onLongPress(int x, int y, int status) {
            log.add("onLongPress " + x + " " + y + " " + status);
        }

        @Implementation
        protected static void onScroll(int x, int y, int status) {
            log.add("onScroll " + x + " " + y + " " + status);
        }
    }

    @Implements(Shop.class)
    public static class OfShop {
        @Implementation
        protected static void ce() {
            log.add("ce");
        }

        /** Asks the licensing service to check this app's licence; with no service there is no one to ask. */
        @Implementation
        protected static void cl(ILicensingService service, ILicenseResultListener.Stub listener) throws android.os.RemoteException {
            if (service != null) {
                service.checkLicense(new SecureRandom().nextLong(), RuntimeEnvironment.getApplication().getPackageName(), listener);
            }
        }

        @Implementation
        protected static void lrr(int response, String signedData, String signature) {
            log.add("lrr " + response + " " + signedData + " " + signature);
        }

        @Implementation
        protected void f(boolean success, String json, String signature) {
            log.add("f " + success + " " + json + " " + signature);
        }

        @Implementation
        protected void sl(List<String> skus, List<String> titles, List<String> prices) {
            log.add("sl " + skus + " " + titles + " " + prices);
        }
    }

    @Implements(Achievements.class)
    public static class OfAchievements {
        @Implementation
        protected void signinResult(boolean complete) {
            log.add("signinResult " + complete);
        }
    }

    @Implements(Multiplayer.class)
    public static class OfMultiplayer {
        @Implementation
        protected void destroyNet() {
            log.add("destroyNet");
        }

        @Implementation
        protected void packetReceived(int ident, byte[] packet) {
            log.add("packetReceived " + ident + " " + Arrays.toString(packet));
        }
    }

    @Implements(Audio.class)
    public static class OfAudio {
        @Implementation
        protected void pauseMixer() {
            log.add("pauseMixer");
        }

        @Implementation
        protected void resumeMixer() {
            log.add("resumeMixer");
        }
    }
}
