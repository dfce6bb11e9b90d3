package com.server.auditor.ssh.client.history;

import android.view.View;

/**
 * Public click adapter: forwards the clicked view to the function and ignores its return value.
 */
public final class DelegatingClickListener
  implements View.OnClickListener
{
  private final f.e.a.b_2 function;

  public DelegatingClickListener(f.e.a.b_2 paramb_2)
  {
    function = paramb_2;
  }

  @Override
  public final void onClick(View paramView)
  {
    function.invoke(paramView);
  }
}
