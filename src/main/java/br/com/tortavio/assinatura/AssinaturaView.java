/*
 * Draws a freehand stroke that follows the finger: touch events extend one shared Path, and each
 * change invalidates the view so onDraw repaints the whole path.
 */
package br.com.tortavio.assinatura;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Area onde o cliente assina com o dedo: desenha o caminho do toque; startNew limpa.
 */
public class AssinaturaView extends View {

    /**
     * Keeps every stroke since the last startNew; each ACTION_DOWN starts a new subpath without
     * clearing the earlier ones.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AssinaturaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Round joins and caps with a 5-pixel width keep quick strokes from showing sharp corners.
        paint.setStrokeWidth(5f);
    }

    public void startNew() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            // Other actions, such as ACTION_UP, skip the redraw and report the event as not
            // consumed.
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
