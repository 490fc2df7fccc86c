/*
 * A view animation that rotates its target around the vertical axis with a Camera, interpolating
 * from a start angle to an end angle. The rotation pivots on the given centre point.
 */
package br.com.tortavio.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private Camera camera;
    private float mCenterX;
    private float mCenterY;
    private float mFromDegrees;
    private float mToDegrees;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses this Camera, so the framework's initialize call must come
        // before any frame is drawn.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // Linear blend of the two angles. From -90 to 0, an interpolated time of 0.5 gives -45
        // degrees.
        float degrees = fromDegrees + (mToDegrees - fromDegrees)
                * interpolatedTime;

        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the view
        // turn about its centre, not its top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
