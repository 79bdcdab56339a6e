// Stand-in for the ad and consent service that the launch screens were built on (not served here): no ad
// is ever shown, and every request ends at once in the path that lets the caller move on.
package consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentUtils {
    public static class LaunchState {
        /** True until the first launch has been recorded, which this call does. */
        public static boolean isFirstLaunch(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("launch_state", Context.MODE_PRIVATE);
            boolean first = !prefs.getBoolean("launched", false);
            prefs.edit().putBoolean("launched", true).apply();
            return first;
        }
    }
}
