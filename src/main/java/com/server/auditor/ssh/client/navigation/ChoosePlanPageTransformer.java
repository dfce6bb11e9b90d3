/*
 * Fades plan pages instead of sliding them. Each page is held in place by an opposite translation,
 * and its alpha follows its distance from the centre. Each computed offset is also written into a
 * shared FloatRef.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class ChoosePlanPageTransformer implements ViewPager.PageTransformer {
    final Ref.FloatRef $offsetRef;
    final float $pageWidth;

    ChoosePlanPageTransformer(Ref.FloatRef floatRef, float pageWidth) {
        this.$offsetRef = floatRef;
        this.$pageWidth = pageWidth;
    }

    @Override
    public final void transformPage(View view, float position) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Ref.FloatRef floatRef = this.$offsetRef;
        // For example, with pageWidth 1, position -0.25 gives offset -0.25 and alpha 0.75.
        floatRef.element = position / this.$pageWidth;
        float offset = floatRef.element;
        if (offset <= -1.0f || offset >= 1.0f) {
            view.setAlpha(0.0f);
            // 4 is View.INVISIBLE, and 0 below is View.VISIBLE.
            view.setVisibility(4);
        } else if (offset == 0.0f) {
            view.setAlpha(1.0f);
            view.setVisibility(0);
        } else {
            view.setVisibility(0);
            view.setAlpha(1.0f - Math.abs(this.$offsetRef.element));
        }
        // Translating by width times -position cancels the pager's own scroll, so all pages draw
        // at the same spot.
        view.setTranslationX(((float) view.getWidth()) * (-position));
    }
}
