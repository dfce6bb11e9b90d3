/*
 * Hosts the settings preference screen inside a scrolling fragment with a background. The content
 * fragment is created together with the host and supplies the title. It is placed into the content
 * frame as a child once the view exists.
 */
package com.server.auditor.ssh.client.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;

public class SettingsHostFragment extends ScrollFragmentWithBg implements ConnectionListener {

    /**
     * Created along with this fragment, so getTitleResId can delegate to it before it is attached.
     */
    private SettingsPreferenceFragment contentFragment = new SettingsPreferenceFragment();

    @Override
    public int getTitleResId() {
        return contentFragment.getScreenId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The container passed in must be non-null; a new FrameLayout with its context is used as
        // the inflation parent instead.
        container = new FrameLayout(container.getContext());
        return inflateLayoutWithTopMargin(
                container,
                R.layout.base_scroll_fragment_with_bg,
                R.dimen.layout_util_no_top_margin
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // commit is asynchronous, so the child fragment is not yet attached when this method
        // returns.
        ft.replace(R.id.content_frame, contentFragment);
        ft.commit();
    }
}
