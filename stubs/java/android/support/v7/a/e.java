package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's activity, known here only by its obfuscated name, which no
 * served package holds. PixActivity uses only android.app.Activity's members.
 */
public class e extends Activity {
}
