/*
 * Shows password strength as four bars inflated into this layout. On creation every bar gets a
 * neutral color picked from the stored theme id. setStrength resets each bar to that color, then
 * paints the first score bars with the accent color, or only the first bar red when the score is
 * zero.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

public class PasswordStrengthBar extends LinearLayout {

    /**
     * Static, so all instances share it; each new bar overwrites it from the theme at that moment.
     */
    public static int strengthColor = R.color.white_alpha_12;
    private View[] bars;

    public PasswordStrengthBar(Context context) {
        super(context);

        initBars();
    }

    public PasswordStrengthBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initBars();
    }

    public PasswordStrengthBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initBars();
    }

    private void initBars() {

        // Theme id 0 gets one neutral color; every other id gets the other.
        if (TermiusStorage.getInstance().getThemeId() == 0) {
            strengthColor = R.color.primary_light_b93;
        } else {
            strengthColor = R.color.white_alpha_12;
        }

        // Inflating with this as root attaches the bars and returns this layout, so the lookups
        // search its own children.
        LinearLayout strengthBar = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.password_strength_bar_layout, this);
        bars = new View[] {strengthBar.findViewById(R.id.view1),
                strengthBar.findViewById(R.id.view2),
                strengthBar.findViewById(R.id.view3),
                strengthBar.findViewById(R.id.view4)};

        for (int i = 0; i < bars.length; i++) {
            bars[i].setBackgroundColor(ContextCompat.getColor(getContext(), strengthColor));
        }
    }


    /**
     * For example, score 0 paints bar 0 red and the rest neutral; score 3 paints bars 0 to 2 with
     * the accent; score 4 or more fills all four; a negative score leaves all neutral.
     */
    public void setStrength(int score) {
        timber.log.Timber.d("password score: %d", score);

        for (int i = 0; i < bars.length; i++) {
            bars[i].setBackgroundColor(ContextCompat.getColor(getContext(), strengthColor));

            if (i ==0 && score == 0) {
                bars[0].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.termius_red_accent));
            } else if (i < score) {
                bars[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alt_accent));
            }}
    }

}
