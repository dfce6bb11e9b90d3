/*
 * Builds an AlertDialog with three check boxes for bell settings (enabled, vibration and sound),
 * each prefilled from a preference that defaults to true. Each box gets its own change listener
 * holding this dialog object, and the OK and Cancel buttons share one click listener. Results
 * leave through the Listener callback set with setListener.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;

public class BellSettingsDialog {

    private Context context;
    private LayoutInflater inflater;
    private AppPreferences preferences;

    Listener listener;
    private CheckBox enabledBox;
    CheckBox vibrationBox;
    CheckBox soundBox;

    /**
     * None of these flags is assigned anywhere else in this class.
     */
    boolean enabledFlag = false;
    boolean vibrationFlag = false;
    boolean soundFlag = false;

    public BellSettingsDialog(Context context){
        this.context = context;
        this.preferences = TermiusStorage.getInstance().getPreferences();
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void addButtons(AlertDialog.Builder builder){
        BellSettingsClickListener  onClickListener = new BellSettingsClickListener(this);
        builder.setPositiveButton(R.string.ok, onClickListener)
                .setNegativeButton(R.string.cancel, onClickListener);
    }

    private void bindViews(View container){
        enabledBox = (CheckBox) container.findViewById(R.id.checkBoxForEnabled);
        vibrationBox = (CheckBox) container.findViewById(R.id.checkBoxForVibration);
        soundBox = (CheckBox) container.findViewById(R.id.checkBoxForSound);
        enabledBox.setOnCheckedChangeListener(new BellEnabledChangeListener(this));

        vibrationBox.setOnCheckedChangeListener(new BellVibrationChangeListener(this));

        soundBox.setOnCheckedChangeListener(new BellSoundChangeListener(this));
    }

    /**
     * The vibration and sound boxes are enabled only while the bell itself is enabled. bindViews
     * attached the change listeners first, so each setChecked that changes a box's state also
     * fires that box's listener.
     */
    private void loadSettings(){
        boolean enableBellFlag = preferences.getBoolean("bell_settings", true);
        boolean enableVibrationFlag = preferences.getBoolean("bell_vibration", true);
        boolean enableSoundFlag = preferences.getBoolean("bell_sound", true);

        enabledBox.setChecked(enableBellFlag);
        vibrationBox.setEnabled(enableBellFlag);
        soundBox.setEnabled(enableBellFlag);

        vibrationBox.setChecked(enableVibrationFlag);
        soundBox.setChecked(enableSoundFlag);
    }

    /**
     * Inflates a fresh layout on each call. bindViews must run before loadSettings, because
     * loadSettings uses the boxes that bindViews looks up.
     */
    public AlertDialog buildDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View container = inflater.inflate(R.layout.bell_settings_dialog, null);
        addButtons(builder);
        bindViews(container);
        loadSettings();

        builder.setView(container)
                .setTitle(context.getString(R.string.bell_title));
        return builder.create();
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public interface Listener{

        void onSettingsChanged(boolean enabled, boolean vibration, boolean sound);
    }
}
