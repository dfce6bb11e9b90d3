/*
 * LiveData observer that casts each value to Boolean and passes it to
 * ShortcutsFragment.onItemsChanged, which reloads the list. A value of any other type fails the
 * cast.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.lifecycle.Observer;

public final class ShortcutsObserver implements Observer {
   private final ShortcutsFragment fragment;

   @Override
   public final void onChanged(Object value) {
      this.fragment.onItemsChanged((Boolean) value);
   }

   public ShortcutsObserver(ShortcutsFragment fragment) {
      this.fragment = fragment;
   }
}
