package razerdp.a;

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

/** Stand-in for the popup library's base popup (obfuscated names kept as the app calls them): a full-screen PopupWindow over an Activity with show/exit animations. */
public abstract class c extends PopupWindow {
    private final Context ctx;
    private boolean outside, back = true, keyboard, closing;

    public c(Context context) {
        super(null, -1, -1, true); // full screen, focusable, no styled background/transitions
        ctx = context;
        setContentView(a());
        // "Outside" = a tap on the content root that no child consumed.
        getContentView().setOnClickListener(v -> { if (outside) dismiss(); });
        View x = c();
        if (x != null) x.setOnClickListener(v -> dismiss());
    }

    public abstract View a();
    protected View c(int layoutId) { return LayoutInflater.from(ctx).inflate(layoutId, null); }
    public View d(int id) { return getContentView().findViewById(id); }

    public View c() { return null; }
    public View d() { return null; }
    protected Animation b() { return null; }
    protected Animation h() { return null; }
    public Animator e() { return null; }
    public Animator f() { return null; }
    public View g() { return null; }
    public void onDismiss() {}

    protected Animation a(float fromY, float toY, int durationMs) {
        Animation n = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        n.setDuration(durationMs);
        return n;
    }

    protected Animator K() {
        return d() == null ? null : ObjectAnimator.ofPropertyValuesHolder(d(), PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("translationY", 250, 0)).setDuration(400);
    }

    public Context r() { return ctx; }
    public boolean k() { return isShowing(); }
    public c e(boolean b) { outside = b; return this; }
    public c d(boolean b) { back = b; return this; }
    public c c(boolean b) { keyboard = b; return this; }

    public void show() {
        View root = ((Activity) ctx).getWindow().getDecorView();
        if (root.getWindowToken() == null) { root.post(this::show); return; }
        showAtLocation(root, Gravity.CENTER, 0, 0);
        View v = d(), in = g();
        Animation n = b();
        Animator a = e();
        if (v != null && n != null) v.startAnimation(n);
        else if (a != null) a.start();
        if (keyboard && in != null) in.post(() -> {
            in.requestFocus();
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(in, 0);
        });
    }

    @Override
    public void dismiss() {
        // PopupWindow's decor calls dismiss() on the back key (or a touch outside the window): ignored after d(false).
        if (!back) for (StackTraceElement s : new Throwable().getStackTrace()) if (s.getClassName().contains("PopupDecorView")) return;
        if (closing || !isShowing()) return;
        View v = d();
        Animator a = f();
        Animation n = h();
        if (v == null || a == null && n == null) { C(); return; }
        closing = true;
        if (a != null) a.start(); else v.startAnimation(n);
        v.postDelayed(this::C, a != null ? a.getTotalDuration() : n.getDuration());
    }

    public void C() {
        closing = false;
        if (!isShowing()) return;
        super.dismiss();
        onDismiss();
    }
}
