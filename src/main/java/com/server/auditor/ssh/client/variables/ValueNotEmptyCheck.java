/*
 * Single shared instance whose validate is true only for a non-empty String. Null and "" both
 * fail, and a non-String argument throws ClassCastException.
 */
package com.server.auditor.ssh.client.variables;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class ValueNotEmptyCheck
  implements Validator
{
  public static final ValueNotEmptyCheck INSTANCE = new ValueNotEmptyCheck();

  private ValueNotEmptyCheck()
  {
  }

  @Override
  public final boolean validate(Object charSequence)
  {
    return !TextUtils.isEmpty((String)charSequence);
  }
}
