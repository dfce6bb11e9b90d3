/*
 * Package-private adapter from a Kotlin one-argument function to View.OnClickListener. Every click
 * hands the clicked View to the function, and its return value is dropped.
 */
package com.server.auditor.ssh.client.history;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class FunctionClickListener
        implements View.OnClickListener
{
    private final Function1 function;

    FunctionClickListener(Function1 paramb_2)
    {
        this.function = paramb_2;
    }

    @Override
    public final void onClick(View paramView)
    {
        this.function.invoke(paramView);
    }
}
