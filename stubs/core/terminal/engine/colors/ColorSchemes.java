// A replacement for the terminal library, which is not available; written from its callers.
package core.terminal.engine.colors;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The named colour schemes, in the order the pickers list them. */
public final class ColorSchemes {

    private static final ColorScheme[] SCHEMES = {
            new ColorScheme("Material Dark", 0xFFECEFF1, 0xFF263238),
            new ColorScheme("Material Light", 0xFF263238, 0xFFFAFAFA),
            new ColorScheme("Solarized Dark", 0xFF839496, 0xFF002B36),
            new ColorScheme("Solarized Light", 0xFF657B83, 0xFFFDF6E3),
            new ColorScheme("Monokai", 0xFFF8F8F2, 0xFF272822),
            new ColorScheme("Green on Black", 0xFF00FF00, 0xFF000000),
            new ColorScheme("White on Black", 0xFFFFFFFF, 0xFF000000),
            new ColorScheme("Black on White", 0xFF000000, 0xFFFFFFFF),
    };

    public static final List<String> NAMES;

    static {
        String[] names = new String[SCHEMES.length];
        for (int i = 0; i < SCHEMES.length; i++) {
            names[i] = SCHEMES[i].getName();
        }
        NAMES = Collections.unmodifiableList(Arrays.asList(names));
    }

    private ColorSchemes() {
    }

    /** The scheme of that name, or the first one for an unknown or null name. */
    public static ColorScheme findByName(String name) {
        for (ColorScheme scheme : SCHEMES) {
            if (scheme.getName().equals(name)) {
                return scheme;
            }
        }
        return SCHEMES[0];
    }
}
