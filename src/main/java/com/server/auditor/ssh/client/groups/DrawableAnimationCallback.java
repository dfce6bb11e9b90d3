package com.server.auditor.ssh.client.groups;

import android.graphics.drawable.Drawable;

class DrawableAnimationCallback extends a.o.a.a.c_2.a_2 {
    final BaseListFragment fragment;

    DrawableAnimationCallback(BaseListFragment baseListFragment){
        fragment = baseListFragment;
    }

    @Override
    public void a(Drawable drawable) {
        super.a(drawable);
        if (fragment.animatedImageView != null) {
            fragment.animatedImageView.setImageDrawable( fragment.animatedDrawable);
            fragment.animatedDrawable.start();
        }
    }
}
