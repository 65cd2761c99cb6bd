package com.facebook.ads.rewardedvideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.b.o.a.i_2;
import com.facebook.ads.b.o.a.m_2;
import com.facebook.ads.b.o.a.o_2;
import com.facebook.ads.b.r.f.c;
import com.facebook.ads.b.r.f.c$c;
import com.facebook.ads.b.r.f.c$d;
import com.facebook.ads.b.r.f.c$e;
import com.facebook.ads.b.r.f.c$f;
import com.facebook.ads.b.r.f.c$m;
import com.facebook.ads.b.r.f.c$n;
import com.facebook.ads.b.r.f.c$o;
import com.facebook.ads.b.r.f.c$p;
import com.facebook.ads.b.r.f.c$t;
import com.facebook.ads.b.r.f.c$u;
import com.facebook.ads.b.r.f.c$z;
import com.facebook.ads.b.r.f.d;
import com.facebook.ads.b.r.f.d$n;
import com.facebook.ads.b.r.f.d$o;
import com.facebook.ads.b.r.f.d$p;
import com.facebook.ads.b.r.f.d$q;
import com.facebook.ads.b.r.f.d$r;
import com.facebook.ads.b.r.f.d$u;
import com.facebook.ads.b.r.f.e$h;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedVideoController implements a {
    private static final int sideMargin = (int) (12.0f * o_2.b);
    private static final int bottomMargin = (int) (18.0f * o_2.b);
    private static final int padding = (int) (16.0f * o_2.b);
    private static final int infoHeight = (int) (72.0f * o_2.b);
    private static final int closeButtonSize = (int) (o_2.b * 56.0f);
    private static final int toolbarHeight = (int) (56.0f * o_2.b);
    private static final int skipButtonSize = (int) (28.0f * o_2.b);
    private static final int progressBarHeight = (int) (o_2.b * 20.0f);
    private static final RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(-1, -1);

    private h_2 toolbar;
    private final AudienceNetworkActivity.f_2 backPressedHandler = new AudienceNetworkActivity.f_2() {
        @Override
        public boolean a() {
            // Returns true until the end screen is reached or the toolbar has been tapped once;
            // both set completed.
            return !RewardedVideoController.this.completed;
        }
    };
    private boolean completed = false;
    private final RelativeLayout rootLayout;
    private final RelativeLayout contentLayout;
    private final c$d completionListener = new c$d() {
        @Override
        public void b(c$c event) {
            // adEventListener is nulled in onDestroy, so completion events arriving after destroy
            // are ignored. layoutHelper.h() runs before the end screen is built, and completion is
            // reported only after it is shown.
            if (RewardedVideoController.this.adEventListener != null) {
                RewardedVideoController.this.layoutHelper.h();
                RewardedVideoController.this.showEndScreen();
                RewardedVideoController.this.adEventListener.a(c$z.REWARDED_VIDEO_COMPLETE.e(), event);
            }
        }
    };
    private final c$f errorListener = new c$f() {
        @Override
        public void b(c$e event) {
            // The error is reported only while a listener is attached, but playback is stopped
            // either way.
            if (RewardedVideoController.this.adEventListener != null) {
                RewardedVideoController.this.adEventListener.b(c$z.REWARDED_VIDEO_ERROR.e());
            }
            RewardedVideoController.this.stopVideo();
        }
    };
    private a.a_2 adEventListener;
    private com.facebook.ads.b.r.d.b layoutHelper;
    private final c$n playListener = new c$n() {
        @Override
        public void b(c$m event) {
            if (RewardedVideoController.this.videoView != null) {
                RewardedVideoController.this.videoView.g(com.facebook.ads.b.r.f.a.a.USER_STARTED);
                RewardedVideoController.this.impressionTracker.i();
                RewardedVideoController.this.infoVisible.set(RewardedVideoController.this.videoView.r());
                RewardedVideoController.this.updateInfoVisibility();
            }
        }
    };
    private final c$u eventListener = new c$u() {
        @Override
        public void b(c$t event) {
            RewardedVideoController.this.touchDataHelper.b(event.b(), RewardedVideoController.this.videoView, event.a());
        }
    };
    private final d companionView;
    private final d$u footerView;
    private com.facebook.ads.b.r.d.a infoView;
    private d$n infoFadeHandler;
    private final c$p progressListener = new c$p() {
        @Override
        public void b(c$o event) {
            // Fires once per progress event while 3000 ms or less remain, e.g. duration 30000 and
            // position 27000; the i() check keeps l() from being called again on later events.
            if (RewardedVideoController.this.videoView != null && RewardedVideoController.this.infoFadeHandler != null && RewardedVideoController.this.videoView.getDuration() - RewardedVideoController.this.videoView.getCurrentPosition() <= 3000 && RewardedVideoController.this.infoFadeHandler.i()) {
                RewardedVideoController.this.infoFadeHandler.l();
            }
        }
    };
    private final m_2 touchDataHelper = new m_2();
    private final AtomicBoolean infoVisible = new AtomicBoolean(false);
    private d$r overlay;
    private final com.facebook.ads.b.b.e placement;
    private d$p skipButton;
    private Context context;
    private final com.facebook.ads.b.p.a impressionTracker;
    private c videoView;
    private final com.facebook.ads.b.l.c tracker;
    private final d$o toggleView;
    private final com.facebook.ads.b.b.b adData;

    public RewardedVideoController(Context context, com.facebook.ads.b.l.c tracker, c videoView, a.a_2 adEventListener, com.facebook.ads.b.b.b adData) {
        this.context = context;
        this.adEventListener = adEventListener;
        this.videoView = videoView;
        this.tracker = tracker;
        this.adData = adData;
        this.placement = adData.m();
        this.rootLayout = new RelativeLayout(this.context);
        this.contentLayout = new RelativeLayout(this.context);
        this.footerView = new d$u(this.context);
        this.toggleView = new d$o(this.context);
        this.layoutHelper = new com.facebook.ads.b.r.d.b(this.context, this.tracker, this.adData, this.adEventListener);
        new b$g(this.contentLayout, progressBarHeight).b(this.adData.j());
        this.impressionTracker = new com.facebook.ads.b.p.a(this.videoView, 1, new com.facebook.ads.b.p.a.a_2() {
            @Override
            public void a() {
                // Guarded by touchDataHelper.c(), and touchDataHelper.a() runs before anything is
                // reported.
                if (!RewardedVideoController.this.touchDataHelper.c()) {
                    RewardedVideoController.this.touchDataHelper.a();
                    Map<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(RewardedVideoController.this.adData.b())) {
                        // The "touch" entry is put after l() fills the map, so it replaces any
                        // "touch" key that l() added. Tracking is sent only when adData.b() is
                        // non-empty, but the listener is notified either way.
                        RewardedVideoController.this.impressionTracker.l(map);
                        map.put("touch", i_2.a(RewardedVideoController.this.touchDataHelper.d()));
                        RewardedVideoController.this.tracker.d(RewardedVideoController.this.adData.b(), map);
                    }
                    if (RewardedVideoController.this.adEventListener != null) {
                        RewardedVideoController.this.adEventListener.b(c$z.REWARDED_VIDEO_IMPRESSION.e());
                    }
                }
            }
        });
        this.impressionTracker.j(250);
        this.companionView = new d(this.context, this.tracker, this.videoView, this.adData.b());
        assert this.videoView != null;
        this.videoView.q();
        this.videoView.setIsFullScreen(true);
        this.videoView.setBackgroundColor(-16777216);
        // The same five listeners are removed in onDestroy; keep both lists in step.
        videoView.getEventBus().c(this.completionListener, this.errorListener, this.playListener, this.eventListener, this.progressListener);
    }

    private void layoutForOrientation(int orientation) {
        // Views are re-added on every call, and addView throws on a child that still has a parent,
        // so the layout is cleared first. Adding order sets drawing order: video at the bottom,
        // footer on top.
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(this.videoView, fullScreenParams);
        if (this.infoView != null) {
            o_2.b(this.infoView);
            this.infoView.b(orientation);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            // Rule 12 is ALIGN_PARENT_BOTTOM, and -1/-2 are MATCH_PARENT/WRAP_CONTENT.
            layoutParams.addRule(12);
            this.infoView.setPadding(padding, padding, padding, padding);
            this.contentLayout.addView(this.infoView, layoutParams);
        }
        if (this.skipButton != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
            // Rules 10 and 11 pin the view to the top-right corner.
            layoutParams.addRule(10);
            layoutParams.addRule(11);
            this.skipButton.setPadding(padding, padding, padding, padding);
            this.contentLayout.addView(this.skipButton, layoutParams);
        }
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(skipButtonSize, skipButtonSize);
        layoutParams2.addRule(10);
        layoutParams2.addRule(11);
        // The top margin adds toolbarHeight so the toggle sits below the toolbar strip. If o_2.b
        // is 2.0, that is 112 + 24 = 136 px.
        layoutParams2.setMargins(sideMargin, toolbarHeight + sideMargin, sideMargin, bottomMargin);
        this.contentLayout.addView(this.toggleView, layoutParams2);
        updateInfoVisibility();
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams3.addRule(12);
        this.contentLayout.addView(this.footerView, layoutParams3);
    }

    private void initViews() {
        if (this.videoView == null) {
            return;
        }
        this.videoView.n();
        this.videoView.h(new d$q(this.context));
        this.videoView.h(this.toggleView);
        this.videoView.h(this.footerView);
        this.overlay = new d$r(this.context, true);
        d$n overlayFadeHandler = new d$n(this.overlay, d$n.f_2.FADE_OUT_ON_PLAY, true);
        this.videoView.h(this.overlay);
        this.videoView.h(overlayFadeHandler);
        this.infoView = new com.facebook.ads.b.r.d.a(this.context, infoHeight, this.placement, this.tracker, this.adEventListener, this.layoutHelper.d() == com.facebook.ads.b.r.d.b.d.INFO, this.layoutHelper.d() == com.facebook.ads.b.r.d.b.d.INFO);
        this.infoView.setInfo(this.adData);
        this.infoFadeHandler = new d$n(this.infoView, d$n.f_2.FADE_OUT_ON_PLAY, true);
        this.videoView.h(this.infoFadeHandler);
        // A skip button is made only when layoutHelper.b() holds and k() is positive. A toolbar is
        // made only when b() is false. When b() holds and k() <= 0, neither exists.
        if (this.layoutHelper.b() && this.adData.k() > 0) {
            this.skipButton = new d$p(this.context, this.adData.k(), -12286980);
            this.skipButton.setButtonMode(d$p.d.SKIP_BUTTON_MODE);
            this.skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping needs e() to be true and a non-zero skip count.
                    if (RewardedVideoController.this.skipButton != null && RewardedVideoController.this.skipButton.e() && RewardedVideoController.this.skipButton.getSkipSeconds() != 0 && RewardedVideoController.this.videoView != null) {
                        RewardedVideoController.this.videoView.o();
                    }
                }
            });
            this.videoView.h(this.skipButton);
        } else if (!this.layoutHelper.b()) {
            this.toolbar = new h_2(this.context);
            this.toolbar.e(this.adData.e(), this.adData.i(), this.adData.t(), this.adData.q(), this.adData.b(), this.adData.k());
            if (this.adData.k() <= 0) {
                this.toolbar.i();
            }
            if (this.layoutHelper.d() != com.facebook.ads.b.r.d.b.d.INFO) {
                this.toolbar.k();
            }
            this.toolbar.setToolbarListener(new h_2.g_2() {
                @Override
                public void a() {
                    // The first tap marks the ad completed and calls o() on the video. Later taps
                    // ask the listener to end the activity.
                    if (!RewardedVideoController.this.completed && RewardedVideoController.this.videoView != null) {
                        RewardedVideoController.this.completed = true;
                        RewardedVideoController.this.videoView.o();
                    } else if (RewardedVideoController.this.completed && RewardedVideoController.this.adEventListener != null) {
                        RewardedVideoController.this.adEventListener.b(c$z.REWARDED_VIDEO_END_ACTIVITY.e());
                    }
                }
            });
            this.videoView.h(this.toolbar);
        }
    }

    private void showEndScreen() {
        // Set first, so the back handler and toolbar see the completed state before any view
        // changes.
        this.completed = true;
        // Added before the transition starts, so the dimming layer appears at once rather than
        // being animated.
        addDimmingLayer();
        // beginDelayedTransition records the current scene and animates only changes made after
        // it, so it must run before the views below are hidden or added.
        beginTransition();
        if (this.videoView != null) {
            this.videoView.n();
            // 4 is INVISIBLE: the video keeps its space in the layout.
            this.videoView.setVisibility(4);
        }
        if (this.toolbar != null) {
            this.toolbar.f(true);
            this.toolbar.k();
        }
        o_2.e(this.videoView, this.skipButton, this.toggleView, this.footerView);
        RelativeLayout.LayoutParams layoutParams;
        Pair endScreen = this.layoutHelper.f();
        switch ((com.facebook.ads.b.r.d.b.d) endScreen.first) {
            case INFO:
                o_2.e(this.infoView);
                layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(15);
                layoutParams.setMargins(padding, padding, padding, padding);
                break;
            case SCREENSHOTS:
                if (this.infoView != null) {
                    this.infoView.setVisibility(0);
                    this.infoView.a();
                }
                layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.setMargins(0, toolbarHeight, 0, 0);
                // Rule 2 is ABOVE, so the screenshots fill the space between the toolbar strip and
                // the info view.
                layoutParams.addRule(2, this.infoView.getId());
                break;
            case MARKUP:
                o_2.e(this.infoView);
                // Markup fills the whole content area and returns early; it skips the shared
                // addView below.
                this.contentLayout.addView((View) endScreen.second, fullScreenParams);
                return;
            default:
                return;
        }
        this.contentLayout.addView((View) endScreen.second, layoutParams);
    }

    private void beginTransition() {
        // Transitions run only on API levels above 19; on older ones the end screen appears
        // without animation.
        if (Build.VERSION.SDK_INT > 19) {
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.setDuration(200);
            transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());
            TransitionManager.beginDelayedTransition(this.contentLayout, transitionSet);
        }
    }

    // Translucent dark layer placed beneath the end screen content
    private void addDimmingLayer() {
        if (this.context != null) {
            FrameLayout frameLayout = new FrameLayout(this.context);
            frameLayout.setLayoutParams(fullScreenParams);
            o_2.c(frameLayout, -1509949440);
            // Index 0 puts the layer behind every child already in the content layout.
            this.contentLayout.addView(frameLayout, 0);
        }
    }

    private void updateInfoVisibility() {
        // 0 is VISIBLE and 8 is GONE, so a hidden toggle takes no space.
        this.toggleView.setVisibility(this.infoVisible.get() ? 0 : 8);
    }

    @Override
    public void a() {
        pauseVideo();
    }

    @Override
    public void b() {
        // Resumes from the current position only when paused. After onDestroy, videoView and
        // adEventListener are null, so this does nothing.
        if (isPaused() && this.videoView != null && this.adEventListener != null) {
            this.videoView.f(this.videoView.getCurrentPosition());
            this.videoView.g(com.facebook.ads.b.r.f.a.a.USER_STARTED);
        }
    }

    @Override
    public void c(Bundle bundle) {

    }

    @Override
    public void d(Intent intent, Bundle bundle, AudienceNetworkActivity audienceNetworkActivity) {
        if (this.videoView != null && this.adEventListener != null) {
            // initViews must run before layoutForOrientation, which places the info view and skip
            // button created here.
            initViews();
            audienceNetworkActivity.h(this.backPressedHandler);
            if (!TextUtils.isEmpty(this.adData.a())) {
                // Nothing is loaded when adData.a() is empty. Otherwise r() is used when
                // non-empty, else a().
                this.videoView.setVideoURI(!TextUtils.isEmpty(this.adData.r()) ? this.adData.r() : this.adData.a());
            }
            layoutForOrientation(audienceNetworkActivity.getResources().getConfiguration().orientation);
            // The content layout is added before the toolbar, so the toolbar is drawn above the
            // video.
            this.rootLayout.addView(this.contentLayout, fullScreenParams);
            if (this.toolbar != null) {
                o_2.b(this.toolbar);
                this.toolbar.d(this.placement, true);
                this.rootLayout.addView(this.toolbar, new RelativeLayout.LayoutParams(-1, toolbarHeight));
            }
            this.rootLayout.setLayoutParams(fullScreenParams);
            this.adEventListener.c(this.rootLayout);
            // Playback starts only after the root layout has been handed to the listener.
            this.videoView.g(com.facebook.ads.b.r.f.a.a.USER_STARTED);
        }
    }

    @Override
    public void e(a.a_2 listener) {

    }

    public void pauseVideo() {
        if (this.videoView != null) {
            this.videoView.i(true);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (this.infoView != null) {
            this.infoView.b(configuration.orientation);
        }
    }

    public boolean isPaused() {
        // A missing video counts as paused.
        return this.videoView == null || this.videoView.getState() == e$h.PAUSED;
    }

    public void stopVideo() {
        if (this.videoView != null) {
            this.videoView.p();
            this.videoView.s();
        }
        if (this.impressionTracker != null) {
            this.impressionTracker.o();
        }
    }

    @Override
    public void onDestroy() {
        // Playback is stopped and listeners removed before videoView is nulled below, since both
        // need the reference.
        stopVideo();
        if (this.videoView != null) {
            this.videoView.getEventBus().f(this.completionListener, this.errorListener, this.playListener, this.eventListener, this.progressListener);
        }
        // Built like the impression report: l() fills the map, then "touch" is put over it.
        if (!TextUtils.isEmpty(this.adData.b())) {
            Map<String, String> map = new HashMap<>();
            this.impressionTracker.l(map);
            map.put("touch", i_2.a(this.touchDataHelper.d()));
            this.tracker.e(this.adData.b(), map);
        }
        if (this.toolbar != null) {
            // Clears the listener so taps after destroy don't reach this controller.
            this.toolbar.setToolbarListener(null);
        }
        this.companionView.w();
        this.videoView = null;
        this.layoutHelper.j();
        this.skipButton = null;
        this.infoView = null;
        this.infoFadeHandler = null;
        this.adEventListener = null;
        this.context = null;
        this.footerView.d();
    }

}
