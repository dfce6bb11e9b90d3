// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;

import core.common.base.theme.ColorSchemeDefaults;
import lib.terminal.core.session.transport.SessionTransport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A terminal session: connects its transport on a thread of its own, feeds what the shell prints
 * into its emulator and writes typed text to the shell; while the transport asks for a line (a
 * login), typed text answers it instead. Listeners hear of it on the main thread.
 */
public class TerminalSession {

    public interface Listener {
        void onConnected(TerminalSession session);

        void onOutput(TerminalSession session);

        /** error is null for a plain end of the session. */
        void onDisconnected(TerminalSession session, String error);
    }

    private final int id;
    private final Connection connection;
    private final SessionTransport transport;
    private final TerminalEmulator emulator;
    private final Charset charset;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "terminal-write");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean closed;
    private volatile String error;
    /** Counted down once the transport has connected or failed to. */
    private final CountDownLatch opened = new CountDownLatch(1);

    public TerminalSession(int id, Connection connection, SessionTransport transport, Charset charset) {
        this.id = id;
        this.connection = connection;
        this.transport = transport;
        this.charset = charset;
        // A connection without a colour scheme of its own takes the settings' one.
        String colorScheme = connection.getColorScheme();
        this.emulator = new TerminalEmulator(charset, !TextUtils.isEmpty(colorScheme) ? colorScheme
                : TermiusStorage.getInstance().getPreferences().getString("color_scheme_settings",
                ColorSchemeDefaults.getDefaultName()));
        transport.setPrompter(this::ask);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        Thread thread = new Thread(this::run, "terminal-session-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        try {
            transport.connect();
        } catch (IOException | RuntimeException e) {
            error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            transport.close();
            opened.countDown();
            post(() -> {
                for (Listener l : listeners) l.onDisconnected(this, error);
            });
            return;
        }
        opened.countDown();
        post(() -> {
            for (Listener l : listeners) l.onConnected(this);
        });
        byte[] buffer = new byte[8192];
        try {
            InputStream input = transport.getInput();
            int n;
            while ((n = input.read(buffer)) > 0) {
                emulator.append(buffer, n);
                post(() -> {
                    for (Listener l : listeners) l.onOutput(this);
                });
            }
        } catch (IOException e) {
            if (!closed) {
                error = e.getMessage();
            }
        }
        transport.close();
        post(() -> {
            for (Listener l : listeners) l.onDisconnected(this, error);
        });
    }

    /** The line being typed at a prompt, or null while none is asked. */
    private StringBuilder answer;
    private boolean echoAnswer;
    private String answered;

    /** Shows text the session prints itself (a prompt, an echo). */
    private void show(String text) {
        byte[] bytes = text.getBytes(charset);
        emulator.append(bytes, bytes.length);
        post(() -> {
            for (Listener l : listeners) l.onOutput(this);
        });
    }

    /** Shows the prompt and waits for the line typed (null once the session is closed). */
    private synchronized String ask(String prompt, boolean echo) {
        show(prompt);
        answer = new StringBuilder();
        echoAnswer = echo;
        answered = null;
        while (answered == null && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        answer = null;
        return answered;
    }

    /**
     * Typed text goes to the prompt's answer while one is asked: Backspace takes a character back,
     * Enter sends the line. Returns what is typed after the Enter, or null when no prompt is asked.
     */
    private synchronized String answerPrompt(String text) {
        if (answer == null) {
            return null;
        }
        int i = 0;
        while (i < text.length() && answered == null) {
            char c = text.charAt(i++);
            if (c == '\r' || c == '\n') {
                answered = answer.toString();
                show("\r\n");
                notifyAll();
            } else if ((c == '\b' || c == 127) && answer.length() > 0) {
                answer.setLength(answer.length() - 1);
                if (echoAnswer) show("\b \b");
            } else if (c >= ' ' && c != 127) {
                answer.append(c);
                if (echoAnswer) show(String.valueOf(c));
            }
        }
        return text.substring(i);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public int getId() {
        return id;
    }

    public Connection getConnection() {
        return connection;
    }

    public SessionTransport getTransport() {
        return transport;
    }

    public TerminalEmulator getEmulator() {
        return emulator;
    }

    public TerminalEmulator getTerminal() {
        return emulator;
    }

    /** The reason the session could not connect or ended, or null. */
    public String getError() {
        return error;
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public void write(String text) {
        write(text.getBytes(charset));
    }

    private final StringBuilder typedLine = new StringBuilder();

    /**
     * Keeps each line typed into the session (up to Enter) in the connection's command history,
     * while the settings' history parsing is on.
     */
    private synchronized void recordCommands(String text) {
        if (!TermiusStorage.getInstance().getPreferences().getBoolean("parse_history", false)) {
            return;
        }
        for (char c : text.toCharArray()) {
            if (c == '\r' || c == '\n') {
                String line = typedLine.toString().trim();
                if (!line.isEmpty() && connection instanceof ActiveConnection) {
                    ((ActiveConnection) connection).getHistoryCommands().add(line);
                }
                typedLine.setLength(0);
            } else if ((c == '\b' || c == 127) && typedLine.length() > 0) {
                typedLine.setLength(typedLine.length() - 1);
            } else if (c >= ' ' && c != 127) {
                typedLine.append(c);
            }
        }
    }

    /**
     * Writes in order on a thread of the session's, so the main thread never waits for the network;
     * what is typed before the shell opens is sent once it opens.
     */
    public void write(byte[] bytes) {
        String text = new String(bytes, charset);
        String rest = answerPrompt(text);
        if (rest != null && rest.isEmpty()) {
            return;
        }
        recordCommands(rest != null ? rest : text);
        byte[] typed = rest != null ? rest.getBytes(charset) : bytes;
        writer.execute(() -> {
            try {
                opened.await();
                if (transport.isConnected()) {
                    transport.write(typed);
                }
            } catch (IOException e) {
                error = e.getMessage();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    public void close() {
        closed = true;
        opened.countDown();
        synchronized (this) {
            notifyAll();
        }
        writer.shutdown();
        transport.close();
    }
}
