/*
 * Creates and returns a new impl.DefaultComponent on each createComponent call, overriding the
 * SuppressionHelper method.
 */
package factory;

import base.Component;
import compat.SuppressionHelper;

public class ComponentFactory extends SuppressionHelper {

	@Override
	public Component createComponent() {
		return new impl.DefaultComponent();
	}

}
