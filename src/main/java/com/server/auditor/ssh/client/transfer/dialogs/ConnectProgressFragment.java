/*
 * Shows a blocking connection-progress overlay in the SFTP file-system frame and sends cancel
 * requests to one CancelListener. showBlocked adds the fragment and dismissBlocked removes it, and
 * both run their transaction at once; the showing flag keeps the fragment from being added twice.
 * The arguments supply whether taps may cancel, the URI for the label and the connection id to
 * watch for disconnects. While its view exists the fragment listens on the event bus: a terminal
 * session connecting dismisses the overlay, and a disconnect of the matching file-system session
 * calls the cancel listener.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.events.session.SessionConnectedEvent;
import com.server.auditor.ssh.client.events.session.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.fragments.containers.BaseContainerFragment;
import com.server.auditor.ssh.client.utils.EventBus;

import core.ssh.lib.sessions.model.type.SessionType;
import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;

public class ConnectProgressFragment extends BaseContainerFragment {

    /**
     * Set by showBlocked and cleared by dismissBlocked; onStart removes the fragment if it is
     * attached while this is false.
     */
    private boolean showing;

    private Animation loadingAnimation;

    private boolean cancelable;

    private CancelListener cancelListener;

    private long connectionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String uri = null;
        // Inflated without a parent, so layout params on the layout's root are not applied.
        View view = inflater.inflate(R.layout.sftp_loading_layout, null);

        loadingAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.alpha_in);

        TextView textView = view.findViewById(R.id.textViewCancel);

        // When getArguments() returns null, cancelable stays false and connectionId stays 0. Taps then never
        // cancel, and the disconnect check matches only id 0.
        if (getArguments() != null) {
            cancelable = getArguments().getBoolean("Cancelable");
            uri = getArguments().getString("Uri");
            connectionId = getArguments().getLong("ConnectionId");

            if (cancelable) {
                textView.setText(getString(R.string.sftp_connect_to_cancelable, uri));
            } else {
                textView.setText(getString(R.string.sftp_connect_to, uri));
            }
        }

        // With a URI the label is made visible; without one the label keeps the visibility set in
        // the layout and the fade-in starts 500 ms late.
        if (uri != null)
            textView.setVisibility(View.VISIBLE);
        else
            loadingAnimation.setStartOffset(500);

        view.setAnimation(loadingAnimation);

        // The whole overlay takes taps, so a tap anywhere on it reaches onCancelClick.
        view.setOnClickListener(new CancelClickListener(this));

        // Paired with the unregister in onDestroyView(). Session events arrive only between these two calls.
        EventBus.getInstance().register(this);

        return view;
    }

    /**
     * Clears showing before the isAdded() check, so a later showBlocked can add the fragment again.
     */
    public void dismissBlocked(FragmentManager fm) {
        showing = false;
        if (this.isAdded()) {
            Timber.d("------ Dismiss blocked fragment fm: %s", fm.toString());
            loadingAnimation.cancel();
            FragmentTransaction ft = fm.beginTransaction();
            // Remove, commit with state loss allowed, then run pending transactions, so the
            // removal takes effect before this method returns, even after state has been saved.
            ft.remove(this);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void onCancelClick(View view) {
        // A tap does nothing unless the arguments marked the overlay cancelable and a listener has
        // been set.
        if (cancelable && cancelListener != null)
            cancelListener.onCancel();
    }

    public void showBlocked(FragmentManager fm) {
        // Checking both showing and isAdded keeps a repeated call from adding the fragment a
        // second time.
        if (!showing && !this.isAdded()) {
            try {
                Timber.d("------    show blocked fragment fm: %s", fm.toString());
                // Set before the commit so that onStart, which can run during
                // executePendingTransactions, sees the fragment as wanted and does not remove it
                // again.
                showing = true;
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.sftp_file_system_frame_layout, this);
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // A fragment that starts while it is not marked as showing is removed at once.
        if (!showing) {
            dismissBlocked(getParentFragmentManager());
        }
        super.onStart();
    }

    @Subscribe
    public void onSessionConnected(SessionConnectedEvent connectedEvent) {
        // Any terminal session that connects dismisses the overlay, whatever its connection id.
        if (connectedEvent.sessionType == SessionType.Terminal) {
            dismissBlocked(getParentFragmentManager());
        }
    }

    @Subscribe
    public void onSessionDisconnected(SessionDisconnectedEvent disconnectedEvent) {
        if (disconnectedEvent.sessionType == SessionType.FileSystem) {
            // connectionId is autoboxed to Long, so equals compares the numbers; for example,
            // event id 42 matches a stored id of 42.
            if (Long.valueOf(disconnectedEvent.connectionId).equals(connectionId)) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        }
    }

    /**
     * Receives cancel requests both from a tap on a cancelable overlay and from a disconnect of
     * the watched file-system session.
     */
    public interface CancelListener {
        void onCancel();
    }
}
