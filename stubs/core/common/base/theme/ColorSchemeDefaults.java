// A replacement for the terminal library, which is not available; written from its callers.
package core.common.base.theme;

/** The colour scheme a terminal takes when none is set. */
public final class ColorSchemeDefaults {

    private ColorSchemeDefaults() {
    }

    public static String getDefaultName() {
        return "Material Dark";
    }
}
