/*
 * Performs the second half of a flip. It makes one of the two views visible in place of the other
 * and rotates the newly shown view in from edge-on to flat.
 */
package br.com.tortavio.animation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class SwapViews implements Runnable {

    private boolean isFirstView;
    private View icon1, icon2;

    public SwapViews(View icon1, View icon2, boolean isFirstView) {
        super();
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.isFirstView = isFirstView;
    }

    @Override
    public void run() {
        float centerX = icon1.getWidth() / 2.0f;
        float centerY = icon1.getHeight() / 2.0f;
        FlipAnimation rotation;

        // When true, icon2 replaces icon1 and rotates in from -90 degrees. Otherwise icon1 returns
        // and rotates in from 90 degrees. Both end at 0.
        if (isFirstView) {
            icon1.setVisibility(View.GONE);
            icon2.setVisibility(View.VISIBLE);
            icon2.requestFocus();

            rotation = new FlipAnimation(-90, 0, centerX, centerY);
        } else {
            icon2.setVisibility(View.GONE);
            icon1.setVisibility(View.VISIBLE);
            icon1.requestFocus();

            rotation = new FlipAnimation(90, 0, centerX, centerY);
        }

        rotation.setDuration(150);
        // Keeps the final 0-degree state applied after the 150 ms run ends, instead of snapping
        // back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        if (isFirstView) {
            icon2.startAnimation(rotation);
        } else {
            icon1.startAnimation(rotation);
        }

    }
}
