/*
 * Base activity that applies the stored theme and then restyles the status bar according to the
 * API level and the theme id. StatusBarHelper sets or clears window flag bits and sets system UI
 * visibility. It adds an extra flag only when the API level is 23 or higher and either the theme
 * id is 0 or a given color is bright.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public abstract class TransparentStatusBarActivity extends AppCompatActivity {
    public static final StatusBarHelper Companion = new StatusBarHelper();

    protected int getThemeId() {
        TermiusStorage storage = TermiusStorage.getInstance();
        return storage.getThemeId();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate, and the status bar is styled after it.
        ThemeUtils.applyTheme(this, getThemeId());
        super.onCreate(bundle);
        StatusBarHelper.applyStatusBarStyleTo(Companion, this, getThemeId());
    }

    public static final class StatusBarHelper {
        private final void setWindowFlag(Window window, int i2, boolean z) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (z) {
                // Sets the given bits when z is true and clears them otherwise; i2 ^ -1 is the
                // bitwise complement. For example, flags 0110 with i2 0100 cleared give 0010.
                attributes.flags = i2 | attributes.flags;
            } else {
                attributes.flags = (i2 ^ -1) & attributes.flags;
            }
            window.setAttributes(attributes);
        }

        private StatusBarHelper() {
        }

        private final void applyStatusBarStyle(AppCompatActivity appCompatActivity, int i2) {
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 23 the status bar is given color 0, which in ARGB is fully transparent,
                // and the visibility flags are written.
                if (Build.VERSION.SDK_INT >= 23) {
                    Window window = appCompatActivity.getWindow();
                    setWindowFlag(window, Integer.MIN_VALUE, true);
                    Window window2 = appCompatActivity.getWindow();
                    setWindowFlag(window2, 67108864, false);
                    Window window3 = appCompatActivity.getWindow();
                    window3.setStatusBarColor(0);
                    Window window4 = appCompatActivity.getWindow();
                    View decorView = window4.getDecorView();
                    decorView.setSystemUiVisibility(1280 | getLightStatusFlag(i2));
                    return;
                }
                Window window5 = appCompatActivity.getWindow();
                // On API 21 and 22 the two flags are set the opposite way round, and no visibility
                // is written. Below API 21 nothing changes.
                setWindowFlag(window5, Integer.MIN_VALUE, false);
                Window window6 = appCompatActivity.getWindow();
                setWindowFlag(window6, 67108864, true);
            }
        }

        public static final void applyStatusBarStyleTo(StatusBarHelper statusBarHelper, AppCompatActivity appCompatActivity, int i2) {
            statusBarHelper.applyStatusBarStyle(appCompatActivity, i2);
        }

        private final boolean isLightColor(int i2) {
            // True when luminance is at most 0.5: black, with luminance 0, gives true, and white,
            // with luminance 1, gives false.
            return ((double) (1.0f - ColorUtils.calculateLuminance(i2))) >= 0.5d;
        }

        private final int getLightStatusFlag(int i2) {
            // Adds the flag only for theme id 0 on API 23 or higher.
            if (Build.VERSION.SDK_INT < 23 || i2 != 0) {
                return 0;
            }
            return 8192;
        }

        private final int getLightStatusFlagForColor(int i2) {
            // Adds the flag for colors whose luminance is above 0.5; for example, white gets it
            // and black does not.
            return Build.VERSION.SDK_INT < 23 || isLightColor(i2) ? 0 : 8192;
        }

        public final void setStatusBarStyle(AppCompatActivity appCompatActivity, int i2, boolean z, int i3) {
            Window window = appCompatActivity.getWindow();
            View decorView = window.getDecorView();
            // When z is true the flag follows the theme id i2; otherwise it follows the color i3.
            decorView.setSystemUiVisibility(1280 | (z ? getLightStatusFlag(i2) : getLightStatusFlagForColor(i3)));
        }
    }
}
