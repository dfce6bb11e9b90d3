/*
 * Edits a connection's environment variables, which SshProperties keeps as one JSON object string
 * mapping names to values. Every change goes through setVariables, which stores the string and
 * re-parses it into the list the RecyclerView adapter shows, so the stored JSON and the displayed
 * rows stay in step. Adding and editing open VariableEditFragment in the content frame with a pair
 * callback. Row taps come back from the adapter through EnvironmentVariableMoveCallback and
 * EnvironmentVariableRemoveCallback, both of which hold this layout. setConfig must be called
 * before any variable changes, and setFragmentManager before any dialog opens.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.variables.VariableEditFragment;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnvironmentVariablesEditorLayout extends LinearLayout {

    private TextView premiumTitle;
    /**
     * One Gson instance is shared by every editor, both for serializing and for parsing the
     * variable JSON.
     */
    private static com.google.gson.Gson gson = new com.google.gson.Gson();

    private final Context context;
    private VariablesAdapter adapter;
    /**
     * The adapter is given this same list object, so it is only changed in place (clear, addAll,
     * remove) and never reassigned.
     */
    private List<Pair<String, String>> variables;
    private SshProperties sshProperties;
    private FragmentManager fragmentManager;

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Builds a name-to-value map from the pairs and serializes it. A later pair overwrites an
     * earlier one with the same name, so [(A,1),(A,2)] becomes {"A":"2"}. The output order follows
     * HashMap, not the list.
     */
    private String toJson(List<Pair<String, String>> list) {
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> pair : list) {
            map.put(pair.first, pair.second);
        }
        return gson.toJson(map);
    }

    /**
     * Never returns null. An empty map, a null result from gson.fromJson, or an IllegalStateException or
     * JsonSyntaxException all give an empty list.
     */
    public static List<Pair<String, String>> parseVariables(String environmentVariables) {
        List<Pair<String, String>> variables = new ArrayList<>();
        try {
            // The type token tells Gson to read a JSON object into a map of string keys to string
            // values.
            Type mapType = new StringMapTypeToken().getType();
            Map<String, String> envMap = gson.fromJson(environmentVariables, mapType);
            if (envMap != null && envMap.size() > 0) {
                // Pairs come out in HashMap iteration order, not in the order of the JSON text.
                for (Map.Entry<String, String> entry : envMap.entrySet()) {
                    variables.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
        } catch (IllegalStateException | com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
        return variables;
    }

    private void initViews() {
        // Inflating with this view as root attaches the children to this view, and the returned
        // root is this view itself.
        LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.env_variables_editor_item_layout, this);
        // LayoutTransition.enableTransitionType exists only from API 16, hence the version check.
        // CHANGING animates size changes linearly over 200 ms as rows come and go.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            rootLayout.getLayoutTransition().setDuration(200);
            rootLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        }

        TextView addNewEnvironmentVariableButton = rootLayout.findViewById(R.id.add_new_env_variable);
        premiumTitle = rootLayout.findViewById(R.id.premium_title);

        RecyclerView recyclerView = rootLayout.findViewById(R.id.variables_list);
        // Created before the adapter, because the adapter keeps this exact list reference.
        variables = new ArrayList<>();
        adapter = new VariablesAdapter(variables,
                new EnvironmentVariableMoveCallback(this),
                new EnvironmentVariableRemoveCallback(this)
        );
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Only an authorized user with pro mode active gets the working add button and no premium
        // title. Everyone else sees the premium title, an inactive text color and the shared
        // EnvironmentVariablesClickListener instance.
        if (TermiusStorage.getInstance().isUserAuthorized() && TermiusStorage.getInstance().isProModeActive()) {
            premiumTitle.setVisibility(View.GONE);
            addNewEnvironmentVariableButton.setTextColor(ThemeUtils.getThemeAttributeValue(getContext(), R.attr.mainActiveColor));
            addNewEnvironmentVariableButton.setOnClickListener(new EnvironmentVariablesAddClickListener(EnvironmentVariablesEditorLayout.this));
        } else {
            premiumTitle.setVisibility(View.VISIBLE);
            addNewEnvironmentVariableButton.setTextColor(ContextCompat.getColor(getContext(), R.color.label_like_hint_inactive_text_color));
            addNewEnvironmentVariableButton.setOnClickListener(EnvironmentVariablesClickListener.INSTANCE);
        }
    }

    /**
     * Removes the row at its displayed position, then rewrites the stored JSON from the remaining
     * rows, which also rebuilds the list. The position must be inside the list, or
     * ArrayList.remove throws.
     */
    void removeVariable(int variablePosition) {
        variables.remove(variablePosition);
        setVariables(toJson(variables));
    }

    /**
     * Requires setFragmentManager first. The fragment replaces content_frame and goes on the back
     * stack, so Back returns to this editor. The new pair comes back through
     * EnvironmentVariablesPairCallback.
     */
    private void openAddVariableDialog() {
        VariableEditFragment fragment = new VariableEditFragment();
        fragment.setCallback(new EnvironmentVariablesPairCallback(EnvironmentVariablesEditorLayout.this));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    void openEditVariableDialog(int variablePosition) {
        // A position past the end of the list opens no editor.
        if (variablePosition >= variables.size()){
            return;
        }

        Pair<String, String> pair = variables.get(variablePosition);
        // The selected pair is passed to the fragment as a Gson JSON string. The callback keeps
        // the position so the edit can replace that row.
        VariableEditFragment fragment = VariableEditFragment.newInstance(gson.toJson(pair));
        fragment.setCallback(new EnvironmentVariablePairCallback(EnvironmentVariablesEditorLayout.this, variablePosition));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Re-reads the stored JSON rather than the displayed list, so setConfig must have been called.
     */
    private List<Pair<String, String>> getEnvironmentVariablesList() {
        String environmentVariables = sshProperties.getEnvironmentVariables();
        return parseVariables(environmentVariables);
    }

    /**
     * A null pair is ignored. Otherwise the pair is appended to a fresh parse of the stored JSON
     * and the whole list is written back, so a name that already exists gets the new value:
     * {"A":"1"} plus (A,2) gives {"A":"2"}.
     */
    public void addVariable(Pair<String, String> pair) {
        if (pair != null) {
            List<Pair<String, String>> list = getEnvironmentVariablesList();
            list.add(pair);
            setVariables(toJson(list));
        }
    }

    /**
     * A null pair is ignored. Otherwise the entry at position is replaced in a fresh parse of the
     * stored JSON. The position must be in range for that list, or List.set throws.
     */
    public void updateVariable(int position, Pair<String, String> pair) {
        if (pair != null) {
            List<Pair<String, String>> list = getEnvironmentVariablesList();
            list.set(position, pair);
            setVariables(toJson(list));
        }
    }

    public void onAddClick(View view) {
        openAddVariableDialog();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once the adapter's listeners are dropped on detach, later taps on bound rows do nothing
        // and no longer reach this layout.
        adapter.clearListeners();
        super.onDetachedFromWindow();
    }

    public void setConfig(SshProperties config) {
        this.sshProperties = config;
    }

    /**
     * The single write path. It stores the raw string in SshProperties, refills the shared list in
     * place and redraws every row, so setConfig must come first.
     */
    public void setVariables(String variables) {
        sshProperties.setEnvironmentVariables(variables);
        this.variables.clear();
        this.variables.addAll(parseVariables(variables));
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the pairs as rows and passes row taps, by position, to the edit and remove listeners.
     */
    static class VariablesAdapter extends RecyclerView.Adapter<VariablesAdapter.VariableViewHolder> {
        private List<Pair<String, String>> variables;
        private OnEditListener editListener;
        private OnRemoveListener removeListener;

        VariablesAdapter(List<Pair<String, String>> environmentVariablesPairs,
                         OnEditListener onEditListener,
                         OnRemoveListener onRemoveListener
        ) {
            variables = environmentVariablesPairs;
            editListener = onEditListener;
            removeListener = onRemoveListener;
            // Stable ids let the RecyclerView match rows across notifyDataSetChanged, using
            // getItemId below.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return variables.size();
        }

        @Override
        public long getItemId(int position) {
            Pair<String, String> variable = variables.get(position);
            // The id hashes the name and value joined together. A changed value gives a new id,
            // and pairs that join to the same text, such as (AB, C) and (A, BC), share one id.
            return (variable.first + variable.second).hashCode();
        }

        @Override
        public VariableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variable_list_item, parent, false);
            return new VariableViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VariableViewHolder holder, int position) {
            Pair<String, String> pair = variables.get(position);
            // Shows each pair as name = value, so (PATH, /bin) becomes PATH = /bin.
            holder.textView.setText(String.format(Locale.getDefault(), "%s = %s", pair.first, pair.second));
            // The click listeners capture the position at bind time. setVariables redraws the rows
            // after each change, which rebinds them with current positions.
            holder.textView.setOnClickListener(new EnvironmentVariableEditClickListener(this, position));
            holder.closeButton.setOnClickListener(new EnvironmentVariableDeleteClickListener(this, position));
        }

        void clearListeners() {
            this.editListener = null;
            this.removeListener = null;
        }

        /**
         * Does nothing once clearListeners has run; onRemoveClick below behaves the same way.
         */
        public void onEditClick(int position, View view) {
            if (editListener != null) {
                editListener.onEdit(position);
            }
        }

        public void onRemoveClick(int position, View view) {
            if (removeListener != null) {
                removeListener.onRemove(position);
            }
        }

        static class VariableViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            View closeButton;

            VariableViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text1);
                closeButton = itemView.findViewById(R.id.close_button);
            }
        }

        interface OnEditListener {
            void onEdit(int position);
        }

        interface OnRemoveListener {
            void onRemove(int position);
        }
    }

    /**
     * The button's context must be an Activity, or the cast throws ClassCastException.
     */
    static void openOnboarding(View button) {
            Activity activity = (Activity) button.getContext();
            OnboardingActivity.start(activity, 107);
    }
}
