/*
 * Checks two helpers. ComponentFactory must hand out a distinct DefaultComponent on each call.
 * SuppressionHelper.addSuppressed must attach an exception to its cause, but throw
 * NullPointerException naming whichever argument is null and attach nothing.
 */
package factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import base.Component;
import compat.SuppressionHelper;
import impl.DefaultComponent;

import org.junit.Test;

public class ComponentFactoryTest {
	@Test
	public void createComponentGivesANewDefaultComponentOnEveryCall() {
		ComponentFactory factory = new ComponentFactory();
		Component first = factory.createComponent();
		assertTrue(first instanceof DefaultComponent);
		// assertNotSame requires a fresh object on each call, so a factory that returns one shared
		// instance fails here.
		assertNotSame(first, factory.createComponent());
	}

	@Test
	public void addSuppressedAttachesTheExceptionAndRefusesANullByName() {
		SuppressionHelper helper = new SuppressionHelper();
		Exception cause = new Exception("cause");
		Exception exception = new Exception("exception");
		helper.addSuppressed(cause, exception);
		assertArrayEquals(new Throwable[]{exception}, cause.getSuppressed());

		try {
			helper.addSuppressed(cause, null);
			fail();
		} catch (NullPointerException e) {
			assertTrue(e.getMessage().contains("exception"));
		}
		try {
			helper.addSuppressed(null, exception);
			fail();
		} catch (NullPointerException e) {
			assertTrue(e.getMessage().contains("cause"));
		}
		// Both refused calls must leave the cause untouched, so only the exception from the first
		// call is still attached.
		assertEquals(1, cause.getSuppressed().length);
	}
}
