/*
 * On every text change in a watched field, asks the fragment's activity to rebuild its options
 * menu so the menu items match the current input.
 */
package com.server.auditor.ssh.client.variables;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class InvalidateMenuWatcher
  extends SimpleTextWatcher
{
  final VariableEditFragment fragment;

  InvalidateMenuWatcher(VariableEditFragment variableEditFragment)
  {
    fragment = variableEditFragment;
  }

  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    fragment.getActivity().invalidateOptionsMenu();
  }
}
