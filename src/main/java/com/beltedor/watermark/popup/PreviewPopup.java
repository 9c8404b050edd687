/*
 * Bottom popup with a text field. The keyboard opens for the field returned by getInputView, the
 * content view slides up on show, and on exit it slides down while fading. Tapping the cancel text
 * dismisses it.
 */
package com.beltedor.watermark.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.beltedor.watermark.R;
import razerdp.basepopup.BasePopupWindow;

public class PreviewPopup extends BasePopupWindow {


    public PreviewPopup(Context context) {
        super(context);
        // Asks BasePopupWindow to raise the soft keyboard for the view that getInputView returns.
        setAutoShowInputMethod(true);

    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_preview_content);
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.tv_cancel);
    }

    @Override
    public View initAnimaView() {
        // Both animators move this content view, not the whole popup.
        return findViewById(R.id.ll_preview_content);
    }

    @Override
    public Animator initShowAnimator() {
        return getDefaultSlideFromBottomAnimationSet();
    }

    @Override
    public Animator initExitAnimator() {
        AnimatorSet set=new AnimatorSet();
        // Animates only when initAnimaView() returns a view. Otherwise the empty set is returned.
        if(initAnimaView()!=null) {
            // For example, over 400 ms the view moves from 0 to 250 pixels down while alpha drops
            // from 1.0 to 0.4 in 375 ms. The fade therefore ends 25 ms before the slide.
            set.playTogether(
                    ObjectAnimator.ofFloat(initAnimaView(),"translationY",0,250).setDuration(400),
                    ObjectAnimator.ofFloat(initAnimaView(),"alpha",1.0f,0.4f).setDuration(375)
            );
        }
        return set;
    }

    @Override
    public EditText getInputView() {
        return (EditText) findViewById(R.id.et_input);
    }

}
