package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;

import com.mimevia.junkjack.JunkJack;
import com.mimevia.lib.MySurfaceView;
import com.mimevia.lib.Renderer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the Play Store's services installed, Android starting
 * JunkJack, and the GL thread (a run calls the renderer that the surface view was given).
 */
public class Host {
    /** The Play Store is installed, and binding this action reaches that service. */
    public static void install(String action, IBinder service) {
        Intent intent = new Intent(action).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", action), service);
    }

    /** Starts JunkJack, with the engine stand-in's log emptied first. */
    public static ActivityController<JunkJack> start() {
        Engine.log.clear();
        ActivityController<JunkJack> controller = Robolectric.buildActivity(JunkJack.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The activity's surface view. */
    public static MySurfaceView view(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (MySurfaceView) content.getChildAt(0);
    }

    /** The renderer of the activity's surface view. */
    public static Renderer renderer(Activity activity) {
        return ReflectionHelpers.getField(view(activity), "renderer");
    }

    /** Waits, 5 s at most, for work on other threads to meet the condition; the main looper runs meanwhile. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
