// Stand-in for the Pushe push-notification library (not served by any registry): the app runs without a push service.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
