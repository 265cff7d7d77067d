// Stand-in for ru.nikartm image-support's ImageBadgeView (not served by Maven Central): only the members this app calls.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws a badge over its image: a filled circle holding the value, stretched to
 * an oval for values of two or more digits when setBadgeOvalAfterFirst(true). Positions: 0 top
 * left, 1 top right, 2 bottom left, 3 bottom right, 4 centre. A value of 0 or less draws no badge;
 * with setShowCounter(false) the badge is drawn without its number.
 */
public class ImageBadgeView extends AppCompatImageView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeBounds = new RectF();
    private int badgeValue;
    private boolean ovalAfterFirst;
    private int badgePosition = 1;
    private boolean showCounter = true;
    private float badgePadding;

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.rgb(0xC6, 0x28, 0x28));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setBadgeTextSize(12);
        setBadgePadding(1);
    }

    public ImageBadgeView setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgeOvalAfterFirst(boolean ovalAfterFirst) {
        this.ovalAfterFirst = ovalAfterFirst;
        invalidate();
        return this;
    }

    /** Text size in sp. */
    public ImageBadgeView setBadgeTextSize(float textSizeSp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgeTextFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
        invalidate();
        return this;
    }

    public ImageBadgeView setShowCounter(boolean showCounter) {
        this.showCounter = showCounter;
        invalidate();
        return this;
    }

    /** Space in dp between the number and the edge of the badge. */
    public ImageBadgeView setBadgePadding(int paddingDp) {
        badgePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) {
            return;
        }
        String text = String.valueOf(badgeValue);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = (metrics.descent - metrics.ascent) + 2 * badgePadding;
        float width = height;
        if (showCounter && ovalAfterFirst && text.length() > 1) {
            width = Math.max(height, textPaint.measureText(text) + 2 * badgePadding + height / 2);
        }
        float left;
        float top;
        switch (badgePosition) {
            case 0:
                left = 0;
                top = 0;
                break;
            case 2:
                left = 0;
                top = getHeight() - height;
                break;
            case 3:
                left = getWidth() - width;
                top = getHeight() - height;
                break;
            case 4:
                left = (getWidth() - width) / 2;
                top = (getHeight() - height) / 2;
                break;
            default:
                left = getWidth() - width;
                top = 0;
                break;
        }
        badgeBounds.set(left, top, left + width, top + height);
        canvas.drawRoundRect(badgeBounds, height / 2, height / 2, badgePaint);
        if (showCounter) {
            float baseline = badgeBounds.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, badgeBounds.centerX(), baseline, textPaint);
        }
    }
}
