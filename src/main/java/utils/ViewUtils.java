/*
 * Static view helpers for dp conversion, the device's ANDROID_ID, tinting menu icons and detecting
 * right-to-left layouts.
 */
package utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

public class ViewUtils {
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; for example, 8 dp at density 2.625 is 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Gives every icon of the menu the colour. */
    public static void tintMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the same icon resource.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /** The mirrored icons point the right way in a right-to-left layout. */
    public static boolean useAlternateIcon(Context context) {
        // True only when the current configuration lays views out right to left.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
