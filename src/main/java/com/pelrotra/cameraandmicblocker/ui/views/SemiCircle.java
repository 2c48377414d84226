/*
 * Draws a half ring whose sectors share 180 degrees in proportion to each ChartData value, with
 * the selected index in a second colour. Paths and touch regions are rebuilt together when a
 * sector is added or the size changes. Both lists therefore match the sectors in count and order,
 * but stay empty until the view has a size and a positive total. Changing the selection only
 * changes colours, never the geometry.
 */
package com.pelrotra.cameraandmicblocker.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.utils.ChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * A half ring split into sectors in proportion to their values, left to right. regionList holds
 * one touch region per sector, in the order the sectors were added.
 */
public class SemiCircle extends View {

    /**
     * Public so callers can hit-test taps. Each rebuild clears and refills it, so Region objects
     * taken from it earlier no longer match the drawn sectors.
     */
    public List<Region> regionList = new ArrayList<>();

    private final List<ChartData> sectors = new ArrayList<>();
    private final List<Path> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An index into the sectors that starts at 1, the second sector. A value outside 0 to size - 1
     * leaves every sector in the normal colour.
     */
    private int selected = 1;

    public SemiCircle(Context context) {
        super(context);
    }

    public SemiCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SemiCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addSector(ChartData chartData) {
        sectors.add(chartData);
        // Before layout, width and height are 0, so nothing is built until onSizeChanged runs.
        buildSectors(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Redraws with the given sector highlighted.
     */
    public void resetColorValues(int selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * Applies the current selection again and redraws.
     */
    public void setCurrentAngle() {
        resetColorValues(selected);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildSectors(w, h);
    }

    private void buildSectors(int width, int height) {
        paths.clear();
        regionList.clear();
        float total = 0;
        for (ChartData sector : sectors) {
            total += sector.getSectorValue();
        }
        // A zero size, or a sum of zero or less such as all values being 0, leaves paths and
        // regions empty and avoids dividing by zero below.
        if (width == 0 || height == 0 || total <= 0) return;

        // The ring's centre is the middle of the bottom edge.
        float outer = Math.min(width / 2f, height);
        // The outer radius is capped by half the width and the full height so the ring fits, and
        // the inner radius is 55% of it. For example, a 400x150 view gives outer min(200, 150) =
        // 150, inner 82.5 and centre (200, 150).
        float inner = outer * 0.55f;
        float cx = width / 2f;
        float cy = height;
        RectF outerOval = new RectF(cx - outer, cy - outer, cx + outer, cy + outer);
        RectF innerOval = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
        Region clip = new Region(0, 0, width, height);

        // Angles run clockwise from 180 degrees at the left end, over the top, to 360 at the right
        // end, so the first sector is leftmost. For example, values 1 and 3 give sweeps of 45 and
        // 135 degrees.
        float start = 180f;
        for (ChartData sector : sectors) {
            float sweep = 180f * sector.getSectorValue() / total;
            Path path = new Path();
            path.arcTo(outerOval, start, sweep);
            // The inner arc is traced backwards, so the outline runs out along the outer edge and
            // back along the inner one, forming a closed band.
            path.arcTo(innerOval, start + sweep, -sweep);
            path.close();
            Region region = new Region();
            // clip bounds the region to the view's rectangle, which setPath needs to turn the path
            // into a region.
            region.setPath(path, clip);
            paths.add(path);
            regionList.add(region);
            start += sweep;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = ContextCompat.getColor(getContext(), R.color.colorSemiItem);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.colorSemiItemSelected);
        // Paths are filled in sector order with the paint's default fill style, so index i of
        // paths and regionList is the same band.
        for (int i = 0; i < paths.size(); i++) {
            paint.setColor(i == selected ? selectedColor : color);
            canvas.drawPath(paths.get(i), paint);
        }
    }
}
