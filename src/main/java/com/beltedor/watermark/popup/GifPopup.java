/*
 * Shows a popup that plays a gesture GIF once and then closes itself. The constructor sets the
 * dismiss behaviour and loads the GIF through Glide. When the GIF is ready, its loop count is set
 * to one and a six-second timer dismisses the popup if it is still open. onDismiss records the
 * showing in shared preferences under config_show_gif.
 */
package com.beltedor.watermark.popup;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltedor.watermark.R;
import razerdp.basepopup.BasePopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class GifPopup extends BasePopupWindow {


    public GifPopup(Context context) {
        super(context);
        // Outside touches close the popup but the back key does not, so it stays open until it is
        // tapped away, passed or timed out.
        setDismissWhenTouchOutside(true);
        setBackPressEnable(false);
        // Must follow super(context): findViewById in setupGif needs the popup view supplied by
        // onCreatePopupView.
        setupGif();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_show_gif);
    }

    @Override
    protected Animation initShowAnimation() {
        // No show animation and no animated view, so the popup appears at once.
        return null;
    }

    @Override
    public View getClickToDismissView() {
        // A tap on the pass text closes the popup.
        return findViewById(R.id.tv_pass);
    }

    @Override
    public View initAnimaView() {
        return null;
    }

    private void setupGif() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_gif);


        // The raw RequestListener accepts any resource type. asGif guarantees the resource is a
        // GifDrawable, and the cast in onResourceReady relies on that.
        Glide.with(getContext()).asGif().load(R.drawable.gesture).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return onGifReady((GifDrawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean onGifReady(GifDrawable drawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // A loop count of 1 plays the animation a single time instead of repeating it.
                drawable.setLoopCount(1);
                // Dismiss the popup automatically after six seconds if it is still showing.
                Observable.timer(6, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception{
                                // The user may have closed the popup before the timer fires. This
                                // check keeps the callback from dismissing it a second time.
                                if (GifPopup.this.isShowing())
                                    dismissWithOutAnima();
                            }
                        });
                // Returning false lets Glide go on to set the GifDrawable into the ImageView,
                // which starts playback.
                return false;
            }


        }).into(imageView);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Writes true under config_show_gif each time the popup is dismissed.
        SPUtils.getInstance().put("config_show_gif", true);
    }
}
