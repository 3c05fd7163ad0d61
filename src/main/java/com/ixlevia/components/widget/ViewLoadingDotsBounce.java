/*
 * Draws three same-colored circles side by side and bounces them up and down in a staggered loop.
 * The constructor builds the row and takes the dot color from the view's starting background. The
 * first onLayout sizes the dots from the measured width and starts one infinite animator per dot,
 * and onDetachedFromWindow stops them. The animating flag, never cleared, makes that setup run
 * only once.
 */
package com.ixlevia.components.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Loading indicator of three dots that bounce up and down one after another.
 */
public class ViewLoadingDotsBounce extends LinearLayout {

    public final Context context;
    public final ImageView[] dots;
    public ObjectAnimator[] animators;
    public boolean animating = false;

    public ViewLoadingDotsBounce(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Gray is used unless the background is a plain color. That color moves to the dots and
        // the row becomes transparent, so a red background gives red dots on a clear row.
        int color = Color.GRAY;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
        }
        setBackgroundColor(Color.TRANSPARENT);

        removeAllViews();
        dots = new ImageView[3];

        // One oval drawable is shared by all three dots; its 200 by 200 size holds only until
        // onLayout gives each dot explicit layout params.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setSize(200, 200);

        // Width 0 with weight 1 splits the row into three equal cells; all three cells share this
        // params object.
        LayoutParams layoutParams = new LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        LinearLayout[] layouts = new LinearLayout[3];
        for (int i = 0; i < 3; i++) {
            layouts[i] = new LinearLayout(context);
            layouts[i].setGravity(Gravity.CENTER);
            layouts[i].setLayoutParams(layoutParams);

            dots[i] = new ImageView(context);
            dots[i].setBackgroundDrawable(dot);

            layouts[i].addView(dots[i]);
            addView(layouts[i]);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (animating) return;
        animating = true;

        // Each dot is a square one fifth of the row width: a 300-pixel row gives 60 by 60 dots,
        // each centered in a 100-pixel cell.
        final LayoutParams params = new LayoutParams(getWidth() / 5, getWidth() / 5);

        for (int i = 0; i < 3; i++) {
            if (dots[i] != null) {
                dots[i].setLayoutParams(params);
            }
        }
        animators = new ObjectAnimator[3];

        for (int i = 0; i < 3; i++) {
            if (dots[i] != null) {
                // Integer division: in a 120-pixel row each dot starts 20 pixels down and animates
                // to 20 pixels up, and REVERSE mode carries it back, so one full bounce takes 1000
                // ms.
                dots[i].setTranslationY(getHeight() / 6);
            }
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getHeight() / 6);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);
            animators[i] = ObjectAnimator.ofPropertyValuesHolder(dots[i], pvhX, pvhY);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            animators[i].setRepeatMode(ValueAnimator.REVERSE);
            animators[i].setDuration(500);
            // Delays of 0, 166 and 332 ms make the dots rise one after another.
            animators[i].setStartDelay(i * 166);
            animators[i].start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < 3; i++) {
            // Started animators are stopped, those still in their start delay too; the animating
            // flag stays set, so they do not start again.
            if (animators != null && animators[i] != null && animators[i].isStarted()) {
                // Listeners are removed before end() so none of them is told the animation
                // finished.
                animators[i].removeAllListeners();
                animators[i].end();
                animators[i].cancel();
            }
        }
    }
}
