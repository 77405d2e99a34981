/*
 * Passes the unread count on to ShortcutBadger so it appears on the launcher icon.
 */
package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {
    /** The unread count on the launcher icon, where the launcher supports it. */
    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
