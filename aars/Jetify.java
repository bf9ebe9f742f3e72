/*
 * Converts one archive with Jetifier's default config: the input path comes from the first
 * argument and the rewritten output goes to the second.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

/** Rewrites a support-library AAR (args[0]) into an AndroidX one (args[1]). */
public class Jetify {
    /**
     * Fewer than two arguments throw when args is indexed.
     */
    public static void main(String[] args) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null)
                .transform(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false);
    }
}
