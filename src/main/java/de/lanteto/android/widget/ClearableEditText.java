/*
 * An edit field with a clear icon at its right edge. After each measure pass, initXDrawable sizes
 * the icon to the inner height once per height change and installs it as the right compound
 * drawable. onTextChanged hides the icon through its alpha while the text is empty. A down touch
 * inside the icon area empties the field and notifies the optional listener.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.lanteto.android.R;

public class ClearableEditText extends AppCompatEditText {

    /**
     * The icon stays null until the first measure; onTouchEvent and enableXDrawable both check for
     * this.
     */
    private BitmapDrawable mClearImage;
    private int mHeight = 0;
    private OnEditTextClearedListener mOnEditTextClearedListener;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnEditTextClearedListener getOnEditTextClearedListener() {
        return mOnEditTextClearedListener;
    }

    /**
     * Set listener that will be used when clear image is clicked
     * @param onEditTextClearedListener listener
     */
    public void setOnEditTextClearedListener(OnEditTextClearedListener onEditTextClearedListener) {
        mOnEditTextClearedListener = onEditTextClearedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initXDrawable();
    }

    private void initXDrawable() {
        if (getHeight() != mHeight) {
            mHeight = getHeight();
            // For example, a height of 60 with 10 px padding top and bottom gives a 40 by 40 icon.
            // A d of 0 or less skips setBounds.
            int d = mHeight - getPaddingBottom() - getPaddingTop();
            if (mClearImage == null) {
                Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clear_textview);
                mClearImage = new BitmapDrawable(getResources(), tmpBitmap);
            }
            if (d > 0) {
                mClearImage.setBounds(0,0,d,d);
            }

            // Any left, top or bottom compound drawable is replaced with null here; only the clear
            // icon remains.
            setCompoundDrawables(null,
                    null,
                    mClearImage,
                    null);
            enableXDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ((mClearImage!=null) && getText().length() != 0) {
                // x is converted to parent coordinates to compare with getRight, while y stays
                // local. With left 0, right 300, a 40 px icon and 10 px right padding, a hit needs
                // x from 260 to 290.
                int x = (int) event.getX() + getLeft();
                int y = (int) event.getY();

                int bias = 0;
                Rect bounds = mClearImage.getBounds();

                if (x >= (getRight() - bounds.width() - bias) && x <= (getRight() - getPaddingRight() + bias)
                        && y >= getPaddingTop() - bias && y <= (getHeight() - getPaddingBottom()) + bias) {
                    // setText triggers onTextChanged, which sets the alpha to 0. Returning true
                    // stops the base class from also handling the press.
                    setText("");
                    if (mOnEditTextClearedListener != null) {
                        mOnEditTextClearedListener.onEditTextCleared(this);
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        enableXDrawable();
    }

    private void enableXDrawable(){
        if(mClearImage!=null) {
            // Alpha 0 hides the icon without removing it, so the text area keeps the same width
            // whether the field is empty or not.
            if (getText().length() == 0) {
                mClearImage.setAlpha(0);
            } else {
                mClearImage.setAlpha(255);
            }
        }
    }

}
