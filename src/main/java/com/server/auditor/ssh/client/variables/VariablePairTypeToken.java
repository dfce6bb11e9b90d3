/*
 * Subclassing TypeToken records Pair<String, String> at runtime, which lets Gson decode JSON into
 * that generic pair type.
 */
package com.server.auditor.ssh.client.variables;

import android.util.Pair;

class VariablePairTypeToken
  extends com.google.gson.reflect.TypeToken<Pair<String, String>>
{
  final VariableEditFragment fragment;

  VariablePairTypeToken(VariableEditFragment variableEditFragment)
  {
    fragment = variableEditFragment;
  }
}
