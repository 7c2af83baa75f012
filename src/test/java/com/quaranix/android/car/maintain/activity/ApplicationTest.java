/*
 * Checks under Robolectric that the manifest makes the application object a MyApplication, and
 * that the static MyApplication.context field is set once the application has been created.
 */
package com.quaranix.android.car.maintain.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void manifestCreatesMyApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertTrue(MyApplication.context != null);
	}
}
