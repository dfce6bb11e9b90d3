package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.snippet.run.SnippetExecutionFragment;

import java.util.ArrayList;

/**
 * Runs a snippet picked in the snippet list: on new sessions of the chosen hosts
 * ("snippet_processing_host_ids_list"; "snippet_processing_add_extension" reports each exit code),
 * or written to open sessions ("snippet_processing_session_ids_list"). Shows the run's progress.
 */
public class SnippetProcessingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_processing_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            showExecution(getIntent());
        }
    }

    /** With FLAG_ACTIVITY_CLEAR_TOP a new run reuses this screen. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showExecution(intent);
    }

    private void showExecution(Intent intent) {
        SnippetItem snippetItem = intent.getParcelableExtra("snippet_processing_snippet_item");
        ArrayList<Integer> hostIds = intent.getIntegerArrayListExtra("snippet_processing_host_ids_list");
        SnippetExecutionFragment fragment = hostIds != null
                ? SnippetExecutionFragment.newInstance(snippetItem,
                        intent.getBooleanExtra("snippet_processing_add_extension", false), hostIds)
                : SnippetExecutionFragment.newInstance(snippetItem,
                        intent.getIntegerArrayListExtra("snippet_processing_session_ids_list"));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
