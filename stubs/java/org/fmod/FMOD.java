package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD audio engine's Java side, which is not served. It keeps whether it is open.
 */
public class FMOD {
    public static boolean open;

    public static void init(Context context) {
        open = true;
    }

    public static void close() {
        open = false;
    }
}
