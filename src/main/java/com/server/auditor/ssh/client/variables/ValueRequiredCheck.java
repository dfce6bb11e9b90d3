/*
 * Stateless required-value check used through INSTANCE. It returns true for any non-null,
 * non-empty String, and other types throw ClassCastException.
 */
package com.server.auditor.ssh.client.variables;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class ValueRequiredCheck
  implements Validator
{
  public static final ValueRequiredCheck INSTANCE = new ValueRequiredCheck();

  private ValueRequiredCheck()
  {
  }

  @Override
  public final boolean validate(Object charSequence)
  {
    return !TextUtils.isEmpty((String)charSequence);
  }
}
