// A replacement for Fresco's drawee view, which is not served; written from its callers
// (portforward.ui.PortForwardingFragment): an ImageView that shows the image resource it is given.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view showing an app resource. */
public class SimpleDraweeView extends AppCompatImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable with this resource id. */
    public void setActualImageResource(int resourceId) {
        setImageResource(resourceId);
    }
}
