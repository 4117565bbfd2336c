/*
 * Runs each test the way RobolectricTestRunner does, but tells the class loader config not to take
 * over the org.apache.http packages. The test class path's copies then load instead of
 * android-all's.
 */
package com.valmero.iofdelivery;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the whole Apache HTTP client from the class path. android-all holds Android's
 * own copies of a few org.apache.http classes (SSLSocketFactory among them), which don't fit
 * httpclient 4.5's and can't open its https connections.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot limits the exclusion to packages under org.apache.http.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
