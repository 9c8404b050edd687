package com.beltedor.watermark.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.beltedor.watermark.HelpActivity;
import com.beltedor.watermark.R;
import com.beltedor.watermark.SuggestActivity;
import com.beltedor.watermark.util.ShareAppChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.k;

/**
 * Share board popup. Each platform button logs an analytics event and then shares the same link
 * content built in setupViews.
 */
public class SharePopup extends razerdp.a.c implements View.OnClickListener {


    private LinearLayout weixinButton;
    private LinearLayout weixinCircleButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private LinearLayout sinaButton;
    private LinearLayout helpButton;
    private LinearLayout suggestButton;

    private UMShareListener shareListener;

    private k shareContent;


    public SharePopup(Context context) {
        super(context);
        setupViews();
    }

    @Override
    public View a() {
        return c(R.layout.popup_share_board);
    }

    @Override
    protected Animation b() {
        return a(1, 0, 500);
    }

    @Override
    protected Animation h() {
        return a(0, 1, 500);
    }

    @Override
    public View c() {
        return d(R.id.fl_share);
    }

    @Override
    public View d() {
        return d(R.id.ll_share_board);
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.ll_weixin_circle:
                MobclickAgent.c(r(), "share_wechat_circle");
                shareToWeixin(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ll_weixin:
                MobclickAgent.c(r(), "share_wechat_friend");
                shareToWeixin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_qq:
                MobclickAgent.c(r(), "share_qq_friend");
                shareToQq(SHARE_MEDIA.QQ);
                break;
            case R.id.ll_qzone:
                MobclickAgent.c(r(), "share_qq_qzone");
                shareToQq(SHARE_MEDIA.QZONE);
                break;
            case R.id.ll_sina:
                MobclickAgent.c(r(), "share_weibo");
                shareToSina();
                break;
            case R.id.ll_help:
                MobclickAgent.c(r(), "share_help");
                r().startActivity(new Intent(r(), HelpActivity.class));
                C();
                break;
            case R.id.ll_suggest:
                MobclickAgent.c(r(), "share_feedback");
                r().startActivity(new Intent(r(), SuggestActivity.class));
                C();
                break;
        }
    }

    private void setupViews() {
        weixinButton = (LinearLayout) d(R.id.ll_weixin);
        weixinCircleButton = (LinearLayout) d(R.id.ll_weixin_circle);
        qqButton = (LinearLayout) d(R.id.ll_qq);
        qzoneButton = (LinearLayout) d(R.id.ll_qzone);
        sinaButton = (LinearLayout) d(R.id.ll_sina);
        helpButton = (LinearLayout) d(R.id.ll_help);
        suggestButton = (LinearLayout) d(R.id.ll_suggest);

        weixinButton.setOnClickListener(this);
        weixinCircleButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        suggestButton.setOnClickListener(this);

        // One listener is shared by every ShareAction from this popup.
        shareListener=new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                C();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtils.showLong("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils.showLong("分享失败");
            }

            // Cancelling a share shows no toast.
            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };

        // The share content is built once at construction and reused for every platform. Its url,
        // title and description come from string resources.
        UMImage image = new UMImage(r(), R.mipmap.ic_launcher);
        shareContent = new k(r().getString(R.string.share_url));
        shareContent.b(r().getString(R.string.share_title));
        shareContent.a(image);
        shareContent.a(r().getString(R.string.share_description));

    }

    /**
     * Weibo sharing has no installed-app check, unlike WeChat and QQ. It also adds the launcher
     * icon as an extra and the title as text.
     */
    private void shareToSina() {
        // The (Activity) cast throws ClassCastException unless r() returns an Activity. The same
        // applies in the other share methods.
        new ShareAction((Activity) r())
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(shareContent)
                .withExtra(new UMImage(r(), R.mipmap.ic_launcher))
                .withText(r().getString(R.string.share_title))
                .setCallback(shareListener)
                .share();
    }

    /**
     * type is WEIXIN or WEIXIN_CIRCLE. Both go through the same WeChat availability check.
     */
    private void shareToWeixin(SHARE_MEDIA type) {
        // When the check fails, nothing is shared and only the hint toast is shown.
        if (ShareAppChecker.isWeixinAvailable(r())) {
            new ShareAction((Activity) r())
                    .setPlatform(type)
                    .withMedia(shareContent)
                    .setCallback(shareListener)
                    .share();
        } else {
            C();
            ToastUtils.showShort(R.string.share_weixin_unable_hint);
        }
    }

    /**
     * type is QQ or QZONE. Both are gated on the QQ availability check.
     */
    private void shareToQq(SHARE_MEDIA type) {
        if (ShareAppChecker.isQqAvailable(r())) {
            new ShareAction((Activity) r())
                    .setPlatform(type)
                    .withMedia(shareContent)
                    .setCallback(shareListener)
                    .share();
        } else {
            C();
            ToastUtils.showShort(R.string.share_qq_unable_hint);
        }
    }
}
