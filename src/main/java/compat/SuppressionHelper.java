/*
 * Adds one exception to another's suppressed list. When the Android SDK level is 19 or higher, or
 * cannot be read, it calls Throwable.addSuppressed directly; otherwise it falls back to the
 * inherited SuppressionStrategy behavior. The SDK level is read once, by reflection, in a nested
 * holder class.
 */
package compat;

import platform.SuppressionStrategy;
import runtime.Intrinsics;

public class SuppressionHelper extends SuppressionStrategy {
    private final boolean isSdkAtLeast(int i) {
        Integer num = SdkVersion.sdkInt;
        // A null level (not on Android, or unreadable) counts as new enough, so a plain JVM always
        // takes the direct Throwable.addSuppressed path.
        return num == null || num.intValue() >= i;
    }

    /**
     * The holder's static initializer runs on first access to sdkInt, so the reflection cost is
     * paid once, at the first isSdkAtLeast call.
     */
    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();
        public static final Integer sdkInt;

        // Reads Build.VERSION.SDK_INT by reflection; stays null off Android or when not positive
        static {
            Integer version;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                } else {
                    version = null;
                }
            } catch (Throwable e) {
                version = null;
            }
            sdkInt = version != null && version.intValue() > 0 ? version : null;
        }
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Level 19 is the cut-off for calling the platform method; below it, the superclass
        // strategy handles the pair.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
