/*
 * Stand-in for the TextDrawable library, which no registry here serves: a round shape in one
 * colour with a short text drawn in its middle, in the configured typeface.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.typeface);
        textPaint.setFakeBoldText(builder.bold);
        // no size of its own: it fills the view that shows it
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    /**
     * This stub's config offers only font and bold; the library's builder also sets width, height,
     * text colour, font size, border and upper case, so here the text is always white at half the
     * smaller side.
     */
    public interface IConfigBuilder {
        IConfigBuilder useFont(Typeface font);

        IConfigBuilder bold();

        Builder endConfig();
    }

    public static class Builder implements IConfigBuilder {
        private Typeface typeface = Typeface.DEFAULT;
        private boolean bold;

        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            typeface = font;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
