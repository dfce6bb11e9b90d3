/*
 * Flips from one view to another over 700 ms by rotating about the vertical axis through the
 * view's center, swapping visibility at the halfway point. initialize must run before
 * applyTransformation, because it sets the center and creates the Camera. swapViews exchanges the
 * two views and reverses the direction of turn.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private boolean forward = true;
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private Camera camera;

    public FlipAnimation(View from, View to) {
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
        fromView = from;
        toView = to;
    }

    public void swapViews(){
        forward = false;
        View swapView = toView;
        toView = fromView;
        fromView = swapView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // The PI factors cancel, leaving 0 to 180 degrees; at time 0.25 this gives 45.
        float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);

        // From halfway on, 180 is subtracted so the second half runs from -90 back to 0. Time 0.75
        // gives 135 - 180 = -45, which turns the incoming view to face the viewer.
        if (interpolatedTime >= 0.5f) {

            degrees = degrees - 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward)
            degrees = -degrees;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre- and post-translations move the rotation axis from the view's origin to its
        // center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {

        super.initialize(width, height, parentWidth, parentHeight);

        centerX = (width / 2);
        centerY = (height / 2);
        camera = new Camera();
    }
}
