/*
 * ViewPager transformer that fades pages as they move off centre. The shared INSTANCE holds no
 * state.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

final class DepthPageTransformer implements ViewPager.PageTransformer {
    public static final DepthPageTransformer INSTANCE = new DepthPageTransformer();

    DepthPageTransformer() {
    }

    @Override
    public final void transformPage(View view, float position) {
        // Distance is capped at 0.3. Position 0 gives alpha 1, 0.15 gives about 0.64, and 0.3 or
        // beyond stays at about 0.29.
        view.setAlpha(1.0f - ((Math.abs(position) > 0.3f ? 0.3f : Math.abs(position)) / 0.42f));
    }
}
