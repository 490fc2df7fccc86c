/*
 * Acts as the listener for the first half of a card flip. When that animation ends, it posts a
 * SwapViews task that hides one view, shows the other and runs the second half.
 */
package br.com.tortavio.animation;

import android.view.View;
import android.view.animation.Animation;

public class DisplayNextView implements Animation.AnimationListener {

    private boolean currentView;
    private View icon1, icon2;

    public DisplayNextView(boolean currentView, View icon1, View icon2) {
        super();
        this.currentView = currentView;
        this.icon1 = icon1;
        this.icon2 = icon2;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting runs the swap later on the view's UI thread, after the ending animation's
        // callback returns.
        icon1.post(new SwapViews(icon1, icon2, this.currentView));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
