/*
 * Offers one static guard that throws when an argument is null, with a message such as "Parameter
 * cause is null".
 */
package runtime;

public class Intrinsics {
    /**
     * Refuses a null argument with a NullPointerException that names the parameter.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter " + paramName + " is null");
        }
    }
}
