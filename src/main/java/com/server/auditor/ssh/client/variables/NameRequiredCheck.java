/*
 * Singleton check with a private constructor. validate accepts any non-null, non-empty String and
 * rejects null or "", and other types fail the cast.
 */
package com.server.auditor.ssh.client.variables;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class NameRequiredCheck
  implements Validator
{
  public static final NameRequiredCheck INSTANCE = new NameRequiredCheck();

  private NameRequiredCheck()
  {
  }

  @Override
  public final boolean validate(Object charSequence)
  {
    return !TextUtils.isEmpty((String)charSequence);
  }
}
