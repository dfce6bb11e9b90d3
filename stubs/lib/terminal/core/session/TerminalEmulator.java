// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session;

import core.terminal.engine.colors.ColorScheme;
import core.terminal.engine.colors.ColorSchemes;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what a session printed as plain text lines: carriage return, line feed, backspace and tab
 * move the cursor, escape sequences (CSI, OSC and two-byte ones) are read and dropped. An OSC
 * "SEC;<code>" (a snippet run's exit code) is kept for getSnippetExitCode; bells (BEL) are counted.
 */
public class TerminalEmulator {

    private static final int MAX_LINES = 5000;
    private static final int TEXT = 0, ESC = 1, CSI = 2, OSC = 3, OSC_ESC = 4;

    private final CharsetDecoder decoder;
    private final List<StringBuilder> lines = new ArrayList<>();
    private final StringBuilder osc = new StringBuilder();
    private int column;
    private int state = TEXT;
    private ColorScheme colorScheme;
    private Integer snippetExitCode;
    private int bells;

    public TerminalEmulator(Charset charset, String colorSchemeName) {
        decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        colorScheme = ColorSchemes.findByName(colorSchemeName);
        lines.add(new StringBuilder());
    }

    public synchronized void append(byte[] bytes, int length) {
        ByteBuffer in = ByteBuffer.wrap(bytes, 0, length);
        CharBuffer out = CharBuffer.allocate(length + 1);
        decoder.decode(in, out, false);
        out.flip();
        while (out.hasRemaining()) {
            put(out.get());
        }
    }

    private void put(char c) {
        switch (state) {
            case ESC:
                state = c == '[' ? CSI : c == ']' ? OSC : TEXT;
                osc.setLength(0);
                return;
            case CSI:
                if (c >= 0x40 && c <= 0x7E) {
                    state = TEXT;
                }
                return;
            case OSC:
                if (c == 7) {
                    state = TEXT;
                    readOsc();
                } else if (c == 27) {
                    state = OSC_ESC;
                    readOsc();
                } else {
                    osc.append(c);
                }
                return;
            case OSC_ESC:
                state = TEXT;
                return;
            default:
                break;
        }
        StringBuilder line = lines.get(lines.size() - 1);
        switch (c) {
            case 27:
                state = ESC;
                break;
            case '\r':
                column = 0;
                break;
            case '\n':
                lines.add(new StringBuilder());
                column = 0;
                if (lines.size() > MAX_LINES) {
                    lines.remove(0);
                }
                break;
            case '\b':
                column = Math.max(0, column - 1);
                break;
            case 7:
                bells++;
                break;
            case '\t':
                do {
                    write(line, ' ');
                } while (column % 8 != 0);
                break;
            default:
                if (c >= ' ') {
                    write(line, c);
                }
        }
    }

    private void readOsc() {
        String text = osc.toString();
        if (text.startsWith("SEC;")) {
            try {
                snippetExitCode = Integer.parseInt(text.substring(4).trim());
            } catch (NumberFormatException ignored) {
                // not an exit code
            }
        }
    }

    /** The exit code a snippet run reported, or null while none was seen. */
    public synchronized Integer getSnippetExitCode() {
        return snippetExitCode;
    }

    /** The bells printed since the last call. */
    public synchronized int takeBells() {
        int count = bells;
        bells = 0;
        return count;
    }

    private void write(StringBuilder line, char c) {
        while (line.length() < column) {
            line.append(' ');
        }
        if (column < line.length()) {
            line.setCharAt(column, c);
        } else {
            line.append(c);
        }
        column++;
    }

    public synchronized List<String> getLines() {
        List<String> copy = new ArrayList<>(lines.size());
        for (StringBuilder line : lines) {
            copy.add(line.toString());
        }
        return copy;
    }

    public synchronized String getText() {
        return String.join("\n", getLines());
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }
}
