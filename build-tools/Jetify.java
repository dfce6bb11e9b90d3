import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Build step: rewrites a pre-AndroidX library (AAR or jar) to AndroidX with the served
 * jetifier-processor and its default mapping. Usage: Jetify <input> <output>
 */
public class Jetify {
    public static void main(String[] args) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
        // allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor processor = Processor.Companion.createProcessor3(
                config, false, false, true, false, true, null);
        processor.transform2(
                Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))),
                true, false);
    }
}
