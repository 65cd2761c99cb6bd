/*
 * Builds the slide-to-confirm control in code: a Slider track sized from a 48 dp thumb, with a
 * non-interactive TextView laid over it. The label text is read once from the layout's
 * android:text, and the slide listener is passed to the Slider through attach. setEnabled passes
 * the enabled state on to both children.
 */
package com.valsario.slideview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A slide-to-confirm button: a {@link Slider} track with a label over it. Dragging the thumb to the
 * end reports {@link OnSlideListener#onSlideComplete}; the label text comes from android:text.
 */
public class SlideView extends FrameLayout {

    /** Told when the thumb is released at the end of the track. */
    public interface OnSlideListener {
        void onSlideComplete(SlideView slideView);
    }

    private final Slider slider;
    private final TextView textView;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The thumb size in pixels, and also the height of both child views; at a density of 2.0
        // it is Math.round(96.0), which gives 96 px.
        int thumbSize = Math.round(48 * density);

        slider = new Slider(context, null);
        // Progress runs from 0 to 100, whatever the width of the view.
        slider.setMax(100);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(Color.WHITE);
        thumb.setSize(thumbSize, thumbSize);
        slider.setThumb(thumb);
        GradientDrawable track = new GradientDrawable();
        track.setColor(Color.DKGRAY);
        // A corner radius of half the height gives the track rounded ends, matching the round
        // thumb; at 96 px the radius is 48.
        track.setCornerRadius(thumbSize / 2f);
        slider.setProgressDrawable(track);
        // Added first, so the slider sits under the label.
        addView(slider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize, Gravity.CENTER_VERTICAL));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // The label lies on top of the slider; being neither clickable nor focusable, it does not
        // consume touches, which pass to the slider beneath.
        textView.setClickable(false);
        textView.setFocusable(false);
        // With the one-argument constructor attrs is null, so nothing is found, getText(0) returns
        // null and the label starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        // The TypedArray must be recycled after use; the text is read out before that happens.
        a.recycle();
        textView.setText(text);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize, Gravity.CENTER_VERTICAL));
    }

    public void setOnSlideCompleteListener(OnSlideListener listener) {
        // Passes this view along, so the listener is told which SlideView completed.
        slider.attach(listener, this);
    }

    /** The label over the track. */
    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Disabling the parent alone would not stop the slider from taking touches, so the state is
     * also set on both children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
        textView.setEnabled(enabled);
    }
}
