package dg.widgets.beautifulclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The app does its work on threads of its own that report through the main looper: runs the
 * looper until the condition holds, for ten seconds at most, and tells whether it does.
 */
final class Wait {
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
