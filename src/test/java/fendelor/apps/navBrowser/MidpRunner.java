package fendelor.apps.navBrowser;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never takes javax.* classes into its sandbox, but the program's own MIDP layer lives in
 * javax.microedition and javax.wireless: this runner takes those packages in like the rest of the app.
 */
public class MidpRunner extends RobolectricTestRunner {
    public MidpRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric's default configuration is copied, so only shouldAcquire differs.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // javax.microedition.khronos stays outside the sandbox, and every name not matched
                // here is left to Robolectric's own rule.
                return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                        || name.startsWith("javax.wireless.") || super.shouldAcquire(name);
            }
        };
    }
}
