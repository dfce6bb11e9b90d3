package com.server.auditor.ssh.client.history;

import android.view.View;

/**
 * Function of arity 1 bound to a HistoryDetailsFragment at construction. d, e and f report the
 * handler name, the owning class and the JVM signature.
 */
final class ReconnectClickFunction
  extends f.e.b.i_2
  implements f.e.a.b_2
{
  ReconnectClickFunction(HistoryDetailsFragment paramHistoryDetailsFragment)
  {
    super(1, paramHistoryDetailsFragment);
  }

  @Override
  public final String d()
  {
    return "onReconnectClickListener";
  }

  @Override
  public final f.i.e_2 e()
  {
    return f.e.b.n.a(HistoryDetailsFragment.class);
  }

  @Override
  public final String f()
  {
    return "onReconnectClickListener(Landroid/view/View;)V";
  }

  public final void onReconnectClick(View paramView)
  {
    HistoryDetailsFragment.onReconnectClick((HistoryDetailsFragment)c, paramView);
  }

  /**
   * The argument must be a View, or the cast throws ClassCastException. The return value is always
   * f.l_2.a.
   */
  @Override
  public Object invoke(Object paramObject)
  {
    onReconnectClick((View)paramObject);
    return f.l_2.a;
  }
}
