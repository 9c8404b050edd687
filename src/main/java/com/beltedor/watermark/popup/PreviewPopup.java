package com.beltedor.watermark.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.beltedor.watermark.R;

/**
 * Popup for preview content with an input field, with a custom exit animation.
 */
public class PreviewPopup extends razerdp.a.c {


    public PreviewPopup(Context context) {
        super(context);
        c(true);

    }

    @Override
    public View a() {
        return c(R.layout.popup_preview_content);
    }

    @Override
    protected Animation b() {
        return null;
    }

    @Override
    public View c() {
        return d(R.id.tv_cancel);
    }

    @Override
    public View d() {
        return d(R.id.ll_preview_content);
    }

    @Override
    public Animator e() {
        return K();
    }

    @Override
    public Animator f() {
        AnimatorSet set=new AnimatorSet();
        // Animates only when d() returns a view. Otherwise the empty set is returned.
        if(d()!=null) {
            // The view slides down 250 px while fading to 40% opacity. The fade ends 25 ms before
            // the slide (375 ms against 400 ms).
            set.playTogether(
                    ObjectAnimator.ofFloat(d(),"translationY",0,250).setDuration(400),
                    ObjectAnimator.ofFloat(d(),"alpha",1.0f,0.4f).setDuration(375)
            );
        }
        return set;
    }

    @Override
    public EditText g() {
        return (EditText) d(R.id.et_input);
    }

}
