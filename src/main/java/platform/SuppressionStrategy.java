/*
 * Attaches one throwable to another as suppressed, finding Throwable.addSuppressed by reflection
 * on every call, so it still runs where that method is absent and then does nothing.
 * createComponent hands every caller the same DefaultComponent.
 */
package platform;

import base.Component;
import impl.DefaultComponent;

import java.lang.reflect.Method;

/**
 * The strategy for runtimes below API 19, where Throwable may lack addSuppressed.
 */
public class SuppressionStrategy {
    private static final Component sharedComponent = new DefaultComponent();

    /**
     * Attaches the exception to the cause where the runtime's Throwable offers addSuppressed, and
     * does nothing where it does not.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        Method method;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        try {
            // Failures raised by addSuppressed itself, such as a null exception or one equal to
            // cause, arrive wrapped in InvocationTargetException and are swallowed by the catch
            // below.
            method.invoke(cause, exception);
        } catch (ReflectiveOperationException e) {
            // The runtime refused it; the exception stays unattached.
        }
    }

    /**
     * Returns one shared instance on every call.
     */
    public Component createComponent() {
        return sharedComponent;
    }
}
