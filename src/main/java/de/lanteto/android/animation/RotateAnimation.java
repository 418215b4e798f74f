package de.lanteto.android.animation;

/**
 * A rotate animate class
 */
public class RotateAnimation {

	/** Duration of animation */
	@SuppressWarnings("unused")
	private int 		 		mDuration = 1000;

	/**
	 * Sets duration of animation in milliseconds
	 * @param duration duration in milliseconds
	 */
	public void setDuration(int duration) 								{ mDuration = duration; }

	/**
	 * Does nothing.
	 * @param from angle to rotate
	 */
	@SuppressWarnings("unused")
	public void startAnimation(int from)								{  }
}
