package com.server.auditor.ssh.client.history;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Function of arity 1 bound to a HistoryDetailsFragment at construction. getName, getOwner and
 * getSignature report the handler name, the owning class and the JVM signature.
 */
final class ReconnectClickFunction
  extends FunctionReference
  implements Function1
{
  ReconnectClickFunction(HistoryDetailsFragment paramHistoryDetailsFragment)
  {
    super(1, paramHistoryDetailsFragment);
  }

  @Override
  public final String getName()
  {
    return "onReconnectClickListener";
  }

  @Override
  public final KDeclarationContainer getOwner()
  {
    return Reflection.getOrCreateKotlinClass(HistoryDetailsFragment.class);
  }

  @Override
  public final String getSignature()
  {
    return "onReconnectClickListener(Landroid/view/View;)V";
  }

  public final void onReconnectClick(View paramView)
  {
    HistoryDetailsFragment.onReconnectClick((HistoryDetailsFragment)receiver, paramView);
  }

  /**
   * The argument must be a View, or the cast throws ClassCastException. The return value is always
   * Unit.INSTANCE.
   */
  @Override
  public Object invoke(Object paramObject)
  {
    onReconnectClick((View)paramObject);
    return Unit.INSTANCE;
  }
}
