package de.lanteto.android.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view around its vertical axis in 3D, from one angle to another. While turning, the view
 * moves away from the viewer by up to depthZ and comes back when the turn is done.
 */
public class Flip3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final int mDepthZ;
	private Camera mCamera;

	/**
	 * @param fromDegrees start angle around the vertical axis
	 * @param toDegrees end angle
	 * @param centerX pivot x in pixels of the animated view
	 * @param centerY pivot y in pixels of the animated view
	 * @param depthZ farthest distance from the viewer during the turn (reached at 90 degrees)
	 */
	public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, int depthZ) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		final Matrix matrix = t.getMatrix();

		mCamera.save();
		// The distance follows the sine of the angle: 0 when flat, depthZ when edge-on.
		mCamera.translate(0.0f, 0.0f, (float) (mDepthZ * Math.abs(Math.sin(Math.toRadians(degrees)))));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Rotate around the pivot instead of the top left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
