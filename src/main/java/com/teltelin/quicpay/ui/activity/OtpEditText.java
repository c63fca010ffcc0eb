/*
 * Draws an EditText as a row of underlined slots with one character per slot, replacing the normal
 * text drawing, since onDraw never calls super. init converts the dp sizes to pixels and creates
 * the line paint. onDraw splits the padded width into mNumChars slots and centres each typed
 * character above its line. The click wrapper moves the cursor to the end before calling any
 * listener the caller set.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.teltelin.quicpay.R;

public class OtpEditText extends AppCompatEditText {
    private float mSpace = 15; //space between the lines
    private float mNumChars = 6;
    private float mLineSpacing = 8; //height of the text from our lines
    /**
     * Also fixes the slot count, which init copies into mNumChars.
     */
    private int mMaxLength = 6;
    private View.OnClickListener mClickListener;
    private float mLineStroke = 2;
    private Paint mLinesPaint;

    // Constructors
    public OtpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OtpEditText(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        float multi = context.getResources().getDisplayMetrics().density;
        // Each dp size is multiplied by density once, e.g. at density 2 the stroke becomes 4 px,
        // the space 30 px and the line spacing 16 px.
        mLineStroke = multi * mLineStroke;

        mLinesPaint = new Paint(getPaint());
        mLinesPaint.setStrokeWidth(mLineStroke);
        mLinesPaint.setColor(getResources().getColor(R.color.gray_color));

        mSpace = multi * mSpace; //convert to pixels for our density
        mLineSpacing = multi * mLineSpacing; //convert to pixels for our density
        mNumChars = mMaxLength;

        // Registered through super, so the override below only stores the caller's listener and
        // cannot replace this cursor-moving handler.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When tapped, move cursor to end of text.
                setSelection(getText().length());
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
    }


    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Any call throws, so a custom text-selection action mode cannot be installed.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float mCharSize;

        if (mSpace < 0) {
            // With a negative space, each gap is as wide as a slot: 6 slots divide the width into
            // 11 equal parts.
            mCharSize = (availableWidth / (mNumChars * 2 - 1));
        } else {
            // Example: a width of 600 px, a space of 30 px and 6 slots give (600 - 150) / 6 = 75
            // px per slot, with slots starting at paddingLeft, +105, +210 and so on.
            mCharSize = (availableWidth - (mSpace * (mNumChars - 1))) / mNumChars;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();

        final Editable text = getText();
        final int textLength = text.length();
        final float[] textWidths = new float[textLength];

        getPaint().getTextWidths(getText(), 0, textLength, textWidths);

        for (int i = 0; i < mNumChars; i++) {
            canvas.drawLine(startX, bottom, startX + mCharSize, bottom, mLinesPaint);

            // Only the first mNumChars characters are drawn. Each is centred on its slot using its
            // measured width, with the baseline mLineSpacing above the line.
            if (getText().length() > i) {
                float middle = startX + mCharSize / 2;
                canvas.drawText(text, i, i + 1, middle - textWidths[i] / 2, bottom - mLineSpacing, getPaint());
            }

            if (mSpace < 0) {
                startX += mCharSize * 2;
            } else {
                startX += mCharSize + mSpace;
            }
        }
    }
}
