/*
 * Shows the confirmation after a team invitation. The text names the invited email, read from the
 * activity's InvitationViewModel and coloured white, and two buttons close the activity with a
 * cancelled or a successful result. onCreateView fetches the view model and inflates the layout,
 * and onViewCreated builds the text and wires the buttons. findCachedView keeps found views until
 * onDestroyView clears them.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TeamInvitationSentFragment extends Fragment  {
	/**
	 * Set in onCreateView only when an activity is attached; onViewCreated throws if it is still
	 * unset.
	 */
	private InvitationViewModel viewModel;
	/**
	 * Maps a view id to the found view, and is created lazily on the first lookup.
	 */
	private HashMap viewCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(inflater, "inflater");
		FragmentActivity it = this.getActivity();
		if (it != null) {
			// Scoped to the activity, so a fragment that stored the email on the same activity
			// shares this instance.
			ViewModel viewModel = ViewModelProviders.of(it).get(InvitationViewModel.class);
			Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(it\u2026ionViewModel::class.java)");
			this.viewModel = (InvitationViewModel)viewModel;
		}

		return inflater.inflate(R.layout.team_invitation_sent_fragment_layout, parent, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		super.onViewCreated(view, savedInstanceState);
		SpannableStringBuilder builder = new SpannableStringBuilder((CharSequence)(this.getString(R.string.we_ve_sent_instructions_to)));
		builder.append("\n");
		// The email span starts after the newline. With a 10-character prefix, the newline takes
		// index 10 and the email begins at 11.
		int emailStart = builder.length();

		InvitationViewModel model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
			throw null;
		} else {
			String email = model.getEmail();
			builder.append(email);
			// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the
			// email is not coloured.
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.white)), emailStart, builder.length(), 33);
			((AppCompatTextView)(this.findCachedView(ViewIds.we_ve_sent_instructions))).setText((CharSequence)builder, TextView.BufferType.SPANNABLE);
			((ImageView)(this.findCachedView(ViewIds.close_button))).setOnClickListener((View.OnClickListener)(new CloseButtonListener(this)));
			((MaterialButton)(this.findCachedView(ViewIds.return_to_termius_button))).setOnClickListener((View.OnClickListener)(new ReturnToTermiusListener(this)));
		}
	}

	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		// The int id is boxed to serve as the map key.
		View view = (View)this.viewCache.get(id);
		if (view == null) {
			View root = this.getView();
			if (root == null) {
				// With no root view yet, it returns null and caches nothing.
				return null;
			}

			view = root.findViewById(id);
			// A null result from findViewById is stored too, but a null entry is looked up again
			// on the next call.
			this.viewCache.put(id, view);
		}

		return view;
	}

	/**
	 * After onDestroyView() the cache is cleared, so later lookups search the current root again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

	/**
	 * Does nothing when the cache was never created.
	 */
	public void clearViewCache() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}
	}

}
