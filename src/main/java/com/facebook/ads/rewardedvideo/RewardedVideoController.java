/*
 * Shows a rewarded video ad full screen inside a host activity, then replaces the video with an
 * end card when playback completes. The constructor sets up the video view and registers five
 * subscribers on its event bus. onActivityCreate then builds the plugins, lays out the views,
 * passes the root layout to the listener and starts playback. Play, progress, completion and error
 * events drive everything after that: play starts viewability tracking, which logs one impression,
 * and completion builds the end screen. The completed flag is shared by the back-button
 * interceptor, the toolbar close handler and showEndScreen, and onDestroy releases everything in a
 * fixed order.
 */
package com.facebook.ads.rewardedvideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.internal.util.JsonStrings;
import com.facebook.ads.internal.util.TouchDataRecorder;
import com.facebook.ads.internal.util.ViewUtils;
import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.CompletionEvent;
import com.facebook.ads.internal.view.video.CompletionSubscriber;
import com.facebook.ads.internal.view.video.ErrorEvent;
import com.facebook.ads.internal.view.video.ErrorSubscriber;
import com.facebook.ads.internal.view.video.PlayEvent;
import com.facebook.ads.internal.view.video.PlaySubscriber;
import com.facebook.ads.internal.view.video.ProgressEvent;
import com.facebook.ads.internal.view.video.ProgressSubscriber;
import com.facebook.ads.internal.view.video.TouchEvent;
import com.facebook.ads.internal.view.video.TouchSubscriber;
import com.facebook.ads.internal.view.video.VideoEventLogger;
import com.facebook.ads.internal.view.video.plugins.FadePlugin;
import com.facebook.ads.internal.view.video.plugins.VolumeTogglePlugin;
import com.facebook.ads.internal.view.video.plugins.SkipButtonPlugin;
import com.facebook.ads.internal.view.video.plugins.BufferingSpinnerPlugin;
import com.facebook.ads.internal.view.video.plugins.OverlayPlugin;
import com.facebook.ads.internal.view.video.plugins.ProgressBarPlugin;
import com.facebook.ads.internal.view.video.VideoState;
import com.facebook.ads.internal.view.video.StartMethod;
import com.facebook.ads.internal.view.endcard.AdInfoView;
import com.facebook.ads.internal.view.endcard.EndCardController;
import com.facebook.ads.internal.view.endcard.EndCardType;
import com.facebook.ads.internal.adapters.AdPlacement;
import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.logging.AdEventTracker;
import com.facebook.ads.internal.viewability.ViewabilityChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedVideoController implements AdActivityController {
    /**
     * Each size is a dp value multiplied by ViewUtils.DENSITY and truncated to whole pixels; at
     * density 1.5, sideMargin is 18 px and bottomMargin is 27 px.
     */
    private static final int sideMargin = (int) (12.0f * ViewUtils.DENSITY);
    private static final int bottomMargin = (int) (18.0f * ViewUtils.DENSITY);
    private static final int padding = (int) (16.0f * ViewUtils.DENSITY);
    private static final int infoHeight = (int) (72.0f * ViewUtils.DENSITY);
    /**
     * closeButtonSize sizes the square skip button in layoutForOrientation, while skipButtonSize
     * sizes the volume toggle; both toolbar and close sizes are 56 dp.
     */
    private static final int closeButtonSize = (int) (ViewUtils.DENSITY * 56.0f);
    private static final int toolbarHeight = (int) (56.0f * ViewUtils.DENSITY);
    private static final int skipButtonSize = (int) (28.0f * ViewUtils.DENSITY);
    /**
     * Used only as the argument to BlurredBackgroundLoader; the footer's own height wraps its
     * content.
     */
    private static final int progressBarHeight = (int) (ViewUtils.DENSITY * 20.0f);
    /**
     * One shared instance is reused for the video, contentLayout, rootLayout, the dimming layer
     * and the MARKUP end card, so no code adds rules or margins to it.
     */
    private static final RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Created only in initViews when the end card does not use a skip button; otherwise it stays
     * null, and every use checks for that.
     */
    private RewardedVideoToolbar toolbar;
    /**
     * Returns true while completed is false, so back presses are intercepted until the end screen
     * has been shown or the close button has been tapped once.
     */
    private final AudienceNetworkActivity.BackButtonInterceptor backPressedHandler = new AudienceNetworkActivity.BackButtonInterceptor() {
        @Override
        public boolean interceptBackButton() {
            return !RewardedVideoController.this.completed;
        }
    };
    /**
     * Set by showEndScreen and by the first close tap; nothing resets it.
     */
    private boolean completed = false;
    /**
     * rootLayout holds contentLayout with the toolbar above it, while contentLayout holds the
     * video, its overlays, the dimming layer and later the end card.
     */
    private final RelativeLayout rootLayout;
    private final RelativeLayout contentLayout;
    private final CompletionSubscriber completionListener = new CompletionSubscriber() {
        @Override
        public void onEvent(CompletionEvent event) {
            // adEventListener is nulled in onDestroy, so completion events arriving after destroy
            // are ignored. layoutHelper.prepareEndCard() runs before the end screen is built, and
            // completion is reported only after it is shown.
            if (RewardedVideoController.this.adEventListener != null) {
                RewardedVideoController.this.layoutHelper.prepareEndCard();
                RewardedVideoController.this.showEndScreen();
                RewardedVideoController.this.adEventListener.onEvent(RewardedVideoEvent.REWARDED_VIDEO_COMPLETE.getEventName(), event);
            }
        }
    };
    /**
     * The listener hears of the error before stopVideo stops and destroys the player; the
     * videoView field itself stays set until onDestroy.
     */
    private final ErrorSubscriber errorListener = new ErrorSubscriber() {
        @Override
        public void onEvent(ErrorEvent event) {
            if (RewardedVideoController.this.adEventListener != null) {
                RewardedVideoController.this.adEventListener.onEvent(RewardedVideoEvent.REWARDED_VIDEO_ERROR.getEventName());
            }
            RewardedVideoController.this.stopVideo();
        }
    };
    /**
     * The same listener is handed to EndCardController and AdInfoView when they are constructed.
     */
    private AdActivityController.Listener adEventListener;
    /**
     * initViews reads its end card type and skip-button choice before any end card exists;
     * buildEndCard is called only from showEndScreen.
     */
    private EndCardController layoutHelper;
    private final PlaySubscriber playListener = new PlaySubscriber() {
        @Override
        public void onEvent(PlayEvent event) {
            if (RewardedVideoController.this.videoView != null) {
                RewardedVideoController.this.videoView.start(StartMethod.USER_STARTED);
                RewardedVideoController.this.impressionTracker.startTracking();
                RewardedVideoController.this.infoVisible.set(RewardedVideoController.this.videoView.hasAudio());
                RewardedVideoController.this.updateInfoVisibility();
            }
        }
    };
    private final TouchSubscriber eventListener = new TouchSubscriber() {
        @Override
        public void onEvent(TouchEvent event) {
            // Touches are recorded relative to the video view; the collected data is later
            // serialized under "touch" in the impression and video-end reports.
            RewardedVideoController.this.touchDataHelper.record(event.getMotionEvent(), RewardedVideoController.this.videoView, event.getView());
        }
    };
    /**
     * Built with the client token and destroyed in onDestroy; nothing else here calls it.
     */
    private final VideoEventLogger companionView;
    /**
     * The progress bar is both a video plugin, added in initViews, and a child of contentLayout,
     * added in layoutForOrientation.
     */
    private final ProgressBarPlugin footerView;
    private AdInfoView infoView;
    private FadePlugin infoFadeHandler;
    private final ProgressSubscriber progressListener = new ProgressSubscriber() {
        @Override
        public void onEvent(ProgressEvent event) {
            // Fires once per progress event while 3000 ms or less remain, e.g. duration 30000 and
            // position 27000; the isAutoFadeEnabled() check keeps showPermanently() from being
            // called again on later events.
            if (RewardedVideoController.this.videoView != null && RewardedVideoController.this.infoFadeHandler != null && RewardedVideoController.this.videoView.getDuration() - RewardedVideoController.this.videoView.getCurrentPosition() <= 3000 && RewardedVideoController.this.infoFadeHandler.isAutoFadeEnabled()) {
                RewardedVideoController.this.infoFadeHandler.showPermanently();
            }
        }
    };
    private final TouchDataRecorder touchDataHelper = new TouchDataRecorder();
    /**
     * Starts false, so the toggle stays GONE until a play event finds audio.
     */
    private final AtomicBoolean infoVisible = new AtomicBoolean(false);
    private OverlayPlugin overlay;
    private final AdPlacement placement;
    private SkipButtonPlugin skipButton;
    private Context context;
    private final ViewabilityChecker impressionTracker;
    private AdVideoView videoView;
    private final AdEventTracker tracker;
    private final VolumeTogglePlugin toggleView;
    private final RewardedVideoAdData adData;

    public RewardedVideoController(Context context, AdEventTracker tracker, AdVideoView videoView, AdActivityController.Listener adEventListener, RewardedVideoAdData adData) {
        this.context = context;
        this.adEventListener = adEventListener;
        this.videoView = videoView;
        this.tracker = tracker;
        this.adData = adData;
        this.placement = adData.getPlacement();
        // The layouts and plugins live in final fields for the controller's lifetime; the blurred
        // background starts loading into contentLayout before any child is added.
        this.rootLayout = new RelativeLayout(this.context);
        this.contentLayout = new RelativeLayout(this.context);
        this.footerView = new ProgressBarPlugin(this.context);
        this.toggleView = new VolumeTogglePlugin(this.context);
        this.layoutHelper = new EndCardController(this.context, this.tracker, this.adData, this.adEventListener);
        new BlurredBackgroundLoader(this.contentLayout, progressBarHeight).load(this.adData.getBackgroundImageUrl());
        // The checker watches videoView but only begins when the play listener calls
        // startTracking.
        this.impressionTracker = new ViewabilityChecker(this.videoView, 1, new ViewabilityChecker.Listener() {
            @Override
            public void onViewable() {
                // Guarded by touchDataHelper.isImpressionLogged(), and touchDataHelper.setImpressionLogged()
                // runs before anything is reported.
                if (!RewardedVideoController.this.touchDataHelper.isImpressionLogged()) {
                    RewardedVideoController.this.touchDataHelper.setImpressionLogged();
                    Map<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(RewardedVideoController.this.adData.getClientToken())) {
                        // The "touch" entry is put after addViewabilityData() fills the map, so it
                        // replaces any "touch" key that it added. Tracking is sent only when
                        // adData.getClientToken() is non-empty, but the listener is notified either way.
                        RewardedVideoController.this.impressionTracker.addViewabilityData(map);
                        map.put("touch", JsonStrings.fromMap(RewardedVideoController.this.touchDataHelper.getTouchData()));
                        RewardedVideoController.this.tracker.logImpression(RewardedVideoController.this.adData.getClientToken(), map);
                    }
                    if (RewardedVideoController.this.adEventListener != null) {
                        RewardedVideoController.this.adEventListener.onEvent(RewardedVideoEvent.REWARDED_VIDEO_IMPRESSION.getEventName());
                    }
                }
            }
        });
        // The video must stay viewable for at least 250 ms before onViewable fires.
        this.impressionTracker.setMinimumViewableMillis(250);
        this.companionView = new VideoEventLogger(this.context, this.tracker, this.videoView, this.adData.getClientToken());
        assert this.videoView != null;
        // With autoplay off, playback begins only through the explicit start calls in
        // onActivityCreate, the play listener and onActivityResume.
        this.videoView.disableAutoplay();
        this.videoView.setIsFullScreen(true);
        this.videoView.setBackgroundColor(Color.BLACK);
        // Field initializers run before the constructor body, so all five subscribers are non-null
        // here; onDestroy unregisters the same five.
        videoView.getEventBus().register(this.completionListener, this.errorListener, this.playListener, this.eventListener, this.progressListener);
    }

    /**
     * Rebuilds contentLayout from scratch; children are added in drawing order, with the video at
     * the bottom and the progress footer on top. The orientation only affects infoView.
     */
    private void layoutForOrientation(int orientation) {
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(this.videoView, fullScreenParams);
        if (this.infoView != null) {
            // addView fails for a view that already has a parent, so the info view is detached
            // first.
            ViewUtils.removeFromParent(this.infoView);
            this.infoView.updateLayout(orientation);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.infoView.setPadding(padding, padding, padding, padding);
            this.contentLayout.addView(this.infoView, layoutParams);
        }
        if (this.skipButton != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.skipButton.setPadding(padding, padding, padding, padding);
            this.contentLayout.addView(this.skipButton, layoutParams);
        }
        // The volume toggle is a 28 dp square in the top-right corner.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(skipButtonSize, skipButtonSize);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The top margin adds toolbarHeight so the toggle sits below the toolbar strip. If ViewUtils.DENSITY
        // is 2.0, that is 112 + 24 = 136 px.
        layoutParams2.setMargins(sideMargin, toolbarHeight + sideMargin, sideMargin, bottomMargin);
        this.contentLayout.addView(this.toggleView, layoutParams2);
        // Applied after the toggle is added, so it stays hidden until play has reported audio.
        updateInfoVisibility();
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added last, so the footer draws above the info view, which is also bottom-aligned.
        this.contentLayout.addView(this.footerView, layoutParams3);
    }

    private void initViews() {
        if (this.videoView == null) {
            return;
        }
        // Clearing the plugins first means a second call does not stack duplicates.
        this.videoView.removeAllPlugins();
        this.videoView.addPlugin(new BufferingSpinnerPlugin(this.context));
        this.videoView.addPlugin(this.toggleView);
        this.videoView.addPlugin(this.footerView);
        this.overlay = new OverlayPlugin(this.context, true);
        // The overlay and its fade handler are both added as plugins; the fade hides the overlay
        // once playback starts.
        FadePlugin overlayFadeHandler = new FadePlugin(this.overlay, FadePlugin.Mode.FADE_OUT_ON_PLAY, true);
        this.videoView.addPlugin(this.overlay);
        this.videoView.addPlugin(overlayFadeHandler);
        // Both flags are true only when the end card type is INFO.
        this.infoView = new AdInfoView(this.context, infoHeight, this.placement, this.tracker, this.adEventListener, this.layoutHelper.getEndCardType() == EndCardType.INFO, this.layoutHelper.getEndCardType() == EndCardType.INFO);
        this.infoView.setInfo(this.adData);
        // Kept in a field because progressListener calls showPermanently on it near the end of the
        // video.
        this.infoFadeHandler = new FadePlugin(this.infoView, FadePlugin.Mode.FADE_OUT_ON_PLAY, true);
        this.videoView.addPlugin(this.infoFadeHandler);
        // A skip button is made only when layoutHelper.usesSkipButton() holds and
        // getSkipAfterSeconds() is positive. A toolbar is made only when usesSkipButton() is false.
        // When usesSkipButton() holds and getSkipAfterSeconds() <= 0, neither exists.
        if (this.layoutHelper.usesSkipButton() && this.adData.getSkipAfterSeconds() > 0) {
            // The button is built with the skip delay in seconds and a fixed ARGB colour int.
            this.skipButton = new SkipButtonPlugin(this.context, this.adData.getSkipAfterSeconds(), -12286980);
            this.skipButton.setButtonMode(SkipButtonPlugin.ButtonMode.SKIP_BUTTON_MODE);
            this.skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping needs canSkip() to be true and a non-zero skip count.
                    if (RewardedVideoController.this.skipButton != null && RewardedVideoController.this.skipButton.canSkip() && RewardedVideoController.this.skipButton.getSkipSeconds() != 0 && RewardedVideoController.this.videoView != null) {
                        RewardedVideoController.this.videoView.skip();
                    }
                }
            });
            this.videoView.addPlugin(this.skipButton);
        } else if (!this.layoutHelper.usesSkipButton()) {
            this.toolbar = new RewardedVideoToolbar(this.context);
            this.toolbar.setAdInfo(this.adData.getTitle(), this.adData.getSubtitle(), this.adData.getIconUrl(), this.adData.getCallToAction(), this.adData.getClientToken(), this.adData.getSkipAfterSeconds());
            // With no skip delay, the toolbar shows no countdown.
            if (this.adData.getSkipAfterSeconds() <= 0) {
                this.toolbar.hideCountdown();
            }
            // For an INFO end card the ad details are held back until showEndScreen shows them.
            if (this.layoutHelper.getEndCardType() != EndCardType.INFO) {
                this.toolbar.showAdDetails();
            }
            this.toolbar.setToolbarListener(new RewardedVideoToolbar.ToolbarListener() {
                @Override
                public void onCloseClicked() {
                    // The first tap marks the ad completed and calls skip() on the video. Later taps
                    // ask the listener to end the activity.
                    if (!RewardedVideoController.this.completed && RewardedVideoController.this.videoView != null) {
                        RewardedVideoController.this.completed = true;
                        RewardedVideoController.this.videoView.skip();
                    } else if (RewardedVideoController.this.completed && RewardedVideoController.this.adEventListener != null) {
                        RewardedVideoController.this.adEventListener.onEvent(RewardedVideoEvent.REWARDED_VIDEO_END_ACTIVITY.getEventName());
                    }
                }
            });
            // The toolbar is a plugin here; onActivityCreate later moves it into rootLayout.
            this.videoView.addPlugin(this.toolbar);
        }
    }

    private void showEndScreen() {
        // Setting completed first switches the back interceptor and the close handler to their
        // finished behaviour before any views change.
        this.completed = true;
        // The dimming layer is added before beginTransition, so it is part of the starting scene.
        // The plugin removal, hiding and end-card insertion that follow are the changes the
        // transition animates.
        addDimmingLayer();
        beginTransition();
        if (this.videoView != null) {
            this.videoView.removeAllPlugins();
            // The video keeps its space in the layout.
            this.videoView.setVisibility(View.INVISIBLE);
        }
        if (this.toolbar != null) {
            this.toolbar.setCompleted(true);
            this.toolbar.showAdDetails();
        }
        ViewUtils.hide(this.videoView, this.skipButton, this.toggleView, this.footerView);
        RelativeLayout.LayoutParams layoutParams;
        // buildEndCard returns the end card type paired with its view, and the raw Pair is cast
        // where it is used.
        Pair endScreen = this.layoutHelper.buildEndCard();
        switch ((EndCardType) endScreen.first) {
            case INFO:
                // The INFO end card takes the info view's place, centred vertically with 16 dp
                // margins.
                ViewUtils.hide(this.infoView);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.setMargins(padding, padding, padding, padding);
                break;
            case SCREENSHOTS:
                // For screenshots, the info view stays visible in its full form below them.
                if (this.infoView != null) {
                    this.infoView.setVisibility(View.VISIBLE);
                    this.infoView.showFullInfo();
                }
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, toolbarHeight, 0, 0);
                // The screenshots fill the space between the toolbar strip and the info view.
                layoutParams.addRule(RelativeLayout.ABOVE, this.infoView.getId());
                break;
            case MARKUP:
                ViewUtils.hide(this.infoView);
                // A markup end card fills the whole content area and returns early, skipping the
                // shared addView below.
                this.contentLayout.addView((View) endScreen.second, fullScreenParams);
                return;
            default:
                // Any other type adds no view, leaving only the dimming layer and the invisible
                // video.
                return;
        }
        this.contentLayout.addView((View) endScreen.second, layoutParams);
    }

    private void beginTransition() {
        // The transition runs only on API levels above 19; older devices apply the changes at
        // once.
        if (Build.VERSION.SDK_INT > 19) {
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.setDuration(200);
            transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // Scoped to contentLayout, so the toolbar in rootLayout is not animated.
            TransitionManager.beginDelayedTransition(this.contentLayout, transitionSet);
        }
    }

    // Translucent dark layer placed beneath the end screen content
    private void addDimmingLayer() {
        // context is nulled in onDestroy, so no layer is added after that.
        if (this.context != null) {
            FrameLayout frameLayout = new FrameLayout(this.context);
            frameLayout.setLayoutParams(fullScreenParams);
            ViewUtils.setBackgroundColor(frameLayout, -1509949440);
            // Index 0 puts the layer beneath every existing child, including the invisible video.
            this.contentLayout.addView(frameLayout, 0);
        }
    }

    private void updateInfoVisibility() {
        // A hidden toggle takes no space.
        this.toggleView.setVisibility(this.infoVisible.get() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityPause() {
        pauseVideo();
    }

    @Override
    public void onActivityResume() {
        // Playback restarts only when the video is paused and the listener is still set, so it
        // never restarts after onDestroy. Seeking to the current position first puts the player
        // back where it stopped.
        if (isPaused() && this.videoView != null && this.adEventListener != null) {
            this.videoView.seekTo(this.videoView.getCurrentPosition());
            this.videoView.start(StartMethod.USER_STARTED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onActivityCreate(Intent intent, Bundle bundle, AudienceNetworkActivity audienceNetworkActivity) {
        // Nothing is built unless both the video view and the listener exist.
        if (this.videoView != null && this.adEventListener != null) {
            // initViews must run before layoutForOrientation, which places infoView and skipButton
            // only if they exist.
            initViews();
            audienceNetworkActivity.addBackButtonInterceptor(this.backPressedHandler);
            if (!TextUtils.isEmpty(this.adData.getVideoUrl())) {
                // Nothing is loaded when adData.getVideoUrl() is empty. Otherwise getCachedVideoUrl()
                // is used when non-empty, else getVideoUrl().
                this.videoView.setVideoURI(!TextUtils.isEmpty(this.adData.getCachedVideoUrl()) ? this.adData.getCachedVideoUrl() : this.adData.getVideoUrl());
            }
            layoutForOrientation(audienceNetworkActivity.getResources().getConfiguration().orientation);
            // contentLayout is added before the toolbar, so the toolbar draws over the top strip
            // that the toggle margin and screenshot margin leave free.
            this.rootLayout.addView(this.contentLayout, fullScreenParams);
            if (this.toolbar != null) {
                // The toolbar was attached as a video plugin in initViews, so it is detached
                // before being added to rootLayout.
                ViewUtils.removeFromParent(this.toolbar);
                this.toolbar.applyPlacement(this.placement, true);
                this.rootLayout.addView(this.toolbar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));
            }
            this.rootLayout.setLayoutParams(fullScreenParams);
            // The listener receives the finished root layout before playback starts.
            this.adEventListener.onContentViewReady(this.rootLayout);
            this.videoView.start(StartMethod.USER_STARTED);
        }
    }

    @Override
    public void setListener(AdActivityController.Listener listener) {

    }

    public void pauseVideo() {
        if (this.videoView != null) {
            this.videoView.pause(true);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        // Only the info view reacts to a rotation; the other views keep the placement set in
        // onActivityCreate.
        if (this.infoView != null) {
            this.infoView.updateLayout(configuration.orientation);
        }
    }

    public boolean isPaused() {
        // With no video view, for example after onDestroy, this reports paused.
        return this.videoView == null || this.videoView.getState() == VideoState.PAUSED;
    }

    /**
     * This can run twice, after an error and again in onDestroy; it leaves videoView set, so
     * onDestroy can still unregister its subscribers.
     */
    public void stopVideo() {
        if (this.videoView != null) {
            this.videoView.stop();
            this.videoView.destroy();
        }
        if (this.impressionTracker != null) {
            this.impressionTracker.stopTracking();
        }
    }

    @Override
    public void onDestroy() {
        // The order matters: stop playback, unregister the subscribers, send the video-end report
        // while the viewability and touch data are still held, then release references.
        stopVideo();
        if (this.videoView != null) {
            this.videoView.getEventBus().unregister(this.completionListener, this.errorListener, this.playListener, this.eventListener, this.progressListener);
        }
        // Built like the impression report: addViewabilityData() fills the map, then "touch" is put
        // over it.
        if (!TextUtils.isEmpty(this.adData.getClientToken())) {
            Map<String, String> map = new HashMap<>();
            this.impressionTracker.addViewabilityData(map);
            map.put("touch", JsonStrings.fromMap(this.touchDataHelper.getTouchData()));
            this.tracker.logVideoEnd(this.adData.getClientToken(), map);
        }
        if (this.toolbar != null) {
            // Clearing the toolbar listener stops close taps from reaching a destroyed controller.
            this.toolbar.setToolbarListener(null);
        }
        this.companionView.destroy();
        // After these nulls, late callbacks, resume calls and completion events find null fields
        // and do nothing.
        this.videoView = null;
        this.layoutHelper.destroy();
        this.skipButton = null;
        this.infoView = null;
        this.infoFadeHandler = null;
        this.adEventListener = null;
        this.context = null;
        // footerView and companionView are final, so they are destroyed but never nulled.
        this.footerView.destroy();
    }

}
