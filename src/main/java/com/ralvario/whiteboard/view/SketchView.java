/*
 * Records whiteboard input as a list of StrokeRecord objects inside a SketchData and repaints all
 * of them on every draw. Touch coordinates are converted to view space. touch_down creates and
 * appends a record for the static touchStrokeType, touch_move extends its path, rectangle or
 * pointer position, and touch_up hands the record plus a map of AdapterScreen-converted
 * coordinates to the DrawWhiteBoardCallback. onDraw paints a stretched background bitmap, then
 * replays every record into an offscreen bitmap so eraser strokes can clear pixels, and copies
 * that bitmap onto the view. undo, redo and erase move or drop records between the record and redo
 * lists and report marker records of types 7, 8 and 9 through the same callback. curSketchData
 * must be set before touch input or undo/redo, since those paths dereference it without a check.
 */
package com.ralvario.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.whiteboard.Utils.BitmapUtils;
import com.ralvario.whiteboard.Utils.ScreenUtils;
import com.ralvario.whiteboard.bean.PhotoRecord;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SketchView extends View {
    public final String TAG = this.getClass().getSimpleName();
    public static final int EDIT_STROKE = 1;
    public static final int DEFAULT_STROKE_SIZE = 3;
    public static final int DEFAULT_ERASER_SIZE = 50;
    public static final float TOUCH_TOLERANCE = 4;
    /**
     * Static, so every SketchView instance shares one colour; calculColor overwrites its alpha
     * with strokeAlpha.
     */
    public static int touchStrokeColor = Color.RED;
    /**
     * Assigned in initParams as 20 dp converted to pixels; being static, each newly constructed
     * view rewrites it.
     */
    public static float SCALE_MIN_LEN;
    // 背景图片rect,用于绘制背景图
    public Rect backgroundSrcRect = new Rect();
    public Rect backgroundDstRect = new Rect();
    public SketchData curSketchData;
    public PhotoRecord curPhotoRecord;
    public StrokeRecord curStrokeRecord;
    public DrawWhiteBoardCallback mDrawWhiteBoardCallback;

    public Paint strokePaint;
    /**
     * Only used for paths under external storage, passed to
     * BitmapUtils.decodeSampleBitMapFromFile.
     */
    public float sampleScale = 0.5f;// 加载图片时缩小时的缩放比例 in SDCard 图片缩小0.5提高加载速度

    public Paint boardPaint;// 背景画笔
    public float preX;
    public float preY;
    public float downX;
    public float downY;
    public float curX;
    public float curY;
    public int mWidth;  //View的宽
    public int mHeight; //View的高

    public float strokeSize = DEFAULT_STROKE_SIZE;
    public Path strokePath;
    public int strokeAlpha = 255;

    public float eraserSize = DEFAULT_ERASER_SIZE;
    /**
     * Offscreen layer that all records are replayed into; it is kept between frames and
     * reallocated only when the view grows beyond its size or after erase drops it.
     */
    public Bitmap tempBitmap;
    public Canvas tempCanvas;
    // 1 keeps strokes in view pixels, the space that AdapterScreen maps to and from 800x600
    public int drawDensity = 1;
    public TextWindowCallback textWindowCallback;
    public Paint mWandPaint;
    // ACTION
    public static final int ACTION_NONE = 0;//初始状态
    public static final int ACTION_DRAG = 1;//拖动
    public static final int ACTION_SCALE = 2;//缩放
    public static final int ACTION_ROTATE = 3;//旋转
    /**
     * Changes only in onTouchEvent, from ACTION_DRAG to ACTION_SCALE when a second finger lands
     * more than 10 px from the first.
     */
    public int actionMode;
    // draw white board
    private static boolean isDrawWhiteBoard;
    /**
     * Rebuilt on every ACTION_DOWN and filled with converted coordinates under string keys such as
     * startX or cursorX, then passed to the callback.
     */
    private LinkedHashMap<Object, Object> drawParams;
    /**
     * Freehand points for the current gesture, each a map of converted x and y; touch_up stores
     * the list in drawParams under "points".
     */
    private List<Object> points;

    /**
     * Negative start values keep the pointer hidden, because drawRecord draws it only when both
     * coordinates are greater than zero.
     */
    private float mWandX = -100;
    private float mWandY = -100;
    private float mWandDiameter = 5;
    /**
     * Reused buffer for getLocationInWindow, holding the view's window x at index 0 and y at index
     * 1.
     */
    private int[] location = new int[2];
    public Context mContext;

    private Handler mHandlerHiddenWand = new Handler();
    /**
     * Moves the pointer back off-screen and repaints; touch_up posts it 5000 ms after a pointer
     * gesture ends and the next pointer touch_down cancels it.
     */
    private Runnable mRunnableHiddenWand = new Runnable() {
        @Override
        public void run() {
            mWandX = -100;
            mWandY = -100;
            invalidate();
        }
    };

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // mContext is assigned first because initParams reads it for the board paint width.
        initParams(context);
        invalidate();
    }

    public void setTextWindowCallback(TextWindowCallback textWindowCallback) {
        this.textWindowCallback = textWindowCallback;
    }

    /**
     * Called from touch_down for text records so the host can collect text into strokeRecord.text;
     * the record is appended to the list right after this call returns.
     */
    public interface TextWindowCallback {
        void onText(final View v, final StrokeRecord strokeRecord);
    }

    public int getStrokeType() {
        return touchStrokeType;
    }

    public static int touchStrokeType;

    /**
     * Writes the static field, so the type applies to every instance; returns this for chaining.
     */
    public SketchView setTouchStrokeType(int touchStrokeType) {
        this.touchStrokeType = touchStrokeType;
        return this;
    }

    /**
     * Clears the photo selection; it does not invalidate, so the new data shows on the next draw.
     */
    public void setSketchData(SketchData sketchData) {
        curSketchData = sketchData;
        curPhotoRecord = null;
    }

    public void initParams(Context context) {
        this.setBackgroundColor(Color.WHITE);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(touchStrokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeSize);
        //初始化横线画笔
        boardPaint = new Paint();
        boardPaint.setColor(Color.GRAY);
        boardPaint.setStrokeWidth(ScreenUtils.dip2px(mContext, .8f));
        boardPaint.setStyle(Paint.Style.STROKE);
        // Minimum scaling distance in pixels, 20 dp at the current density.
        SCALE_MIN_LEN = ScreenUtils.dip2px(context, 20);
        mWandPaint = new Paint();
    }

    /**
     * calculColor folds the new alpha into touchStrokeColor; strokePaint picks up that colour at
     * the next touch_down for types 2, 3 and 5, which set its colour from touchStrokeColor.
     */
    public void setStrokeAlpha(int strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
        calculColor();
        strokePaint.setStrokeWidth(strokeSize);
    }

    /**
     * The colour's own alpha is discarded and replaced with strokeAlpha by calculColor before the
     * paint is updated.
     */
    public void setTouchStrokeColor(int color) {
        this.touchStrokeColor = color;
        calculColor();
        strokePaint.setColor(touchStrokeColor);
    }

    public void calculColor() {
        // Keeps RGB and swaps alpha, e.g. strokeAlpha 128 with opaque red gives argb(128, 255, 0,
        // 0).
        touchStrokeColor = Color.argb(strokeAlpha, Color.red(touchStrokeColor), Color.green(touchStrokeColor), Color.blue(touchStrokeColor));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken whatever the mode, so wrap_content receives the parent's full
        // available size.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        Logger.d("白板的view的宽和高:width=" + mWidth + ",  height=" + mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawRecord(canvas);
    }

    public void drawBackground(Canvas canvas) {
        // Drawing TRANSPARENT with the default blend mode changes nothing, so the white view
        // background set in initParams stays visible.
        if (curSketchData == null || curSketchData.backgroundBM == null) {// 如果没有背景图片，那么设置背景为透明色
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            Matrix matrix = new Matrix();
            // 原图的大小
            float bw = curSketchData.backgroundBM.getWidth();
            float bh = curSketchData.backgroundBM.getHeight();
            // 源图片适应屏幕的比例
            float mw = canvas.getWidth() / bw;
            float mh = canvas.getHeight() / bh;
            // Width and height scale independently, so aspect ratio is not kept, e.g. a 400x300
            // bitmap on a 1200x600 canvas gets factors 3.0 and 2.0.
            matrix.postScale(mw, mh);
            canvas.drawBitmap(curSketchData.backgroundBM, matrix, null);
            // The src and dst rectangles set by setBackgroundByBitmap are only logged here; the
            // matrix alone decides placement.
            Log.d(TAG, "drawBackground:src= " + backgroundSrcRect.toString() + ";dst=" + backgroundDstRect.toString());
        }
    }

    public void drawRecord(Canvas canvas) {
        if (null == curSketchData) {
            return;
        }

        // Reallocate when there is no layer yet or the view has grown past it in either dimension;
        // a smaller or equal view reuses the existing allocation.
        if (tempBitmap == null || getWidth() / drawDensity > tempBitmap.getWidth() || getHeight() / drawDensity > tempBitmap.getHeight()) {
            try {
                // ARGB_4444 keeps an alpha channel, so eraser strokes drawn with CLEAR leave
                // transparent holes through which the background bitmap shows.
                tempBitmap = Bitmap.createBitmap(
                        getWidth() / drawDensity,
                        getHeight() / drawDensity,
                        Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e) {
                // Waiting for the garbage collection of the recycle here
                System.gc();
                System.runFinalization();
                // The second attempt is not wrapped, so a repeated OutOfMemoryError propagates out
                // of onDraw.
                tempBitmap = Bitmap.createBitmap(
                        getWidth() / drawDensity,
                        getHeight() / drawDensity,
                        Bitmap.Config.ARGB_4444);
            }

            tempCanvas = new Canvas(tempBitmap);
        } else {
            // Reconfigures the existing bitmap to the current size; the branch condition
            // guarantees it fits inside the buffer already allocated.
            tempBitmap.setWidth(getWidth() / drawDensity);
            tempBitmap.setHeight(getHeight() / drawDensity);
            tempCanvas.setBitmap(tempBitmap);
        }
        // Every record is replayed from scratch each frame, so the previous frame's pixels must be
        // wiped first.
        clearCanvas(tempCanvas);
        tempCanvas.drawColor(Color.TRANSPARENT);
        tempCanvas.drawBitmap(tempBitmap, new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight()),
                new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight()), null);

        // draw wand
        if (mWandX > 0 && mWandY > 0) {
            mWandPaint.setAntiAlias(true);
            mWandPaint.setDither(true);
            mWandPaint.setStrokeJoin(Paint.Join.ROUND);
            mWandPaint.setStrokeCap(Paint.Cap.ROUND);
            mWandPaint.setColor(Color.rgb(255, 0, 0));
            mWandPaint.setStrokeWidth(5);
            tempCanvas.drawCircle(mWandX, mWandY, mWandDiameter, mWandPaint);
            // A second, translucent circle 3 px larger than the first gives the pointer a halo.
            mWandPaint.setColor(Color.parseColor("#50FF0000"));
            tempCanvas.drawCircle(mWandX, mWandY, mWandDiameter + 3, mWandPaint);
        }

        // draw strokes
        for (final StrokeRecord strokeRecord : curSketchData.strokeRecordList) {
            // Only types 1, 2, 3, 5, 6 and 10 are drawn by this loop; records of any other type stay
            // in the list but are skipped. The eraser (1) draws its path with a CLEAR paint.
            if (strokeRecord.type == 1 || strokeRecord.type == 2
                    || strokeRecord.type == 3) {
                tempCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
            } else if (strokeRecord.type == 5) {
                tempCanvas.drawRect(strokeRecord.rect, strokeRecord.paint);
            } else if (strokeRecord.type == 6) {
                if (strokeRecord.text != null) {
                    // Text wraps at the width of the view canvas, not at the layer width.
                    StaticLayout textLayout = new StaticLayout(strokeRecord.text, strokeRecord.textPaint, canvas.getWidth(),
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    // Type 6 offsets are converted by AdapterScreen into local pixels; the
                    // matching negative translate afterwards keeps later records from being
                    // shifted.
                    tempCanvas.translate(AdapterScreen.getLocalX(strokeRecord.textOffX, getWidth()), AdapterScreen.getLocalY(strokeRecord.textOffY, getHeight()));
                    textLayout.draw(tempCanvas);
                    tempCanvas.translate(-AdapterScreen.getLocalX(strokeRecord.textOffX, getWidth()), -AdapterScreen.getLocalY(strokeRecord.textOffY, getHeight()));
                }
            } else if (strokeRecord.type == 10) {
                if (strokeRecord.text != null) {
                    StaticLayout textLayout = new StaticLayout(strokeRecord.text, strokeRecord.textPaint, canvas.getWidth(),
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    // Type 10 offsets were multiplied by drawDensity in touch_down and are divided
                    // back here; with drawDensity 1 they are plain view pixels.
                    tempCanvas.translate(strokeRecord.textOffX / drawDensity, strokeRecord.textOffY / drawDensity);
                    textLayout.draw(tempCanvas);
                    tempCanvas.translate(-strokeRecord.textOffX / drawDensity, -strokeRecord.textOffY / drawDensity);
                }
            }
        }
        // Stretches the layer over the whole view canvas, which matters only when drawDensity is
        // above 1 and the layer is smaller.
        canvas.drawBitmap(tempBitmap, new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight()),
                new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }

    /*清空画板*/
    public void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR sets every pixel to fully transparent regardless of paint colour; the SRC mode set
        // afterwards is on a local paint that is then discarded.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    // 获取最大可缩放倍数
    public float getMaxScale(RectF photoRect) {
        // Largest view side over largest photo side, e.g. view 1080x720 and photo 540x270 give
        // 1080 / 540 = 2.0; a zero-sized rect gives Infinity through float division.
        int maxPix = Math.max(getWidth(), getHeight());
        float maxRectPix = Math.max(photoRect.width(), photoRect.height());
        return maxPix / maxRectPix;
    }

    public void addStrokeRecord(StrokeRecord strokeRecord) {
        // Appends directly to the list; unlike touch_up, nothing is sent to the callback.
        curSketchData.strokeRecordList.add(strokeRecord);

        invalidate();
    }

    /**
     * Only stores the values; the caller must invalidate to show the pointer.
     */
    public void setWand(float x, float y, float diameter) {
        mWandX = x;
        mWandY = y;
        mWandDiameter = diameter;
    }

    public void undo() {
        // Moves the newest record onto the redo stack; the callback then gets a bare type 7 record
        // with null params.
        if (curSketchData.strokeRecordList.size() > 0) {
            curSketchData.strokeRedoList.add(curSketchData.strokeRecordList.get(curSketchData.strokeRecordList.size() - 1));
            curSketchData.strokeRecordList.remove(curSketchData.strokeRecordList.size() - 1);
            if (mDrawWhiteBoardCallback != null) {
                curStrokeRecord = new StrokeRecord(7);
                mDrawWhiteBoardCallback.onDraw(curStrokeRecord, null);
            }
            invalidate();
        }
    }

    public void redo() {
        if (curSketchData.strokeRedoList.size() > 0) {
            curSketchData.strokeRecordList.add(curSketchData.strokeRedoList.get(curSketchData.strokeRedoList.size() - 1));
            curSketchData.strokeRedoList.remove(curSketchData.strokeRedoList.size() - 1);
        }
        // Runs even when the redo list was empty and nothing moved, so a type 8 record is reported
        // and the view repaints anyway.
        if (mDrawWhiteBoardCallback != null) {
            curStrokeRecord = new StrokeRecord(8);
            mDrawWhiteBoardCallback.onDraw(curStrokeRecord, null);
        }
        invalidate();
    }

    public int getRedoCount() {
        if (curSketchData.strokeRedoList != null) {
            return curSketchData.strokeRedoList.size();
        }
        return 0;
    }

    public int getRecordCount() {
        // Returns 0 if either list is null, even when the other list holds items.
        if (curSketchData.strokeRecordList != null && curSketchData.photoRecordList != null) {
            return curSketchData.strokeRecordList.size() + curSketchData.photoRecordList.size();
        }
        return 0;
    }

    public int getStrokeRecordCount() {
        if (curSketchData.strokeRecordList != null) {
            return curSketchData.strokeRecordList.size();
        }
        return 0;
    }

    // type 1: eraser size, type 2: stroke size
    public void setSize(int size, int type) {
        // Any type other than 1 or 2 is ignored; new sizes take effect at the next touch_down,
        // which copies them into the paint.
        switch (type) {
            case 1:
                eraserSize = size;
                break;

            case 2:
                strokeSize = size;
                break;
        }
    }

    public void erase() {
        // Recycled bitmaps cannot be drawn again, so every reference is nulled as soon as it is
        // recycled.
        for (PhotoRecord photoRecord : curSketchData.photoRecordList) {
            if (photoRecord != null) {
                if (photoRecord.bitmap != null && (!photoRecord.bitmap.isRecycled())) {
                    photoRecord.bitmap.recycle();
                    photoRecord.bitmap = null;
                }
            }
        }
        if (curSketchData.backgroundBM != null && (!curSketchData.backgroundBM.isRecycled())) {
            curSketchData.backgroundBM.recycle();
            curSketchData.backgroundBM = null;
        }
        curSketchData.strokeRecordList.clear();
        curSketchData.photoRecordList.clear();
        curSketchData.strokeRedoList.clear();
        curPhotoRecord = null;
        // Dropping the layer and its canvas makes the next drawRecord allocate a fresh one at the
        // current size.
        tempCanvas = null;

        if (tempBitmap != null) {// nothing drawn yet
            tempBitmap.recycle();
        }
        tempBitmap = null;
        System.gc();

        invalidate();
        if (mDrawWhiteBoardCallback != null) {
            // Type 9 tells the callback the board was wiped; params are null.
            curStrokeRecord = new StrokeRecord(9);
            mDrawWhiteBoardCallback.onDraw(curStrokeRecord, null);
        }
    }

    public void setBackgroundByBitmap(Bitmap bm) {
        // bm must be non-null, since its width and height are read at once.
        curSketchData.backgroundBM = bm;
        backgroundSrcRect = new Rect(0, 0, curSketchData.backgroundBM.getWidth(), curSketchData.backgroundBM.getHeight());
        backgroundDstRect = new Rect(0, 0, mWidth, mHeight);
        invalidate();
    }

    // get photo
    public Bitmap getSampleBitMap(String path) {
        // Paths under external storage are decoded downsampled by sampleScale; any other path is
        // loaded as an asset.
        if (path.contains(Environment.getExternalStorageDirectory().toString())) {
            return getSDCardPhoto(path);
        } else {
            return getAssetsPhoto(path);
        }
    }

    @NonNull
    public PhotoRecord initPhotoRecord(Bitmap bm) {
        PhotoRecord photoRecord = new PhotoRecord();
        photoRecord.bitmap = bm;
        // 缓存原图大小
        photoRecord.photoRectSrc = new RectF(0, 0, photoRecord.bitmap.getWidth(), photoRecord.bitmap.getHeight());
        // Cached so later scaling can cap a photo at the size that fills the view's longest side.
        photoRecord.scaleMax = getMaxScale(photoRecord.photoRectSrc);
        // 将图片position设置在画板的中央
        photoRecord.matrix = new Matrix();
        // Integer division centres the bitmap, e.g. view 1080x720 and bitmap 301x200 give a
        // translation of (540 - 150, 360 - 100) = (390, 260).
        photoRecord.matrix.postTranslate(
                getWidth() / 2 - bm.getWidth() / 2,
                getHeight() / 2 - bm.getHeight() / 2
        );
        return photoRecord;
    }

    public void setCurPhotoRecord(PhotoRecord photoRecord) {
        // 先移除原有的，再添加到列表末尾
        curSketchData.photoRecordList.remove(photoRecord);
        curSketchData.photoRecordList.add(photoRecord);
        curPhotoRecord = photoRecord;
        invalidate();
    }

    public Bitmap getSDCardPhoto(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        // A missing file yields null rather than an exception.
        if (file.exists()) {
            bitmap = BitmapUtils.decodeSampleBitMapFromFile(mContext, filePath, sampleScale);
        }
        return bitmap;
    }

    public Bitmap getAssetsPhoto(String filePath) {
        return BitmapUtils.getBitmapFromAssets(mContext, filePath);
    }


    public int getEditMode() {
        return curSketchData.editMode;
    }

    public void setEditMode(int editMode) {
        // Creates empty sketch data on demand so an edit mode can be set before any data is
        // assigned.
        if (curSketchData == null) {
            curSketchData = new SketchData();
        }
        curSketchData.editMode = editMode;
        invalidate();
    }

    public void setIsDrawWhiteBoard(boolean isDrawWhiteBoard) {
        SketchView.isDrawWhiteBoard = isDrawWhiteBoard;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDrawWhiteBoard) {
            // Raw screen coordinates minus the view's window position give view-local coordinates,
            // then division by drawDensity.
            getLocationInWindow(location);
            curX = (event.getRawX() - location[0]) / drawDensity;
            curY = (event.getRawY() - location[1]) / drawDensity;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts with empty points and params, so nothing from the
                    // previous gesture reaches the callback.
                    points = new ArrayList<Object>();
                    drawParams = new LinkedHashMap<>();
                    // Exceptions are printed and swallowed so a failed step still lets the view
                    // repaint and consume the event.
                    try {
                        touch_down();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 单指运行
                    try {
                        touch_move(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        touch_up();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // ACTION_POINTER_DOWN guarantees at least two pointers, which spacing needs.
                    float newLen = spacing(event);
                    if (actionMode == ACTION_DRAG && newLen > 10f) {
                        actionMode = ACTION_SCALE;
                    }
                    break;
                default:
                    break;
            }
            // Updated after every action; after ACTION_DOWN it equals the down point, so the first
            // quadTo of a stroke starts there.
            this.preX = this.curX;
            this.preY = this.curY;
        } else {
            return false;
        }
        return true;
    }

    public float spacing(MotionEvent event) {
        // Straight-line distance between the first two pointers, e.g. (0,0) and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void touch_up() {
        // Only stroke edit mode reports anything; types 2, 3 and 5 need a registered callback and
        // the gesture's params map.
        if (curSketchData.editMode == EDIT_STROKE) {
            if (touchStrokeType != 1) {
                // Freehand strokes attach the collected points list to the params before they are
                // sent.
                if (touchStrokeType == 2 && mDrawWhiteBoardCallback != null && drawParams != null) {
                    drawParams.put("points", points);
                    mDrawWhiteBoardCallback.onDraw(curStrokeRecord, drawParams);
                    return;
                }
                if (touchStrokeType == 3 && mDrawWhiteBoardCallback != null && drawParams != null) {
                    mDrawWhiteBoardCallback.onDraw(curStrokeRecord, drawParams);
                    return;
                }
                if (touchStrokeType == 5 && mDrawWhiteBoardCallback != null && drawParams != null) {
                    mDrawWhiteBoardCallback.onDraw(curStrokeRecord, drawParams);
                    return;
                }
                // Eraser and text records send nothing on lift; only the pointer type schedules
                // its delayed hiding.
                if (touchStrokeType != 10) {
                    if (touchStrokeType == 4) {
                        // 5秒后隐藏教鞭
                        mHandlerHiddenWand.postDelayed(mRunnableHiddenWand, 5000);
                    }
                }
            }
        }

    }

    public void touch_move(MotionEvent event) {
        if (curSketchData.editMode == EDIT_STROKE) {
            if (touchStrokeType == 1) {
                // Smooths the path by using the previous point as the control point and the
                // midpoint as the end, e.g. pre (10,10) and cur (20,30) end the curve at (15,20).
                strokePath.quadTo(preX, preY, (curX + preX) / 2, (curY + preY) / 2);
            } else if (touchStrokeType == 2) {
                strokePath.quadTo(preX, preY, (curX + preX) / 2, (curY + preY) / 2);
                // Both the control point and the midpoint are converted and appended, so each move
                // adds two entries to points.
                try {
                    LinkedHashMap<String, Object> point1 = new LinkedHashMap<>();
                    point1.put("x", AdapterScreen.localXTo800600X(preX,mWidth));
                    point1.put("y", AdapterScreen.localYTo800600Y(preY,mHeight));
                    points.add(point1);
                    LinkedHashMap<String, Object> point2 = new LinkedHashMap<>();
                    point2.put("x", AdapterScreen.localXTo800600X((curX + preX) / 2,mWidth));
                    point2.put("y", AdapterScreen.localYTo800600Y((curY + preY) / 2,mHeight));
                    points.add(point2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (touchStrokeType == 3) {
                // A line is rebuilt from the down point to the current point on each move, so only
                // its latest end remains.
                strokePath.reset();
                strokePath.moveTo(downX, downY);
                strokePath.lineTo(curX, curY);
                drawParams.put("startX", AdapterScreen.localXTo800600X(downX,mWidth));
                drawParams.put("startY", AdapterScreen.localYTo800600Y(downY,mHeight));
                drawParams.put("endX", AdapterScreen.localXTo800600X(curX,mWidth));
                drawParams.put("endY", AdapterScreen.localYTo800600Y(curY,mHeight));
            } else if (touchStrokeType == 5) {
                // Normalises the corners so the rect stays valid when dragged up or left, e.g.
                // down (100,50) and cur (40,80) give (40,50,100,80).
                curStrokeRecord.rect.set(downX < curX ? downX : curX, downY < curY ? downY : curY,
                        downX > curX ? downX : curX, downY > curY ? downY : curY);
                // Width and height are signed differences, so dragging left or up sends negative
                // converted values.
                drawParams.put("width", AdapterScreen.localXTo800600X(curX - downX,mWidth));
                drawParams.put("height", AdapterScreen.localYTo800600Y(curY - downY,mHeight));
            } else if (touchStrokeType == 4) {
                drawParams.put("cursorX", AdapterScreen.localXTo800600X(curX,mWidth));
                drawParams.put("cursorY", AdapterScreen.localYTo800600Y(curY,mHeight));
                // The pointer position is reported on every move and assumes a callback is
                // registered.
                mDrawWhiteBoardCallback.onDraw(curStrokeRecord, drawParams);
                mWandX = curX;
                mWandY = curY;
            }
        }

        preX = curX;
        preY = curY;
    }

    public void touch_down() {
        downX = curX;
        downY = curY;

        if (curSketchData.editMode == EDIT_STROKE) {
            // Starting any new stroke empties the redo stack, so undone records cannot be restored
            // afterwards.
            curSketchData.strokeRedoList.clear();
            curStrokeRecord = new StrokeRecord(touchStrokeType);
            strokePaint.setAntiAlias(true);
            // CLEAR
            if (touchStrokeType == 1)
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            else
                strokePaint.setXfermode(null);
            if (touchStrokeType == 1) {
                strokePath = new Path();
                strokePath.moveTo(downX, downY);
                // The colour has no visible effect because the CLEAR mode set above wipes pixels
                // along the path.
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStrokeWidth(eraserSize);
                // The record gets its own copy of the paint, so later changes to strokePaint do
                // not alter strokes already drawn.
                curStrokeRecord.paint = new Paint(strokePaint);
                curStrokeRecord.path = strokePath;
                // Appended at touch down so the path, extended in place by touch_move, is drawn
                // live during the gesture.
                curSketchData.strokeRecordList.add(curStrokeRecord);

            } else if (touchStrokeType == 2) {
                strokePath = new Path();
                strokePath.moveTo(
                        downX,
                        downY
                );
                curStrokeRecord.path = strokePath;
                strokePaint.setColor(touchStrokeColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curSketchData.strokeRecordList.add(curStrokeRecord);
                try {
                    LinkedHashMap<String, Object> point = new LinkedHashMap<>();
                    point.put("x", AdapterScreen.localXTo800600X(downX,mWidth));
                    point.put("y", AdapterScreen.localYTo800600Y(downY,mHeight));
                    points.add(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (touchStrokeType == 3) {
                strokePath = new Path();
                strokePath.moveTo(
                        downX,
                        downY
                );
                curStrokeRecord.path = strokePath;
                strokePaint.setColor(touchStrokeColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curSketchData.strokeRecordList.add(curStrokeRecord);
            } else if (touchStrokeType == 5) {
                // RECT
                RectF rect = new RectF(downX, downY, downX, downY);
                curStrokeRecord.rect = rect;
                strokePaint.setColor(touchStrokeColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curSketchData.strokeRecordList.add(curStrokeRecord);
                drawParams.put("startX", AdapterScreen.localXTo800600X(downX,mWidth));
                drawParams.put("startY", AdapterScreen.localYTo800600Y(downY,mHeight));
            } else if (touchStrokeType == 10) {
                // TEXT
                curStrokeRecord.textOffX = (int) downX * drawDensity;
                curStrokeRecord.textOffY = (int) downY * drawDensity;
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(touchStrokeColor);
                curStrokeRecord.textPaint = textPaint;

                // textWindowCallback must be set before a text gesture; it receives the record
                // before it is added to the list.
                textWindowCallback.onText(this, curStrokeRecord);
                curSketchData.strokeRecordList.add(curStrokeRecord);
            } else if (touchStrokeType == 4) {
                // Replaces the record from above with a fresh type 4 one; pointer records are sent
                // to the callback but never stored in the list.
                curStrokeRecord = new StrokeRecord(4);
                drawParams.put("cursorX", AdapterScreen.localXTo800600X(downX,mWidth));
                drawParams.put("cursorY", AdapterScreen.localYTo800600Y(downY,mHeight));
                mDrawWhiteBoardCallback.onDraw(curStrokeRecord, drawParams);
                mWandX = downX;
                mWandY = downY;
                // Cancels any pending hide so the pointer stays visible during the new gesture.
                mHandlerHiddenWand.removeCallbacks(mRunnableHiddenWand);
            }
        }
    }

    public void setDrawWhiteBoardCallback(DrawWhiteBoardCallback mDrawWhiteBoardCallback) {
        this.mDrawWhiteBoardCallback = mDrawWhiteBoardCallback;
    }

    /**
     * Receives each finished or marker record plus its params; params is null for the undo, redo
     * and erase markers.
     */
    public interface DrawWhiteBoardCallback {
        void onDraw(StrokeRecord strokeRecord, LinkedHashMap<Object, Object> params);
    }

}
