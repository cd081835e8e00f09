/*
 * Custom view that, on each draw, maps a source frame of sourceWidth by sourceHeight onto its
 * canvas size and then walks the results list, holding lock the whole time.
 */
package com.pridedor.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanResultView extends View {

    public final Object lock = new Object();
    public final List results = new ArrayList<>();

    public float sourceWidth;
    public float sourceHeight;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;

    public ScanResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // Zero source sizes keep the previous scale, which starts at 1.0. A 1080x1920 source
            // drawn on a 540x960 canvas gives scaleX = scaleY = 0.5.
            if (sourceWidth != 0 && sourceHeight != 0) {
                scaleX = canvas.getWidth() / sourceWidth;
                scaleY = canvas.getHeight() / sourceHeight;
            }
            Iterator iterator = results.iterator();
            if (iterator.hasNext()) {
                ObjectUtils.requireNonNull(iterator.next());
                throw null;
            }
        }
    }
}
