package com.ralvario.whiteboard.bean;

import android.graphics.Bitmap;

import com.ralvario.whiteboard.view.SketchView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The strokes and photos of one whiteboard page. A new page can be drawn on (edit mode stroke).
 */
public class SketchData {
    public List<StrokeRecord> strokeRecordList = new ArrayList<>();
    public List<StrokeRecord> strokeRedoList = new ArrayList<>();
    public List<PhotoRecord> photoRecordList = new ArrayList<>();
    public Bitmap backgroundBM;
    public int editMode = SketchView.EDIT_STROKE;

    public void deleteShape(String shapeId) {
        for (Iterator<StrokeRecord> it = strokeRecordList.iterator(); it.hasNext(); ) {
            if (shapeId != null && shapeId.equals(it.next().shapeId)) {
                it.remove();
            }
        }
    }
}
