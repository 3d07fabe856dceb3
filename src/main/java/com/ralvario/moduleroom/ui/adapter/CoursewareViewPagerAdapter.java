/*
 * Shows a pager of courseware pages, each with a slide image loaded by Picasso and a SketchView
 * laid over it inside a LoweConstraintLayout. On bind, a page's whiteboard shapes are converted by
 * drawWhiteboardByType into StrokeRecords scaled to the sketch layout's size. Live operations such
 * as updateMouse, onZoom, removeEditView and getSketchView all act on the base class's primary
 * item. The text tool works through one floating EditText: the callback that getSketchView
 * installs creates it, lets the user drag it, and then turns its text and offsets into a text
 * stroke. The editor and its drag offsets live in adapter fields, so every page shares them.
 */
package com.ralvario.moduleroom.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.InputType;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.ui.widget.LoweConstraintLayout;
import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.moduleroom.R;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.widgets.desture.GestureViewManager;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.model.WhiteboardModel;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;

public class CoursewareViewPagerAdapter extends BaseRecyclePagerAdapter<CoursewareViewPagerAdapter.CoursewareViewPagerHolder> {


    /**
     * Taken from the parent in onCreateViewHolder before the holder is built, so the holder
     * constructor and the text editor can both use it.
     */
    private Context mContext;
    /**
     * When non-null, this list sets the page count, and position i loads the slide of entry i.
     */
    private List<SocketResponseModel.DataBean.PresentationsBean> mPresentationsBeanList;
    /**
     * Indexed by the same page position as the slides; it may be shorter than the slide list, and
     * onBindViewHolder checks for that.
     */
    private List<WhiteboardModel> mWhiteboardList;

    /**
     * Called by each page root on ACTION_UP; may be null.
     */
    private ItemListener mItemListener;

    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }

    /**
     * Both lists are stored as the references passed in, so later changes to them show up in
     * getItemCount and in later binds.
     */
    public CoursewareViewPagerAdapter(List<SocketResponseModel.DataBean.PresentationsBean> presentationsBeanList, List<WhiteboardModel> drawList, String type) {
        mPresentationsBeanList = presentationsBeanList;
        mWhiteboardList = drawList;
    }

    /**
     * Only swaps the reference and notifies nothing, so pages that are already bound keep their
     * strokes until they are bound again.
     */
    public void updateWhiteboardList(List<WhiteboardModel> drawList) {
        this.mWhiteboardList = drawList;
    }


    /**
     * Maps the remote cursor into the current page's sketch size and passes the diameter on
     * unchanged; any exception, such as a null shape or page, is logged and swallowed.
     */
    public void updateMouse(WhiteboardModel.ShapeListBean shapeListBean) {
        try {
            getSketchView().setWand(AdapterScreen.getLocalX(shapeListBean.getCursorX(), getSketchView().getWidth()),
                    AdapterScreen.getLocalY(shapeListBean.getCursorY(), getSketchView().getHeight()), shapeListBean.getDiameter());
            getSketchView().invalidate();
        } catch (Exception e) {
            Logger.e("updateMouse:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Slides take precedence over whiteboards: with 5 slides and 8 whiteboards there are 5
        // pages, and the extra whiteboards are never shown.
        if (mPresentationsBeanList != null) {
            return mPresentationsBeanList.size();
        } else if (mWhiteboardList != null) {
            return mWhiteboardList.size();
        } else {
            return 0;
        }
    }


    /**
     * Removes the shared editor from the primary page's sketch layout and clears it, so the next
     * text callback starts a new editor; errors are logged and swallowed.
     */
    public void removeEditView() {
        try {
            if (mStrokeET != null) {
                ((CoursewareViewPagerAdapter.CoursewareViewPagerHolder) getPrimaryItem()).layoutImgSketch.removeView(mStrokeET);
                mStrokeET = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("删除EditView错误：" + e.toString());
        }
    }


    /**
     * Passes the ratio to the primary page's gesture manager, then recomputes whether that page's
     * sketch accepts drawing at the new scale.
     */
    public void onZoom(float vScaleRatio) {
        if (((CoursewareViewPagerHolder) getPrimaryItem()).gestureViewManager != null) {
            ((CoursewareViewPagerHolder) getPrimaryItem()).gestureViewManager.onZoom(vScaleRatio);
            setDrawWhiteBoardTouch();
        }
    }

    /**
     * 设置画画布是否可以触摸
     */
    public void setDrawWhiteBoardTouch() {
        // Does nothing when the primary page has no gesture manager.
        if (((CoursewareViewPagerHolder) getPrimaryItem()).gestureViewManager != null) {
            // The scale is compared exactly, so drawing is on only at scale 1; any other scale,
            // even 1.01, turns it off.
            if (((CoursewareViewPagerHolder) getPrimaryItem()).gestureViewManager.getScale() == 1f) {
                getSketchView().setIsDrawWhiteBoard(true);
            } else {
                getSketchView().setIsDrawWhiteBoard(false);
            }
        }
    }

    /**
     * The single text editor shared by all pages; null means no text is being edited, and that
     * decides which branch the text callback takes.
     */
    private EditText mStrokeET;


    /**
     * Returns the primary page's SketchView, and each call installs a fresh text callback that
     * captures that page's layouts. On each call, the callback commits the editor's text if there
     * is any, discards an empty editor, or creates a new editor if there is none.
     */
    public SketchView getSketchView() {
        final SketchView view = ((CoursewareViewPagerHolder) getPrimaryItem()).sketchView;
        final ViewGroup layoutParent = ((CoursewareViewPagerHolder) getPrimaryItem()).layoutRoot;
        final LoweConstraintLayout layoutImgSketch = ((CoursewareViewPagerHolder) getPrimaryItem()).layoutImgSketch;

        view.setTextWindowCallback((sketchView, strokeRecord) -> {
            // Text that is blank after trimming counts as empty, so an editor holding only spaces
            // is discarded and nothing is sent.
            if (mStrokeET != null && !mStrokeET.getText().toString().trim().equals("")) {
                // The sketch draws in view pixels, so text size and offsets are taken as shown.
                strokeRecord.text = mStrokeET.getText().toString();
                strokeRecord.textPaint.setTextSize(mStrokeET.getTextSize());
                strokeRecord.textWidth = mStrokeET.getMaxWidth();
                strokeRecord.textOffY = textOffY;
                strokeRecord.textOffX = textOffX;
                // The offsets are reset once copied, so the next editor does not start from this
                // one's drag position.
                textOffX = 0;
                textOffY = 0;

                // The map carries the text position converted by localXTo800600X and
                // localYTo800600Y, using the sketch layout's size; it goes to the sketch view's
                // draw callback together with the record.
                LinkedHashMap linkedHashMap = new LinkedHashMap();

                linkedHashMap.put("x", AdapterScreen.localXTo800600X(strokeRecord.textOffX, layoutImgSketch.getWidth()));
                linkedHashMap.put("y", AdapterScreen.localYTo800600Y(strokeRecord.textOffY, layoutImgSketch.getHeight()));
                view.mDrawWhiteBoardCallback.onDraw(strokeRecord, linkedHashMap);
                // SketchView adds the record itself after this callback returns.

                layoutImgSketch.removeView(mStrokeET);
                mStrokeET = null;

            } else if (mStrokeET != null) {
                layoutImgSketch.removeView(mStrokeET);
                mStrokeET = null;
                return;

            } else {
                // No editor exists, so one is built at the record's offsets and given focus with
                // the soft keyboard shown.
                mStrokeET = new EditText(mContext);
                mStrokeET.setId(View.generateViewId());

                // Drags the editor with the finger and opens the keyboard on a tap; returning true
                // consumes every event, so the EditText's own touch handling does not run.
                mStrokeET.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // The touch point inside the editor is kept so the editor stays under the
                        // finger and does not jump to its corner.
                        downX = event.getX();
                        downY = event.getY();

                        // Marks a possible tap; any ACTION_MOVE clears it.
                        mTxtDownUp = true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        // Screen X, minus half the horizontal gap between the root and the sketch
                        // layout, minus the grab offset. Example: root 1080 wide, sketch 900, so
                        // the gap half is 90; rawX 400 and downX 20 give textOffX 290.
                        textOffX = (int) (event.getRawX()
                                - ((layoutParent.getWidth() - layoutImgSketch.getWidth()) / 2)
                                - downX);
                        textOffY = (int) (event.getRawY()
                                - ((layoutParent.getHeight() - layoutImgSketch.getHeight()) / 2)
                                - downY);

                        mStrokeET.setTranslationX(textOffX);
                        mStrokeET.setTranslationY(textOffY);
                        mTxtDownUp = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A press released without a move shows the keyboard, while a drag only
                        // repositions the editor.
                        if (mTxtDownUp == true) {
                            InputMethodManager imm = (InputMethodManager) mStrokeET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mStrokeET, 0);
                        }
                    }
                    return true;
                });

                // The editor starts at the offsets the sketch view put in the record; they are
                // also copied into the shared fields, so a commit without a drag keeps that
                // position.
                textOffX = strokeRecord.textOffX;
                textOffY = strokeRecord.textOffY;
                mStrokeET.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mStrokeET.setBackgroundColor(Color.TRANSPARENT);
                mStrokeET.setBackgroundResource(R.drawable.room_edit);
                mStrokeET.setHint("点此输入文字");
                // setTextSize(float) is in sp, while the commit reads getTextSize in pixels, so
                // the text stroke's size is in pixels.
                mStrokeET.setTextSize(16);
                mStrokeET.setTextColor(strokeRecord.textPaint.getColor());
                mStrokeET.setPadding(0, 0, 0, 0);
                mStrokeET.setTranslationX(textOffX);
                mStrokeET.setTranslationY(textOffY);
                mStrokeET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                mStrokeET.setFocusable(true);
                mStrokeET.setFocusableInTouchMode(true);
                // The editor is added to the sketch layout, so translations are relative to it,
                // matching the offsets computed above.
                layoutImgSketch.addView(mStrokeET);

                mStrokeET.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mStrokeET.setInputType(InputType.TYPE_CLASS_TEXT);
                // Focus is requested after addView so that the keyboard request below has an
                // attached, focused view.
                mStrokeET.requestFocus();
                InputMethodManager imm = (InputMethodManager) mStrokeET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mStrokeET, 0);
            }

        });
        // This is the same view the callback was installed on.
        return ((CoursewareViewPagerHolder) getPrimaryItem()).sketchView;
    }

    /**
     * The touch point inside the editor at ACTION_DOWN, used to offset the drag.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * The editor's current translation in the sketch layout's pixels; copied into the record on
     * commit and then reset to 0.
     */
    private int textOffX;
    private int textOffY;
    /**
     * True from ACTION_DOWN until a move, so ACTION_UP can tell a tap from a drag.
     */
    private boolean mTxtDownUp = true;


    /**
     * 获取 PresentationId
     */
    public String getPrimaryItemPresentationId() {
        // Null when pages come from whiteboards only; otherwise the slide at the primary holder's
        // mPosition supplies the id.
        if (mPresentationsBeanList != null) {
            return mPresentationsBeanList.get(((CoursewareViewPagerAdapter.CoursewareViewPagerHolder) getPrimaryItem()).mPosition).getPresentationId();
        }
        return null;
    }

    /**
     * 获取当前页的 position
     */
    public int getPrimaryItemPosition() {
        return ((CoursewareViewPagerAdapter.CoursewareViewPagerHolder) getPrimaryItem()).mPosition;
    }

    @Override
    public CoursewareViewPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshed on every holder creation, so the editor and gesture managers use the latest
        // parent's context.
        mContext = parent.getContext();
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.room_courseware_item, parent, false);

        return new CoursewareViewPagerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CoursewareViewPagerHolder viewHolder, int i) {
        // Replacing the data first clears whatever strokes the holder showed before, even when the
        // slide fails to load later.
        viewHolder.sketchView.setSketchData(new SketchData());
        viewHolder.sketchView.invalidate();

        // The index check keeps a shorter whiteboard list from throwing.
        Runnable restoreShapes = () -> {
            // The shapes are converted with the sketch layout's size at the time the runnable
            // runs, so the post calls below decide when that size is read.
            if (mWhiteboardList != null && i < mWhiteboardList.size()) {
                SketchData sketchData = new SketchData();
                for (WhiteboardModel.ShapeListBean shapeListBean : mWhiteboardList.get(i).getShapeList()) {
                    drawWhiteboardByType(shapeListBean, sketchData, viewHolder.layoutImgSketch.getWidth(), viewHolder.layoutImgSketch.getHeight());
                }
                viewHolder.sketchView.setSketchData(sketchData);
                viewHolder.sketchView.invalidate();
            }
        };
        // With no presentations, a page gets no image; its whiteboard's shapes are restored once
        // the page is laid out.
        if (mPresentationsBeanList != null) {
            // Images larger than 3000×2400 are scaled down; smaller ones keep their size.
            Picasso.get()
                    .load(mPresentationsBeanList.get(i).getSlide())
                    .placeholder(R.drawable.base_image_loading)
                    .error(R.drawable.ic_loading_error)
                    .resize(3000, 2400)
                    .onlyScaleDown()
                    .into(viewHolder.imageView, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            // Without a drawable, or with a zero height, the ratio is left
                            // unchanged, which also avoids dividing by zero.
                            if (viewHolder.imageView.getDrawable() != null) {
                                if (viewHolder.imageView.getDrawable().getIntrinsicHeight() > 0) {
                                    int imageHeight = viewHolder.imageView.getDrawable().getIntrinsicHeight();
                                    int imageWidth = viewHolder.imageView.getDrawable().getIntrinsicWidth();

                                    // Example: a 1600×1200 slide gives a ratio of 1.333 for the
                                    // sketch layout.
                                    float ratio = (float) imageWidth / imageHeight;
                                    viewHolder.layoutImgSketch.setRatio(ratio);
                                }
                            }
                            // Shapes are restored only after the slide loads successfully, with
                            // sizes read from the sketch layout once it has been laid out at the
                            // slide's ratio. On load error the page keeps the empty sketch.
                            viewHolder.layoutImgSketch.post(restoreShapes);
                        }
                    });

        } else {
            viewHolder.layoutImgSketch.post(restoreShapes);
        }
    }

    /**
     * Converts one remote shape into a StrokeRecord in the sketch's pixels by passing coordinates
     * through AdapterScreen with the given width and height. Types other than pencil, rectangle,
     * line, text and circle add nothing, and nothing is added when sketchData is null.
     */
    private void drawWhiteboardByType(WhiteboardModel.ShapeListBean shapeListBean, SketchData sketchData, int width, int height) {
        StrokeRecord strokeRecord = null;

        if (shapeListBean.getType().equals("pencil")) {
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);

            Path mPath = new Path();
            // Color.parseColor accepts only #RRGGBB or #AARRGGBB, so a short "#RGB" such as "#000"
            // is expanded to "#RRGGBB".
            mPaint.setColor(Color.parseColor(shapeListBean.getColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3")));

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(shapeListBean.getThickness());
            List<WhiteboardModel.ShapeListBean.PointsBean> pointsBeanList = shapeListBean.getPoints();

            if (pointsBeanList != null) {

                float mPreviousX = 0;
                float mPreviousY = 0;

                // The first point starts the path; each later point draws a quadratic curve with
                // the previous point as control and the midpoint as end. Example: points (0,0),
                // (10,0), (10,10) draw to (5,0) and then (10,5), so the path stops at the last
                // midpoint, not at the last point.
                for (int i = 0; i < pointsBeanList.size(); i++) {
                    if (i == 0) {
                        mPreviousX = AdapterScreen.getLocalX(pointsBeanList.get(i).getX(), width);
                        mPreviousY = AdapterScreen.getLocalY(pointsBeanList.get(i).getY(), height);
                        mPath.moveTo(mPreviousX, mPreviousY);
                    } else {
                        final float mCurrentX = AdapterScreen.getLocalX(pointsBeanList.get(i).getX(), width);
                        final float mCurrentY = AdapterScreen.getLocalY(pointsBeanList.get(i).getY(), height);
                        mPath.quadTo(mPreviousX, mPreviousY, (mCurrentX + mPreviousX) / 2, (mCurrentY + mPreviousY) / 2);
                        mPreviousX = mCurrentX;
                        mPreviousY = mCurrentY;
                        // A record is built only from the second point on, so a pencil with null
                        // or single-point data adds nothing; each record shares the same paint and
                        // path, and the last one is kept.
                        strokeRecord = new StrokeRecord(2);
                        strokeRecord.paint = mPaint;
                        strokeRecord.path = mPath;
                    }
                }

            }
        } else if (shapeListBean.getType().equals("rectangle")) {

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);

            strokeRecord = new StrokeRecord(5);
            mPaint.setColor(Color.parseColor(shapeListBean.getColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3")));

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(shapeListBean.getThickness());
            strokeRecord.rect = new RectF(
                    AdapterScreen.getLocalX(shapeListBean.getStartX(), width),
                    AdapterScreen.getLocalY(shapeListBean.getStartY(), height),
                    AdapterScreen.getLocalX(shapeListBean.getStartX(), width),
                    AdapterScreen.getLocalY(shapeListBean.getStartY(), height));

            // The far corner is start plus size, converted the same way as the start. Example:
            // start (100,50), width 200, height 100 give corners (100,50) and (300,150) before
            // conversion.
            strokeRecord.rect.set(AdapterScreen.getLocalX(shapeListBean.getStartX(), width),
                    AdapterScreen.getLocalY(shapeListBean.getStartY(), height),
                    AdapterScreen.getLocalX(shapeListBean.getStartX() + shapeListBean.getWidth(), width),
                    AdapterScreen.getLocalY(shapeListBean.getStartY() + shapeListBean.getHeight(), height));

            strokeRecord.paint = mPaint;

        } else if (shapeListBean.getType().equals("line")) {

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);

            Path mPath = new Path();
            mPaint.setColor(Color.parseColor(shapeListBean.getColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3")));

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(shapeListBean.getThickness());
            mPath.moveTo(AdapterScreen.getLocalX(shapeListBean.getStartX(), width),
                    AdapterScreen.getLocalY(shapeListBean.getStartY(), height));
            // A straight segment from the start point to the end point, with no smoothing.
            mPath.lineTo(AdapterScreen.getLocalX(shapeListBean.getEndX(), width),
                    AdapterScreen.getLocalY(shapeListBean.getEndY(), height));
            strokeRecord = new StrokeRecord(3);
            strokeRecord.paint = mPaint;
            strokeRecord.path = mPath;

        } else if (shapeListBean.getType().equals("text")) {

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor(shapeListBean.getTextColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3")));
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The font size goes through the X conversion, so text scales with the page width.
            textPaint.setTextSize(AdapterScreen.getLocalX(shapeListBean.getFontSize(), width));
            strokeRecord = new StrokeRecord(6);
            strokeRecord.text = shapeListBean.getText();
            strokeRecord.textPaint = textPaint;
            // The X and Y positions are stored as received, without AdapterScreen conversion.
            strokeRecord.textOffX = shapeListBean.getX();
            strokeRecord.textOffY = shapeListBean.getY();
            // The width is measured on the whole string as a single line.
            strokeRecord.textWidth = (int) textPaint.measureText(shapeListBean.getText());

        } else if (shapeListBean.getType().equals("circle")) {

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);

            strokeRecord = new StrokeRecord(4);
            // The colour is fixed red whatever the shape's colour field holds, and the stroke
            // width is the diameter.
            mPaint.setColor(Color.rgb(255, 0, 0));

            mPaint.setStrokeWidth(shapeListBean.getDiameter());
            final float cursorX = AdapterScreen.getLocalX(shapeListBean.getCursorX(), width);
            final float cursorY = AdapterScreen.getLocalY(shapeListBean.getCursorY(), height);
            strokeRecord.rect = new RectF(cursorX, cursorY, cursorX, cursorY);
            // The box runs from the cursor to the cursor plus three diameters on each axis.
            // Example: cursor (100,100) and diameter 4 give a far corner of (112,112) before
            // conversion.
            strokeRecord.rect.set(cursorX, cursorY,
                    AdapterScreen.getLocalX(shapeListBean.getCursorX() + shapeListBean.getDiameter() * 3, width),
                    AdapterScreen.getLocalY(shapeListBean.getCursorY() + shapeListBean.getDiameter() * 3, height)
            );

            strokeRecord.paint = mPaint;
        }

        if (strokeRecord != null && sketchData != null) {
            sketchData.strokeRecordList.add(strokeRecord);
        }
    }

    /**
     * Holds one page's views and its zoom manager; created only through onCreateViewHolder, after
     * mContext is set.
     */
    class CoursewareViewPagerHolder extends PagerViewHolder {

        public ViewGroup layoutRoot;
        public ViewGroup layoutRoot2;
        public ImageView imageView;
        public TextView textView;
        public LoweConstraintLayout layoutImgSketch;
        public SketchView sketchView;

        public GestureViewManager gestureViewManager;

        public CoursewareViewPagerHolder(ViewGroup itemView) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.layout_root);
            layoutRoot2 = itemView.findViewById(R.id.layout_root2);
            imageView = itemView.findViewById(R.id.image_courseware);
            textView = itemView.findViewById(R.id.txt_page_number);
            layoutImgSketch = itemView.findViewById(R.id.layout_img_sketch);
            sketchView = itemView.findViewById(R.id.sketch_view);

            sketchView.setBackgroundColor(Color.TRANSPARENT);

            // Zoom and pan act on the sketch layout inside layoutRoot2; onZoom and
            // setDrawWhiteBoardTouch read this manager's scale.
            gestureViewManager = GestureViewManager.bind(mContext, layoutRoot2, layoutImgSketch);
            gestureViewManager.setFullGroup(true);

            // Returns false, so the root only observes touches; the listener fires on every
            // ACTION_UP that reaches it, including the end of a drag.
            layoutRoot.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mItemListener != null) {
                        mItemListener.itemOnClick();
                    }
                }
                return false;
            });

        }
    }

    /**
     * Tells the host that a page root got an ACTION_UP.
     */
    public interface ItemListener {
        void itemOnClick();
    }
}
