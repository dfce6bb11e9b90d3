package com.server.auditor.ssh.client.fragments.containers;

import androidx.fragment.app.Fragment;

/** The base of the app's content screens. */
public abstract class BaseContainerFragment extends Fragment {
}
