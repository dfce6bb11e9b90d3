// A replacement for the terminal library, which is not available; written from its callers.
package core.terminal.engine.colors;

/** A named pair of terminal colours (ARGB). */
public class ColorScheme {

    private final String name;
    private final int foreground;
    private final int background;

    public ColorScheme(String name, int foreground, int background) {
        this.name = name;
        this.foreground = foreground;
        this.background = background;
    }

    public String getName() {
        return name;
    }

    public int getForeground() {
        return foreground;
    }

    public int getBackground() {
        return background;
    }
}
