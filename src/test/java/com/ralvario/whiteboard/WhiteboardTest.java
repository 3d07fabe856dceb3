/*
 * Runs a SketchView laid out at 1600x1200, twice the 800x600 space in which strokes are exchanged.
 * Coordinates sent to the callback are therefore half the view pixels, and received shapes are
 * doubled back through AdapterScreen. board() makes the view and records every callback's stroke
 * record and parameter map in order. stroke() feeds a down, move and up through onTouchEvent. The
 * tests cover that conversion, drawing into a native bitmap, the eraser, and undo and redo
 * history.
 */
package com.ralvario.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.view.SketchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {

    /**
     * Each callback appends here and to params in step, so index i of both lists belongs to the
     * same event.
     */
    private final List<StrokeRecord> sent = new ArrayList<>();
    private final List<LinkedHashMap<Object, Object>> params = new ArrayList<>();
    private SketchView view;

    /** A 1600x1200 board: 800x600 space is half its pixels. */
    private void board() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SketchView(activity, null);
        // Fixes the view at 1600x1200; the idle lets layout finish before any touch or draw.
        activity.setContentView(view, new ViewGroup.LayoutParams(1600, 1200));
        shadowOf(Looper.getMainLooper()).idle();
        view.setSketchData(new SketchData());
        view.setIsDrawWhiteBoard(true);
        // Captures every record and parameter map that the view reports.
        view.setDrawWhiteBoardCallback((record, data) -> {
            sent.add(record);
            params.add(data);
        });
    }

    /**
     * Sends a straight down-move-up stroke of the given type from (x1,y1) to (x2,y2) in view
     * pixels, with all three events stamped at the same time t.
     */
    private void stroke(int type, float x1, float y1, float x2, float y2) {
        view.setTouchStrokeType(type);
        int[] at = new int[2];
        // at[0] and at[1] are the view's x and y within its window, and they are added to every
        // point.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + x2, at[1] + y2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
    }

    @Test
    public void drawnStrokesReachTheCallbackIn800x600() {
        board();
        stroke(3, 400, 300, 1200, 900);
        assertEquals(3, view.getStrokeType());
        Map<Object, Object> line = params.get(0);
        assertEquals(200f, (Float) line.get("startX"), 0.5f);
        assertEquals(150f, (Float) line.get("startY"), 0.5f);
        assertEquals(600f, (Float) line.get("endX"), 0.5f);
        // The pixels (400,300) to (1200,900) halve to (200,150) to (600,450), within 0.5.
        assertEquals(450f, (Float) line.get("endY"), 0.5f);

        stroke(2, 800, 600, 1000, 700);
        // This stroke's data is a list of point maps; the first point, (800,600) in pixels, is
        // sent as (400,300).
        Map<?, ?> first = (Map<?, ?>) ((List<?>) params.get(1).get("points")).get(0);
        assertEquals(400f, (Float) first.get("x"), 0.5f);
        assertEquals(300f, (Float) first.get("y"), 0.5f);
    }

    @Test
    public void receivedShapeIsDrawnAtTheMatchingPlace() {
        board();
        // a rectangle from (200,150) to (600,450) in 800x600 space, converted as the adapters do
        StrokeRecord rect = new StrokeRecord(5);
        // 200 and 150 map to view pixels (400,300) and 600 and 450 map to (1200,900), as the pixel
        // checks below depend on.
        rect.rect = new RectF(AdapterScreen.getLocalX(200, 1600), AdapterScreen.getLocalY(150, 1200),
                AdapterScreen.getLocalX(600, 1600), AdapterScreen.getLocalY(450, 1200));
        rect.paint = new Paint();
        rect.paint.setColor(Color.RED);
        rect.paint.setStyle(Paint.Style.STROKE);
        rect.paint.setStrokeWidth(8);
        view.addStrokeRecord(rect);

        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (400,600) lies on the left edge of the 8-pixel red outline and (800,900) on its bottom
        // edge.
        assertEquals(Color.RED, bitmap.getPixel(400, 600));
        assertEquals(Color.RED, bitmap.getPixel(800, 900));
        // The centre stays unpainted because the paint style is STROKE.
        assertNotEquals(Color.RED, bitmap.getPixel(800, 600));

        // the eraser clears what it crosses, and only that
        stroke(1, 400, 400, 400, 1000);
        // Redrawn into the same bitmap without clearing it, so the changed pixel shows that the
        // view's own drawing replaced the red.
        view.draw(new Canvas(bitmap));
        assertNotEquals(Color.RED, bitmap.getPixel(400, 600));
        assertEquals(Color.RED, bitmap.getPixel(800, 900));
    }

    @Test
    public void undoAndRedo() {
        board();
        stroke(2, 100, 100, 200, 200);
        stroke(5, 300, 300, 400, 400);
        view.undo();
        assertEquals(1, view.getStrokeRecordCount());
        // Undo reports a record of type 7 to the callback and redo reports one of type 8.
        assertEquals(7, sent.get(sent.size() - 1).type);
        view.redo();
        assertEquals(2, view.getStrokeRecordCount());
        assertEquals(8, sent.get(sent.size() - 1).type);
        view.undo();
        // A new stroke after undo leaves two records and an empty redo history.
        stroke(3, 10, 10, 50, 50);
        assertEquals(0, view.getRedoCount());
        assertEquals(2, view.getStrokeRecordCount());
    }
}
