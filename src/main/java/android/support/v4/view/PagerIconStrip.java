/*
 * Shows the previous, current and next page icons of a parent ViewPager as a strip of three
 * ImageViews. Once attached, it hands mPageListener to the pager and registers it on the adapter,
 * and updateAdapter resets the cached page and offset before reloading icons. updateText reads
 * icon resource ids from adapter.getIcon and measures the children. updateTextPositions slides the
 * current icon horizontally with the scroll offset and places the neighbours beside it. Two flags,
 * mUpdatingText and mUpdatingPositions, let these two methods call each other without recursing or
 * starting extra layout passes.
 */
package android.support.v4.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A ViewGroup implementing ViewPager.Decor, so the pager treats it as a decor view and not as a
 * page; it must be a direct child of a ViewPager.
 */
@TargetApi(11)
public class PagerIconStrip extends ViewGroup implements ViewPager.Decor {
    /**
     * Read in the constructor with obtainStyledAttributes; index 0 is textAppearance.
     */
    private static final int[] ATTRS;
    /**
     * Chosen once in the static block by SDK level; only setSingleLineAllCaps uses it.
     */
    private static PagerTitleStripImpl IMPL;
    /**
     * Alpha given to the previous and next icons by the constructor.
     */
    private static final float SIDE_ALPHA = 0.2f;
    private static final String TAG = "PagerTitleStrip";
    private static final int[] TEXT_ATTRS;
    /**
     * In dp; the constructor multiplies it by display density, so density 2.0 gives 32 px.
     */
    private static final int TEXT_SPACING = 16;
    private int mGravity;
    /**
     * -1 means no page has been placed yet; any real page differs from it, so the next
     * updateTextPositions reloads icons.
     */
    private int mLastKnownCurrentPage = -1;
    /**
     * -1 means no offset recorded yet; onLayout treats it as 0, and a fresh offset never equals
     * it, so the early return in updateTextPositions is skipped.
     */
    private float mLastKnownPositionOffset = -1.0f;
    private final PageListener mPageListener = new PageListener();
    /**
     * Set only while attached to a ViewPager and null otherwise; updateAdapter does no icon work
     * while it is null.
     */
    ViewPager mPager;
    /**
     * Shows the icon of the page before the current one.
     */
    ImageView mPrevText;

    /**
     * Shows the icon of the current page.
     */
    ImageView mCurrText;

    /**
     * Shows the icon of the page after the current one.
     */
    ImageView mNextText;

    /**
     * Only stored by setTextColor and combined into a local value in setNonPrimaryAlpha.
     */
    int mTextColor;
    /**
     * Held as a 0–255 value derived from the float alpha.
     */
    private int mNonPrimaryAlpha;
    /**
     * True while updateText swaps images and measures, so requestLayout calls made during that
     * work are dropped.
     */
    private boolean mUpdatingText;
    /**
     * True while updateTextPositions lays out children, so a nested updateText does not call back
     * into it.
     */
    private boolean mUpdatingPositions;
    /**
     * Pixel gap kept between the current icon and each neighbour.
     */
    private int mScaledTextSpacing;

    static {
        ATTRS = new int[] {
                android.R.attr.textAppearance,
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.gravity
        };
        TEXT_ATTRS = new int[] {
                android.R.attr.textAllCaps
        };
        // SDK 14 and above get the Ics implementation; older levels get the base one.
        if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new PagerTitleStripImplIcs();
        } else {
            IMPL = new PagerTitleStripImplBase();
        }
    }

    public PagerIconStrip(Context context) {
        this(context, null);
    }

    /**
     * Children are added in the order previous, current, next, and the fields keep direct
     * references to them.
     */
    public PagerIconStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPrevText = new ImageView(context);
        addView(mPrevText);
        mCurrText = new ImageView(context);
        addView(mCurrText);
        mNextText = new ImageView(context);
        addView(mNextText);

        // The TypedArray must be recycled after reading.
        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        a.getResourceId(0, 0);
        a.recycle();

        setNonPrimaryAlpha(SIDE_ALPHA);

        // Converts the dp spacing to pixels once; setTextSpacing later overrides it with a raw
        // pixel value.
        final float density = context.getResources().getDisplayMetrics().density;
        mScaledTextSpacing = (int) (TEXT_SPACING * density);
    }

    private static void setSingleLineAllCaps(TextView text) {
        IMPL.setSingleLineAllCaps(text);
    }

    /**
     * Returns the background's intrinsic height, or 0 with no background; onMeasure uses it only
     * when the height is not exact.
     */
    int getMinHeight() {
        Drawable bg = getBackground();
        if (bg != null) {
            return bg.getIntrinsicHeight();
        }
        return 0;
    }

    public int getTextSpacing() {
        return mScaledTextSpacing;
    }

    /**
     * Throws unless the parent is a ViewPager. mPager is set before updateAdapter because
     * updateAdapter skips its icon work while mPager is null.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        if (!(parent instanceof ViewPager)) {
            throw new IllegalStateException(
                    "PagerTitleStrip must be a direct child of a ViewPager.");
        }

        final ViewPager pager = (ViewPager) parent;
        final PagerAdapter adapter = pager.getAdapter();

        pager.setInternalPageChangeListener(mPageListener);
        pager.setOnAdapterChangeListener(mPageListener);
        mPager = pager;

        updateAdapter(null, adapter);
    }

    /**
     * Reverses attach: unregisters from the current adapter, clears both pager listeners and drops
     * the pager reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPager != null) {
            updateAdapter(mPager.getAdapter(), null);
            mPager.setInternalPageChangeListener(null);
            mPager.setOnAdapterChangeListener(null);
            mPager = null;
        }
    }

    /**
     * Ignores the given bounds and places the children itself; force=true makes
     * updateTextPositions lay out even when page and offset are unchanged.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPager != null) {
            final float offset = mLastKnownPositionOffset >= 0? mLastKnownPositionOffset : 0;
            updateTextPositions(mPager.getCurrentItem(), offset, true);
        }
    }

    /**
     * Throws unless the width is exact. Each child may take at most 80 % of the width, so 500 px
     * allows 400. Height is the exact size when given, otherwise the larger of the minimum height
     * and the current icon's height plus vertical padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Must measure with an exact width");
        }

        final int minHeight = getMinHeight();
        int height = 0;
        int childHeight = heightSize - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (widthSize * 0.8f),
                MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
        mPrevText.measure(childWidthSpec, childHeightSpec);
        mCurrText.measure(childWidthSpec, childHeightSpec);
        mNextText.measure(childWidthSpec, childHeightSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = Math.max(minHeight, mCurrText.getMeasuredHeight()
                    + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(widthSize, height);
    }

    /**
     * Swallowed while updateText runs, so setting three images does not start a layout pass
     * mid-update.
     */
    @Override
    public void requestLayout() {
        if (!mUpdatingText) {
            super.requestLayout();
        }
    }

    /**
     * Only the vertical part is used: CENTER_VERTICAL, BOTTOM, or top for anything else.
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
        requestLayout();
    }

    /**
     * 0.2 gives (int)(0.2 × 255) = 51. The alpha is set only on the previous and next views, so
     * the current icon stays opaque.
     */
    public void setNonPrimaryAlpha(float alpha) {
        mNonPrimaryAlpha = ((int) (alpha * 0xFF)) & 0xFF;
        final int textColor = mNonPrimaryAlpha << 24 | (mTextColor & 0xFFFFFF);
        if (Build.VERSION.SDK_INT >= 11) {
            mPrevText.setAlpha(alpha);
            mNextText.setAlpha(alpha);
        }
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(int unit, float size) {
    }

    /**
     * Taken as pixels with no density scaling, unlike the constructor's value.
     */
    public void setTextSpacing(int textSpacingPx) {
        mScaledTextSpacing = textSpacingPx;
        requestLayout();
    }

    /**
     * Moves mPageListener from the old adapter to the new one. When attached, it resets both
     * caches to -1 so the next position update does not return early, then reloads icons.
     */
    void updateAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mPageListener);
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(mPageListener);
        }
        if (mPager != null) {
            mLastKnownCurrentPage = -1;
            mLastKnownPositionOffset = -1;
            updateText(mPager.getCurrentItem(), newAdapter);
            requestLayout();
        }
    }

    /**
     * Count is 0 with no adapter. Missing neighbours get resource id 0: with 3 items and
     * currentItem 2, next needs 3 < 3, so it gets 0. Caching the page before positioning lets
     * updateTextPositions see an unchanged page and skip reloading.
     */
    void updateText(int currentItem, PagerAdapter adapter) {
        int itemCount = 0;
        if (adapter != null) {
            itemCount = adapter.getCount();
        }
        mUpdatingText = true;
        
        int prevItem = 0;
        int currentItemx = 0;
        int nextItem = 0;
        if (currentItem >= 1 && adapter != null) {
            prevItem = adapter.getIcon(currentItem-1);
        }
        mPrevText.setImageResource(prevItem);

        if (adapter != null && currentItem < itemCount) {
            currentItemx = adapter.getIcon(currentItem);
        }
        mCurrText.setImageResource(currentItemx);
        
        if (currentItem + 1 < itemCount && adapter != null) {
            nextItem = adapter.getIcon(currentItem+1);
        }
        mNextText.setImageResource(nextItem);

        // Measure everything
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Same 80 % cap as onMeasure, but here it is taken from the current padded size, which is
        // 0 before the first layout.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec((int)(width * 0.8f), 
                MeasureSpec.AT_MOST);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        mPrevText.measure(childWidthSpec, childHeightSpec);
        mCurrText.measure(childWidthSpec, childHeightSpec);
        mNextText.measure(childWidthSpec, childHeightSpec);

        mLastKnownCurrentPage = currentItem;

        // When called from updateTextPositions, that method places the children after this
        // returns.
        if (!mUpdatingPositions) {
            updateTextPositions(currentItem, mLastKnownPositionOffset, false);
        }

        mUpdatingText = false;
    }

    /**
     * A new page reloads icons first. For the same page, an unchanged offset returns early unless
     * force is set.
     */
    void updateTextPositions(int position, float positionOffset, boolean force) {
        
        if (position != mLastKnownCurrentPage) {
            updateText(position, mPager.getAdapter());
        } else if (!force && positionOffset == mLastKnownPositionOffset) {
            return;
        }

        mUpdatingPositions = true;

        final int prevWidth = mPrevText.getMeasuredWidth();
        final int currWidth = mCurrText.getMeasuredWidth();
        final int nextWidth = mNextText.getMeasuredWidth();
        final int halfCurrWidth = currWidth / 2;
        final int stripWidth = getWidth();
        final int stripHeight = getHeight();
        final int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int textPaddedLeft = paddingLeft + halfCurrWidth;
        final int textPaddedRight = paddingRight + halfCurrWidth;

        // Maps the offset so the icon slides from centre leftwards and wraps to the right edge.
        // With width 400, no padding and icon width 40: offset 0 gives 400 − 20 − 180 − 20 = 180
        // (centred); 0.3 gives 72; 0.6 wraps to 0.1 and gives 324. The result is used as the
        // icon's left edge.
        float where = 0.5f + positionOffset;
        if (where > 1.0f) where -= 1.0f;
        int currCenter = stripWidth - textPaddedRight
                - (int)((where) * (stripWidth - textPaddedLeft - textPaddedRight)) - currWidth / 2;
        int currLeft = currCenter;

        final int prevBaseline = mPrevText.getBaseline();
        final int currBaseline = mCurrText.getBaseline();
        final int nextBaseline = mNextText.getBaseline();
        // Tops are offset so all three baselines line up; equal baselines give every offset 0.
        final int maxBaseline = Math.max(Math.max(prevBaseline, currBaseline), nextBaseline);
        final int prevTopOffset = maxBaseline - prevBaseline;
        final int currTopOffset = maxBaseline - currBaseline;
        final int nextTopOffset = maxBaseline - nextBaseline;
        final int prevBottomBound = prevTopOffset + mPrevText.getMeasuredHeight();
        final int currBottomBound = currTopOffset + mCurrText.getMeasuredHeight();
        final int nextBottomBound = nextTopOffset + mNextText.getMeasuredHeight();
        final int maxTextHeight = Math.max(Math.max(prevBottomBound, currBottomBound),
                nextBottomBound);

        final int vgrav = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int prevTextTop;
        int currTextTop;
        int nextTextTop;
        switch (vgrav) {
            case Gravity.CENTER_VERTICAL:
                // Height 60, no padding, tallest 40 gives 10 px above and below.
                final int maxSpaceAroundTextHeight = (stripHeight - paddingTop - paddingBottom
                        - maxTextHeight) / 2;
                prevTextTop = maxSpaceAroundTextHeight + prevTopOffset;
                currTextTop = maxSpaceAroundTextHeight + currTopOffset;
                nextTextTop = maxSpaceAroundTextHeight + nextTopOffset;
                break;
            case Gravity.BOTTOM:
                prevTextTop = stripHeight - paddingBottom - maxTextHeight + prevTopOffset;
                currTextTop = stripHeight - paddingBottom - maxTextHeight + currTopOffset;
                nextTextTop = stripHeight - paddingBottom - maxTextHeight + nextTopOffset;
                break;
            default:
                prevTextTop = paddingTop + prevTopOffset;
                currTextTop = paddingTop + currTopOffset;
                nextTextTop = paddingTop + nextTopOffset;
                break;
        }

        // Allocate space for the text views and lay them out
        final int currLeftBound = currLeft;
        final int currRightBound = currLeftBound + currWidth;
        mCurrText.layout(currLeftBound, currTextTop,
                currRightBound, currTextTop + mCurrText.getMeasuredHeight());
        // The smaller of the left padding and one spacing left of the current icon. Left edge 180,
        // spacing 32 and width 40 give min(0, 108) = 0; a left edge of 20 gives −52, which is off
        // the left side.
        final int prevLeftBound = Math.min(paddingLeft, currLeftBound - mScaledTextSpacing
                - prevWidth);
        mPrevText.layout(prevLeftBound, prevTextTop,
                prevLeftBound + prevWidth, prevTextTop + mPrevText.getMeasuredHeight());
        // The larger of the right-padded slot and one spacing right of the current icon: max(360,
        // 252) = 360 for the numbers above.
        final int nextLeftBound = Math.max(stripWidth - paddingRight - nextWidth,
                currRightBound + mScaledTextSpacing);
        mNextText.layout(nextLeftBound, nextTextTop,
                nextLeftBound + nextWidth, nextTextTop + mNextText.getMeasuredHeight());
        // Stored so a repeat call with the same offset returns early.
        mLastKnownPositionOffset = positionOffset;

        mUpdatingPositions = false;
    }
}
