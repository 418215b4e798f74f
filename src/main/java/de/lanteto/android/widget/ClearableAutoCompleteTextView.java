/*
 * An autocomplete field with a clear icon at its right edge and a suggestion adapter configured
 * from XML attributes. The XML constructors read the styleable attributes to build the adapter and
 * find the hosting BaseFragmentActivity through the chain of context wrappers. After each measure
 * pass the icon is sized to the inner height, and text changes set its alpha so it is invisible
 * while the text is empty. A down touch on the icon area clears the text and notifies the
 * listener.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.suggest.SuggestAdapter;
import de.lanteto.android.suggest.localsuggest.SuggestDataItemEntry;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

/**
 * AutoCompleteTextView with a clear icon and a suggest adapter
 *
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * The icon is created lazily in initXDrawable, so it stays null until the first measure. The
     * touch and alpha code both check for null.
     */
    private BitmapDrawable clearImage;
    /**
     * This is the last height the icon was sized for; 0 means it has not been sized yet.
     */
    private int viewHeight = 0;
    private OnEditTextClearedListener mOnEditTextClearedListener;
    private SuggestAdapter mSuggestAdapter;

    /**
     * tag used for logging
     */
    private static final String TAG = "ClearableAutoCompleteTextView";

    public ClearableAutoCompleteTextView(Context context) {
        // Unlike the XML constructors, this one builds no adapter and sets no threshold or IME
        // options.
        super(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAdapter(attrs);
        // On tablets with a reachable host activity the keyboard shows a Done action. Extract UI
        // is disabled in both cases, so the keyboard does not switch to a full-screen editor.
        if (getBaseFragmentActivityWeakReference().isActivityAccessible() && DeviceUtils.useTabletLayout()) {
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        } else {
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        // A threshold of 1 starts suggestions after the first typed character.
        setThreshold(1);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createAdapter(attrs);
        setThreshold(1);
    }

    public OnEditTextClearedListener getOnEditTextClearedListener() {
        return mOnEditTextClearedListener;
    }

    /**
     * Set listener that will be used when clear image is clicked
     *
     * @param onEditTextClearedListener listener
     */
    public void setOnEditTextClearedListener(OnEditTextClearedListener onEditTextClearedListener) {
        mOnEditTextClearedListener = onEditTextClearedListener;
    }

    private void createAdapter(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableAutoCompleteTextView);
        // Attributes are read by index into the styleable: index 1 is the dictionary file name,
        // null if unset, and index 0 is the local-suggest switch, which defaults to false.
        String dataDictionaryFileName = array.getString(1);
        boolean isLocalSuggestActive = array.getBoolean(0, false);
        array.recycle();
        mSuggestAdapter = new SuggestAdapter(getBaseFragmentActivityWeakReference(), this, dataDictionaryFileName, isLocalSuggestActive);
        setAdapter(mSuggestAdapter);
    }

    private BaseFragmentActivityWeakReference getBaseFragmentActivityWeakReference() {
        Context context;
        // The loop unwraps ContextWrapper layers until it finds a BaseFragmentActivity. If none is
        // found, the returned reference wraps null.
        for (context = getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof BaseFragmentActivity) {
                return new BaseFragmentActivityWeakReference((BaseFragmentActivity) context);
            }
        }
        return new BaseFragmentActivityWeakReference(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initXDrawable();
    }

    @Override
    protected final CharSequence convertSelectionToString(Object object) {
        CharSequence result;
        if (object instanceof SuggestDataItemEntry) {
            // For local suggestion entries the field keeps its current text instead of replacing
            // it with the entry. Other items go through the filter's conversion.
            result = getText();
        } else {
            result = getFilter().convertResultToString(object);
        }
        return result;
    }

    private void initXDrawable() {
        // The icon is resized only when the height changes, so repeated measures do no extra work.
        // For example, a height of 48 with 8 px padding top and bottom gives a 32 by 32 icon.
        if (getHeight() != viewHeight) {
            viewHeight = getHeight();
            int d = viewHeight - getPaddingBottom() - getPaddingTop();
            if (clearImage == null) {
                Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clear_textview);
                clearImage = new BitmapDrawable(getResources(), tmpBitmap);
            }
            // If the height is not larger than the padding, the earlier bounds stay in place; for
            // a newly created drawable those bounds are empty.
            if (d > 0) {
                clearImage.setBounds(0, 0, d, d);
            }

            Drawable[] drawables = getCompoundDrawables();
            if (drawables == null) {
                setCompoundDrawables(null, null, clearImage, null);
            } else {
                // Any left, top and bottom drawables are kept; only the right one is replaced by
                // the clear icon.
                setCompoundDrawables(drawables[0], drawables[1], clearImage, drawables[3]);
            }
            enableXDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogWrapper.d(TAG, "onTouchEvent()");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clearImage != null && getText().length() != 0) {
                // x is shifted into parent coordinates to match getRight, while y stays view-local
                // to match the padding. With left 0, right 400, a 32 px icon and 8 px right
                // padding, a hit needs x from 368 to 392.
                int x = (int) event.getX() + getLeft();
                int y = (int) event.getY();
                int bias = 0;
                Rect bounds = clearImage.getBounds();
                if (x >= (getRight() - bounds.width() - bias) && x <= (getRight() - getPaddingRight() + bias)
                    && y >= getPaddingTop() - bias && y <= (getHeight() - getPaddingBottom()) + bias) {
                    // setText fires onTextChanged, which hides the icon again. Returning true
                    // consumes the press so the field does not also handle it.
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
        LogWrapper.d(TAG, "onTextChanged: " + text);
        // This keeps the icon alpha in step with the text on every edit, including programmatic
        // setText. The null check inside covers changes made before the first measure.
        enableXDrawable();
    }

    private void enableXDrawable() {
        if (clearImage != null) {
            if (getText().length() == 0) {
                // Alpha 0 hides the icon but keeps its bounds. Taps on an empty field are already
                // ignored by the length check in onTouchEvent.
                clearImage.setAlpha(0);
            } else {
                clearImage.setAlpha(255);
            }
        }
    }
}
