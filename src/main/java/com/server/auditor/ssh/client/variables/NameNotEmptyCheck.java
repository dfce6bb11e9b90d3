/*
 * Stateless singleton validator: it passes when the value, cast to String, is non-null and
 * non-empty. Any other type throws ClassCastException.
 */
package com.server.auditor.ssh.client.variables;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class NameNotEmptyCheck
  implements Validator
{
  public static final NameNotEmptyCheck INSTANCE = new NameNotEmptyCheck();

  private NameNotEmptyCheck()
  {
  }

  @Override
  public final boolean validate(Object charSequence)
  {
    return !TextUtils.isEmpty((String)charSequence);
  }
}
