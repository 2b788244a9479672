package com.brarilin.letsbehonest;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries 15 old org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpConnectionParams, ...)
 * and the Robolectric sandbox prefers them over httpclient 4.5.14's. Loading org.apache.http.* outside the sandbox
 * makes every class come from httpclient/httpcore (which must precede android-all on the class path).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError { super(testClass); }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .build();
    }
}
