/*
 * Share board popup. Each tile logs an analytics event with MobclickAgent and then either shares
 * one fixed web link through Umeng's ShareAction or opens the help or feedback screen. The link,
 * title, description and thumbnail are built once in setupViews and reused by every share. A
 * single listener closes the popup when sharing starts and shows a toast on success or failure.
 * WeChat and QQ targets first check that the app is available and otherwise close the popup with a
 * hint; Weibo is shared without that check.
 */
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
import razerdp.basepopup.BasePopupWindow;
import com.beltedor.watermark.SuggestActivity;
import com.beltedor.watermark.util.ShareAppChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SharePopup extends BasePopupWindow implements View.OnClickListener {


    private LinearLayout weixinButton;
    private LinearLayout weixinCircleButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private LinearLayout sinaButton;
    private LinearLayout helpButton;
    private LinearLayout suggestButton;

    /**
     * Built once in setupViews and passed to every ShareAction, so all platforms get the same
     * start, result, error and cancel handling.
     */
    private UMShareListener shareListener;

    /**
     * Web link payload reused by every platform. It is set before any click can reach the share
     * methods, because setupViews runs in the constructor.
     */
    private UMWeb shareContent;


    public SharePopup(Context context) {
        super(context);
        // Runs after super(context), because it looks up the tiles in the popup view and builds
        // the share payload.
        setupViews();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_share_board);
    }

    @Override
    protected Animation initShowAnimation() {
        // Show and exit pass the same translate arguments in reverse order, both over 500 ms, so
        // the board leaves along the path it came in on.
        return getTranslateAnimation(1, 0, 500);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateAnimation(0, 1, 500);
    }

    @Override
    public View getClickToDismissView() {
        // Taps on fl_share close the popup. The board itself is ll_share_board, which the
        // animations move.
        return findViewById(R.id.fl_share);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.ll_share_board);
    }

    @Override
    public void onClick(View v) {
        // Each branch logs its event before acting, so the event is recorded even when the target
        // app turns out to be unavailable. Circle and friend both use shareToWeixin and differ
        // only in SHARE_MEDIA; QQ and Qzone likewise both use shareToQq.
        switch (v.getId()) {
            case R.id.ll_weixin_circle:
                MobclickAgent.onEvent(getContext(), "share_wechat_circle");
                shareToWeixin(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ll_weixin:
                MobclickAgent.onEvent(getContext(), "share_wechat_friend");
                shareToWeixin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_qq:
                MobclickAgent.onEvent(getContext(), "share_qq_friend");
                shareToQq(SHARE_MEDIA.QQ);
                break;
            case R.id.ll_qzone:
                MobclickAgent.onEvent(getContext(), "share_qq_qzone");
                shareToQq(SHARE_MEDIA.QZONE);
                break;
            case R.id.ll_sina:
                MobclickAgent.onEvent(getContext(), "share_weibo");
                shareToSina();
                break;
            case R.id.ll_help:
                MobclickAgent.onEvent(getContext(), "share_help");
                // The activity is started from the popup's context, then the popup closes without
                // its exit animation.
                getContext().startActivity(new Intent(getContext(), HelpActivity.class));
                dismissWithOutAnima();
                break;
            case R.id.ll_suggest:
                MobclickAgent.onEvent(getContext(), "share_feedback");
                getContext().startActivity(new Intent(getContext(), SuggestActivity.class));
                dismissWithOutAnima();
                break;
        }
    }

    private void setupViews() {
        weixinButton = (LinearLayout) findViewById(R.id.ll_weixin);
        weixinCircleButton = (LinearLayout) findViewById(R.id.ll_weixin_circle);
        qqButton = (LinearLayout) findViewById(R.id.ll_qq);
        qzoneButton = (LinearLayout) findViewById(R.id.ll_qzone);
        sinaButton = (LinearLayout) findViewById(R.id.ll_sina);
        helpButton = (LinearLayout) findViewById(R.id.ll_help);
        suggestButton = (LinearLayout) findViewById(R.id.ll_suggest);

        weixinButton.setOnClickListener(this);
        weixinCircleButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        suggestButton.setOnClickListener(this);

        shareListener=new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // The board closes as soon as Umeng reports that sharing has begun, before any
                // result arrives.
                dismissWithOutAnima();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // A long toast reports success here and failure in onError; a cancel shows
                // nothing.
                ToastUtils.showLong("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils.showLong("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };

        // The launcher icon serves as the link's thumbnail. The URL, title and description come
        // from string resources.
        UMImage image = new UMImage(getContext(), R.mipmap.ic_launcher);
        shareContent = new UMWeb(getContext().getString(R.string.share_url));
        shareContent.setTitle(getContext().getString(R.string.share_title));
        shareContent.setThumb(image);
        shareContent.setDescription(getContext().getString(R.string.share_description));

    }

    /**
     * Unlike WeChat and QQ, Weibo also gets the icon as an extra and the title as text alongside
     * the link.
     */
    private void shareToSina() {
        // The (Activity) cast throws ClassCastException unless getContext() returns an Activity. The same
        // applies in the other share methods.
        new ShareAction((Activity) getContext())
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(shareContent)
                .withExtra(new UMImage(getContext(), R.mipmap.ic_launcher))
                .withText(getContext().getString(R.string.share_title))
                .setCallback(shareListener)
                .share();
    }

    private void shareToWeixin(SHARE_MEDIA type) {
        // ShareAppChecker decides whether WeChat can be used. If it cannot, nothing is sent and
        // the popup closes before the hint toast appears.
        if (ShareAppChecker.isWeixinAvailable(getContext())) {
            new ShareAction((Activity) getContext())
                    .setPlatform(type)
                    .withMedia(shareContent)
                    .setCallback(shareListener)
                    .share();
        } else {
            dismissWithOutAnima();
            ToastUtils.showShort(R.string.share_weixin_unable_hint);
        }
    }

    private void shareToQq(SHARE_MEDIA type) {
        // Same pattern as shareToWeixin, with the QQ check and the QQ hint. The type argument
        // picks QQ friend or Qzone.
        if (ShareAppChecker.isQqAvailable(getContext())) {
            new ShareAction((Activity) getContext())
                    .setPlatform(type)
                    .withMedia(shareContent)
                    .setCallback(shareListener)
                    .share();
        } else {
            dismissWithOutAnima();
            ToastUtils.showShort(R.string.share_qq_unable_hint);
        }
    }
}
