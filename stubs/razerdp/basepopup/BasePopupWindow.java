/*
 * A plain full-screen PopupWindow stands in for the library's own popup handling. show() waits for
 * the activity's decor view to get a window token before showing. Exit animations run on the anima
 * view, and the window closes only after their duration, while the closing flag ignores further
 * dismiss calls.
 */
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

/** Stand-in for the popup library's base popup: a full-screen PopupWindow over an Activity with show/exit animations. */
public abstract class BasePopupWindow extends PopupWindow {
    private final Context ctx;
    private boolean outside, back = true, keyboard, closing;

    public BasePopupWindow(Context context) {
        super(null, -1, -1, true); // full screen, focusable, no styled background/transitions
        ctx = context;
        setContentView(onCreatePopupView());
        // "Outside" = a tap on the content root that no child consumed.
        getContentView().setOnClickListener(v -> { if (outside) dismiss(); });
        View x = getClickToDismissView();
        if (x != null) x.setOnClickListener(v -> dismiss());
    }

    public abstract View onCreatePopupView();
    protected View createPopupById(int layoutId) { return LayoutInflater.from(ctx).inflate(layoutId, null); }
    public View findViewById(int id) { return getContentView().findViewById(id); }

    public View getClickToDismissView() { return null; }
    public View initAnimaView() { return null; }
    protected Animation initShowAnimation() { return null; }
    protected Animation initExitAnimation() { return null; }
    public Animator initShowAnimator() { return null; }
    public Animator initExitAnimator() { return null; }
    public View getInputView() { return null; }
    public void onDismiss() {}

    protected Animation getTranslateAnimation(float fromY, float toY, int durationMs) {
        Animation n = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        n.setDuration(durationMs);
        return n;
    }

    protected Animator getDefaultSlideFromBottomAnimationSet() {
        return initAnimaView() == null ? null : ObjectAnimator.ofPropertyValuesHolder(initAnimaView(), PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("translationY", 250, 0)).setDuration(400);
    }

    public Context getContext() { return ctx; }
    public BasePopupWindow setDismissWhenTouchOutside(boolean b) { outside = b; return this; }
    public BasePopupWindow setBackPressEnable(boolean b) { back = b; return this; }
    public BasePopupWindow setAutoShowInputMethod(boolean b) { keyboard = b; return this; }

    public void show() {
        View root = ((Activity) ctx).getWindow().getDecorView();
        if (root.getWindowToken() == null) { root.post(this::show); return; }
        showAtLocation(root, Gravity.CENTER, 0, 0);
        View v = initAnimaView(), in = getInputView();
        Animation n = initShowAnimation();
        Animator a = initShowAnimator();
        if (v != null && n != null) v.startAnimation(n);
        else if (a != null) a.start();
        if (keyboard && in != null) in.post(() -> {
            in.requestFocus();
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(in, 0);
        });
    }

    @Override
    public void dismiss() {
        // PopupWindow's decor calls dismiss() on the back key (or a touch outside the window): ignored after setBackPressEnable(false).
        if (!back) for (StackTraceElement s : new Throwable().getStackTrace()) if (s.getClassName().contains("PopupDecorView")) return;
        if (closing || !isShowing()) return;
        View v = initAnimaView();
        Animator a = initExitAnimator();
        Animation n = initExitAnimation();
        // With no anima view, or neither an exit animator nor an exit animation, the window closes
        // at once.
        if (v == null || a == null && n == null) { dismissWithOutAnima(); return; }
        closing = true;
        if (a != null) a.start(); else v.startAnimation(n);
        v.postDelayed(this::dismissWithOutAnima, a != null ? a.getTotalDuration() : n.getDuration());
    }

    public void dismissWithOutAnima() {
        closing = false;
        if (!isShowing()) return;
        super.dismiss();
        onDismiss();
    }
}
