package host;

import com.mimevia.junkjack.JunkJack;
import com.mimevia.lib.Renderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The run: starts JunkJack under Robolectric with the stand-ins, plays the GL thread's first
 * frames, loads two products, and prints what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        Store store = new Store();
        store.catalogue.put("coins", new String[] {"Coins", "$0.99"});
        store.catalogue.put("gems", new String[] {"Gems", "$1.99"});
        Host.install(Store.ACTION, store);
        Host.install(LicensingServer.ACTION, new LicensingServer());
        JunkJack activity = Host.start().get();
        Renderer renderer = Host.renderer(activity);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        activity.shop().loadProducts(Arrays.asList("coins", "gems"));
        Host.await(() -> Engine.log.contains("lrr " + LicensingServer.NOT_LICENSED + " null null") && Engine.log.contains("sl [coins, gems] [Coins, Gems] [$0.99, $1.99]"));
        renderer.onDrawFrame(null);
        for (String entry : Engine.log) {
            System.out.println("engine: " + entry);
        }
    }
}
