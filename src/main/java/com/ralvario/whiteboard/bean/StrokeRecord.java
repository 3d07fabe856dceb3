package com.ralvario.whiteboard.bean;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * One shape of a whiteboard page. Types: 1 eraser, 2 pencil, 3 line, 4 wand (circle), 5 rectangle,
 * 6 text from the server, 7 undo, 8 redo, 9 erase all, 10 local text.
 */
public class StrokeRecord {
    public int type;
    public String shapeId;
    public Paint paint;
    public Path path;
    public RectF rect;
    public String text;
    public TextPaint textPaint;
    public int textOffX;
    public int textOffY;
    public int textWidth;

    public StrokeRecord(int type) {
        this.type = type;
    }

    public StrokeRecord(int type, String shapeId) {
        this.type = type;
        this.shapeId = shapeId;
    }
}
