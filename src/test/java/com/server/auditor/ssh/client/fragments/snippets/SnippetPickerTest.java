/*
 * Robolectric tests of the startup-snippet row from a host's SSH settings, hosted in the snippet
 * section's launcher in place of the snippet list. Each test attaches a fresh row bound to an
 * SshProperties and clicks its attach button. With the premium flags set, the click opens a
 * snippet picker, and the choice is written back into that same SshProperties and into the row's
 * label. In the default preference state, the click starts the onboarding activity instead.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host editor's startup snippet row (SnippetEditorLayout; the host editor itself is staged, so
 * the row is hosted in the launcher's content_frame as that editor hosts it).
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetPickerTest {

    /**
     * Builds the row under test. The config is passed by reference, so the test can later read
     * what the picker stores in it. The given fragment manager is the one the picker is pushed
     * onto.
     */
    private SnippetEditorLayout row(SnippetsScreen screen, SshProperties config) {
        SnippetEditorLayout row = new SnippetEditorLayout(screen.launcher);
        row.setConfig(config);
        row.setFragmentAndGroup(screen.launcher.getSupportFragmentManager(), null);
        // The snippet list is removed synchronously so that content_frame holds no fragment, and
        // findFragmentById then returns only the picker or null.
        screen.launcher.getSupportFragmentManager().beginTransaction().remove(screen.list).commitNow();
        ((android.view.ViewGroup) screen.launcher.findViewById(R.id.content_frame)).addView(row);
        return row;
    }

    @Test
    public void thePickedSnippetBecomesTheStartupSnippet() {
        // Both preferences are set before the click, because the second test shows that in the
        // default state the row starts onboarding instead.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_pro_mode_inactive", false)
                .putBoolean("key_is_subscription_valid", true).apply();
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("deploy", "make deploy"));
        // A port-knocking item is stored as well, so the count check below proves the picker lists
        // snippets alone.
        App.getInstance().getPortKnockingApiAdapter().postItem(new PortKnockingDBModel("knock", "22:TCP", null));
        SnippetsScreen screen = new SnippetsScreen();
        SshProperties config = new SshProperties();
        SnippetEditorLayout row = row(screen, config);

        row.findViewById(R.id.ssh_attach_snippet_button).performClick();
        SnippetSelectFragment picker = (SnippetSelectFragment) screen.shown();
        // snippets only: no header, no knock sequence
        assertEquals("deploy", SnippetsScreen.title(TestServers.row(picker.recyclerView, 0)));
        // Exactly one row: the snippet, with no group header and no knock entry.
        assertEquals(1, picker.adapter.getItemCount());
        TestServers.row(picker.recyclerView, 0).findViewById(R.id.clickable_layout).performClick();
        // Idling the main looper lets the pick's callbacks and the picker's removal run before the
        // asserts.
        SnippetsScreen.idle();

        assertEquals("deploy", config.getStartupSnippet().getTitle());
        assertEquals("deploy", ((TextView) row.findViewById(R.id.ssh_snippet_text_view)).getText().toString());
        // The picker is gone after the pick, and because the list was removed earlier, no fragment
        // remains in content_frame.
        assertEquals(null, screen.launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void withoutPremiumTheRowOffersPremium() {
        SnippetsScreen screen = new SnippetsScreen();
        SnippetEditorLayout row = row(screen, new SshProperties());
        row.findViewById(R.id.ssh_attach_snippet_button).performClick();
        Intent next = shadowOf(screen.launcher).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing extra fails the check.
        assertEquals(100, next.getIntExtra(OnboardingActivity.EXTRA_FEATURE, 0));
    }
}
