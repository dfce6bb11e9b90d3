/*
 * Editor for one name/value variable pair. newInstance stores a JSON-encoded pair under
 * "variable_key", onCreate decodes it with Gson into pair, and onCreateView fills both fields from
 * it, so a null pair means a new variable. While the user types, one shared watcher rebuilds the
 * options menu, and isInputEmpty reports whether either field is empty. On save, both fields must
 * pass the required check. The fragment then pops the back stack and hands the typed pair to the
 * callback, which setCallback must have supplied.
 */
package com.server.auditor.ssh.client.variables;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import java.lang.reflect.Type;

public class VariableEditFragment
  extends AbstractEditorFragment
  implements ConnectionListener
{
  private VariableEditFragment.VariableSaveListener callback;
  private MaterialEditText nameEdit;
  private TextFieldValidator nameValidator;
  private Gson gson = new Gson();
  private Pair<String, String> pair;
  private MaterialEditText valueEdit;
  private TextFieldValidator valueValidator;

  /**
   * Used by isInputEmpty through validate rather than validateResource. Both fields must be
   * non-empty, and && skips the value field when the name is empty.
   */
  private boolean areFieldsValid()
  {
    return (nameValidator.validate(NameNotEmptyCheck.INSTANCE)) && (valueValidator.validate(ValueNotEmptyCheck.INSTANCE));
  }

  /**
   * Also stores the result in pair, so getTitleResId reports edit mode after a save.
   */
  private Pair<String, String> readPair()
  {
    pair = new Pair<>(nameEdit.getText().toString(), valueEdit.getText().toString());
    return pair;
  }

  public static VariableEditFragment newInstance(String paramString)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("variable_key", paramString);
    VariableEditFragment localVariableEditFragment = new VariableEditFragment();
    localVariableEditFragment.setArguments(localBundle);
    return localVariableEditFragment;
  }

  private void initValidators()
  {
    nameValidator = new TextFieldValidator(nameEdit);
    valueValidator = new TextFieldValidator(valueEdit);
  }

  private boolean validateFields()
  {
    return (nameValidator.validateResource(R.string.required_field, NameRequiredCheck.INSTANCE)) && (valueValidator.validateResource(R.string.required_field, ValueRequiredCheck.INSTANCE));
  }

  @Override
  public int getTitleResId()
  {
    if (pair == null)
      return R.string.new_variable;
    return R.string.edit_variable;
  }

  @Override
  public boolean isInputEmpty()
  {
    return !areFieldsValid();
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    View localView = paramLayoutInflater.inflate(R.layout.variable_edit_fragment, paramViewGroup, false);
    nameEdit = ((MaterialEditText)localView.findViewById(R.id.variable_name));
    // The AllCaps filter upper-cases typed names, so home becomes HOME. setFilters replaces any
    // filters the layout set.
    nameEdit.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    valueEdit = ((MaterialEditText)localView.findViewById(R.id.variable_value));
    if (pair != null)
    {
      nameEdit.setText(pair.first);
      valueEdit.setText(pair.second);
    }
    // The validators wrap the fields just found, so they are rebuilt with each new view.
    initValidators();
    return wrapInScrollWithBackground(localView);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Missing arguments, a missing key or an empty value all leave pair null.
    if ((getArguments() == null) || (!getArguments().containsKey("variable_key")))
      return;
    String str = getArguments().getString("variable_key");
    if (TextUtils.isEmpty(str))
      return;
    Type localType = new VariablePairTypeToken(this).getType();
    // Malformed JSON is caught and leaves pair null, so the screen opens as a new variable.
    try
    {
      pair = ((Pair)gson.fromJson(str, localType));
      return;
    }
    catch (JsonSyntaxException localJsonSyntaxException)
    {
    }
  }

  @Override
  protected void saveEditor()
  {
    // Both checks use the required_field message. Because of &&, the value field is checked only
    // after the name passes.
    if (!validateFields())
      return;
    // popBackStack is asynchronous, so the fields still hold their text when readPair runs next.
    getFragmentManager().popBackStack();
    // callback is used without a null check, so setCallback must be called before any save.
    callback.onSave(readPair());
  }

  public void setCallback(VariableEditFragment.VariableSaveListener variableSaveListener)
  {
    callback = variableSaveListener;
  }

  @Override
  public void setupListeners()
  {
    InvalidateMenuWatcher localInvalidateMenuWatcher = new InvalidateMenuWatcher(this);
    nameEdit.addTextChangedListener(localInvalidateMenuWatcher);
    valueEdit.addTextChangedListener(localInvalidateMenuWatcher);
  }

  public static abstract interface VariableSaveListener
  {
    public abstract void onSave(Pair<String, String> paramPair);
  }
}
