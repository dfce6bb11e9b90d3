package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import java.nio.charset.StandardCharsets;

/** The keys of the extra keys row and the bytes each sends. */
public final class KeyDefinitions {

    public static final String ESC = "ESC";
    public static final String CTRL = "CTRL";
    public static final String ALT = "ALT";
    public static final String TAB = "TAB";
    public static final String LEFT = "←";
    public static final String UP = "↑";
    public static final String DOWN = "↓";
    public static final String RIGHT = "→";
    public static final String HOME = "HOME";
    public static final String END = "END";
    public static final String PAGE_UP = "PGUP";
    public static final String PAGE_DOWN = "PGDN";

    public static final String[][] ROWS = {
            {ESC, CTRL, ALT, TAB},
            {LEFT, UP, DOWN, RIGHT},
            {HOME, END, PAGE_UP, PAGE_DOWN},
    };

    /** Keys that need pro mode; without it they are dimmed and send nothing. */
    public static final String[] PRO_KEYS = {HOME, END, PAGE_UP, PAGE_DOWN};

    public enum KeyType {
        /** A modifier: tapped it applies to the next key, held it stays on. */
        DifferentStateKey,
        /** A key that sends its sequence and repeats while held. */
        TwoStateKey,
        Key;

        public static KeyType fromKey(String key) {
            if (CTRL.equals(key) || ALT.equals(key)) {
                return DifferentStateKey;
            }
            return LEFT.equals(key) || UP.equals(key) || DOWN.equals(key) || RIGHT.equals(key)
                    ? TwoStateKey : Key;
        }
    }

    private KeyDefinitions() {
    }

    /** The bytes the key sends (xterm sequences); null for a modifier. */
    public static byte[] bytesOf(String key) {
        String sequence;
        switch (key) {
            case ESC: sequence = "\033"; break;
            case TAB: sequence = "\t"; break;
            case UP: sequence = "\033[A"; break;
            case DOWN: sequence = "\033[B"; break;
            case RIGHT: sequence = "\033[C"; break;
            case LEFT: sequence = "\033[D"; break;
            case HOME: sequence = "\033[H"; break;
            case END: sequence = "\033[F"; break;
            case PAGE_UP: sequence = "\033[5~"; break;
            case PAGE_DOWN: sequence = "\033[6~"; break;
            default: return null;
        }
        return sequence.getBytes(StandardCharsets.US_ASCII);
    }
}
