/*
 * Turns a Kotlin one-argument function into an Android click listener. Each click passes the
 * clicked View to that function and ignores its result.
 */
package com.server.auditor.ssh.client.history;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class DelegatingClickListener
  implements View.OnClickListener
{
  private final Function1 function;

  public DelegatingClickListener(Function1 paramb_2)
  {
    function = paramb_2;
  }

  @Override
  public final void onClick(View paramView)
  {
    function.invoke(paramView);
  }
}
