package de.lanteto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.lanteto.android.R;

public class CustomToggleImageButton extends AppCompatImageButton{
	
	private Drawable mActiveDrawable;
	private Drawable mInactiveDrawable;
	
	public CustomToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public CustomToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
	
	/**
	 * Without attributes no drawables are set until the setters are called.
	 */
	public CustomToggleImageButton(Context context) {
		super(context);
	}
	
	private void init(AttributeSet attrs){
		TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomToggleImageButton);
		// Styleable positions 1 and 2 hold the active and inactive drawables.
		mActiveDrawable = attributeArray.getDrawable(1);
		mInactiveDrawable = attributeArray.getDrawable(2);
		attributeArray.recycle();
		setCurrentImage();
	}
	
	public void setActiveDrawable(Drawable drawable){
		mActiveDrawable = drawable;
		setCurrentImage();
	}
	
	public void setInactiveDrawable(Drawable drawable){
		mInactiveDrawable = drawable;
		setCurrentImage();
	}
	
	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		setCurrentImage();
	}
	
	private void setCurrentImage(){
		if(isActivated()){
			setImageDrawable(mActiveDrawable);
		} else {
			setImageDrawable(mInactiveDrawable);
		}
	}
	
	private void toggle(){
		setActivated(!isActivated());
	}

	@Override
	public boolean performClick() {
		// Toggles when the click happens, before super runs the click listeners, so they see the new
		// state. A press that is dragged off, cancelled or made while disabled is no click.
		toggle();
		return super.performClick();
	}

	/**
	 * Simulates a tap with a synthetic down and up event at (0,0); its click toggles the state once.
	 */
	public void performTouch(){
		long downTime = SystemClock.uptimeMillis();
		MotionEvent me = MotionEvent.obtain(
				downTime,
				downTime + 100,
				MotionEvent.ACTION_DOWN,
				0, 0, 0);
		onTouchEvent(me);
		me.recycle();
		me = MotionEvent.obtain(
				downTime + 200,
				downTime + 300,
				MotionEvent.ACTION_UP,
				0, 0, 0);
		onTouchEvent(me);
		me.recycle();
	}
}
