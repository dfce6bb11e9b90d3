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
    public static final String INSERT = "INS";
    public static final String DELETE = "DEL";

    /** Every key a shortcut can hold, in the order the shortcut editor lists them. */
    public static final String[] KEYS = {ESC, CTRL, ALT, TAB, LEFT, UP, DOWN, RIGHT, HOME, END,
            PAGE_UP, PAGE_DOWN, INSERT, DELETE, "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9",
            "F10", "F11", "F12"};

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
            case INSERT: sequence = "\033[2~"; break;
            case DELETE: sequence = "\033[3~"; break;
            case "F1": sequence = "\033OP"; break;
            case "F2": sequence = "\033OQ"; break;
            case "F3": sequence = "\033OR"; break;
            case "F4": sequence = "\033OS"; break;
            case "F5": sequence = "\033[15~"; break;
            case "F6": sequence = "\033[17~"; break;
            case "F7": sequence = "\033[18~"; break;
            case "F8": sequence = "\033[19~"; break;
            case "F9": sequence = "\033[20~"; break;
            case "F10": sequence = "\033[21~"; break;
            case "F11": sequence = "\033[23~"; break;
            case "F12": sequence = "\033[24~"; break;
            default: return null;
        }
        return sequence.getBytes(StandardCharsets.US_ASCII);
    }
}
