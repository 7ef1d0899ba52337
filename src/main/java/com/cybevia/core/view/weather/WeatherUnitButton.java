/*
 * Radio button that paints itself in theme colors. When checked it fills with the highlight color
 * and writes its label in the background color; when unchecked the two colors swap, and a
 * highlight-colored border is drawn in both cases. Paints are built once in init, while the text
 * color is set on each draw from the current theme.
 */
package com.cybevia.core.view.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Theme;
import com.dravotra.helper.DeviceHelper;

public class WeatherUnitButton extends RadioButton
{
    private float mX;
    private Paint textPaint;
    private Paint normalBackground;
    private Paint selectedBackground;
    private Paint borderPaint;

    public WeatherUnitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);

        Theme theme = Appy.current().getTheme();

        normalBackground = new Paint();
        normalBackground.setColor(theme.getBackgroundColor());

        selectedBackground = new Paint();
        selectedBackground.setColor(theme.getHighlightColor());


        borderPaint = new Paint();
        borderPaint.setColor(theme.getHighlightColor());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth((float) (5.0 * DeviceHelper.getWidthRatio()));
    }

    /**
     * super.onDraw is not called, so the standard radio indicator and text are never drawn and
     * everything visible comes from this method.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        String text = getText().toString();
        Theme theme = Appy.current().getTheme();
        if (isChecked()) {
            textPaint.setColor(theme.getBackgroundColor());
            canvas.drawPaint(selectedBackground);
        } else {
            textPaint.setColor(theme.getHighlightColor());
            canvas.drawPaint(normalBackground);
        }

        // The width of "X" stands in for the text height when placing the baseline: with a view
        // height of 100 and a measure of 20, the text is drawn at y 60.
        float textHeight = textPaint.measureText("X");
        float h = (this.getHeight() + textHeight) / 2;
        canvas.drawText(text, mX, h, textPaint);

        // The stroke is centered on the view edges, so half of it falls outside the view and is
        // clipped.
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh)
    {
        super.onSizeChanged(w, h, ow, oh);

        // Center alignment on textPaint makes this the middle of the text; it stays 0 until the
        // first size change.
        mX = w * 0.5F;
    }
}
