/*
 * Supplies ViewPager pages that show a courseware slide image with a whiteboard sketch on it. The
 * page count comes from the slide list, or from the whiteboard event list when there are no
 * slides. Each bind loads the slide, preferring a file already stored under the app's external
 * files directory for the room, then rebuilds a SketchData by replaying every whiteboard event in
 * order and hands it to the page's SketchView. drawWhiteboardByType turns one shape payload into a
 * StrokeRecord scaled to the last measured layout size, which is kept in fields shared by all
 * pages.
 */
package com.ralvario.moduleplayback.ui.adapter;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.ui.widget.LoweConstraintLayout;
import com.ralvario.modulebase.utils.AdapterScreen;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;
import com.ralvario.whiteboard.bean.SketchData;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CoursewareViewPagerAdapter
        extends RecyclePagerAdapter<CoursewareViewPagerAdapter.CoursewareViewPagerHolder> {


    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;
    private List<WhiteboardModel> mWhiteboardList;
    private String mRoomNo;
    /**
     * Room folder under the app's external files directory, ending in a separator; set in
     * onCreateViewHolder.
     */
    private String mPathLocal;
    /**
     * Scratch values recomputed on every bind; they hold only the last bound page's data.
     */
    private String mSuffix;
    private String mCurrentImagePath;
    private Context mContext;

    /**
     * Last nonzero size of a slide layout; both stay 0 until a page has been laid out, and every
     * later page reuses the size seen most recently.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Replaced on every bind, so it holds the sketch of the page bound last.
     */
    private SketchData mCurSketchData;

    /**
     * Either list may be null; getItemCount checks the slide list first.
     */
    public CoursewareViewPagerAdapter(List<PresentationModel.DataBean.PresentationsBean> presentationsList, List<WhiteboardModel> whiteboardList, String roomNo) {
        mPresentationsBeanList = presentationsList;
        mWhiteboardList = whiteboardList;
        mRoomNo = roomNo;
    }

    /**
     * Only swaps the reference; pages show the new events when they are next bound.
     */
    public void updateWhiteboardList(List<WhiteboardModel> whiteboardList) {
        this.mWhiteboardList = whiteboardList;
    }

    @Override
    public int getItemCount() {
        // Slides win: when both lists exist the whiteboard list size is not used, so 8 slides and
        // 40 events give 8 pages.
        if (mPresentationsBeanList != null) {
            return mPresentationsBeanList.size();
        } else if (mWhiteboardList != null) {
            return mWhiteboardList.size();
        }
        return 0;
    }

    @Override
    public CoursewareViewPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mPathLocal = mContext.getExternalFilesDir(null) + File.separator + mRoomNo + File.separator;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playback_courseware_item, parent, false);
        return new CoursewareViewPagerHolder((ViewGroup) view);
    }


    @Override
    public void onBindViewHolder(final CoursewareViewPagerHolder holder, int position) {


        if (mPresentationsBeanList != null) {
            // Takes the text after the last dot of the slide URL as the extension; with no dot,
            // lastIndexOf gives -1 and the whole URL becomes the suffix.
            mSuffix = mPresentationsBeanList.get(position).getSlide().
                    substring(mPresentationsBeanList.get(position).getSlide().lastIndexOf(".") + 1);
            // Example: slide ".../p/s3.png" with presentation id "a1" maps to the room folder plus
            // "a1.png".
            mCurrentImagePath = mPathLocal + mPresentationsBeanList.get(position).getPresentationId() + "." + mSuffix;
            String url = FileUtils.isFileExists(mCurrentImagePath) ?
                    "file://" + mCurrentImagePath :
                    mPresentationsBeanList.get(position).getSlide();
            Picasso.get().load(url)
                    .placeholder(R.drawable.base_image_loading)
                    .error(R.drawable.ic_loading_error)
                    .into(holder.imageView, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                            // Guarding on a positive intrinsic height avoids dividing by zero; a
                            // 1600x900 image sets the ratio to about 1.78.
                            if (holder.imageView.getDrawable() != null && holder.imageView.getDrawable().getIntrinsicHeight() > 0) {
                                int height = holder.imageView.getDrawable().getIntrinsicHeight();
                                int width = holder.imageView.getDrawable().getIntrinsicWidth();
                                holder.layoutLeft.setRatio((float) width / (float) height);
                            }
                        }
                    });

        }
        // Before first layout the size is 0, so the previous values are kept rather than
        // overwritten with zeros.
        if (holder.layoutLeft.getHeight() > 0 && holder.layoutLeft.getWidth() > 0) {
            mLayoutHeight = holder.layoutLeft.getHeight();
            mLayoutWidth = holder.layoutLeft.getWidth();
        }
        if (mWhiteboardList != null && mWhiteboardList.size() > 0) {
            // The sketch is rebuilt from the start of the whole event list on each bind and does
            // not depend on position, so every page gets the same drawing.
            mCurSketchData = new SketchData();
            // Replay whiteboard events: 326 deletes a shape, 325 clears all, 327 replaces a shape, 321 adds one
            for (WhiteboardModel model : mWhiteboardList) {
                if (model.getType() == 326) {
                    mCurSketchData.deleteShape(model.getData().getShapeId());
                } else if (model.getType() == 325) {
                    mCurSketchData = new SketchData();
                } else if (model.getType() == 327) {
                    mCurSketchData.deleteShape(model.getData().getShapeId());
                    drawWhiteboardByType(model.getData(), mCurSketchData, mLayoutWidth, mLayoutHeight);
                } else if (model.getType() == 321) {
                    drawWhiteboardByType(model.getData(), mCurSketchData, mLayoutWidth, mLayoutHeight);
                }
            }
            holder.sketchView.setSketchData(mCurSketchData);

            holder.sketchView.invalidate();
        } else {
            // With no events the view is cleared by passing null sketch data.
            holder.sketchView.setSketchData(null);
            holder.sketchView.invalidate();
        }

    }

    /**
     * Adds no record when the shape type is null or unknown. Any exception, such as a bad color
     * string or an unset coordinate, is logged and only that shape is skipped while the replay
     * loop goes on.
     */
    private void drawWhiteboardByType(WhiteboardModel.DataBean entity, SketchData sketchData, int layoutWidth, int layoutHeight) {

        try {
            if (entity.getType() == null) return;
            if (entity.getType().equals("pencil")) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                Path path = new Path();
                // Color.parseColor accepts six- or eight-digit hex or a color name, so a
                // three-digit "#RGB" such as black "#000" is expanded to "#RRGGBB" first.
                int colorShape = Color.parseColor(entity.getColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
                paint.setColor(colorShape);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(entity.getThickness());
                final List<WhiteboardModel.DataBean.PointsBean> points = entity.getPoints();
                // x1 and y1 trail one point behind so each segment can be smoothed.
                float x1 = 0, y1 = 0;
                StrokeRecord record = null;
                if (points != null) {
                    for (int i = 0; i < points.size(); i++) {
                        if (i == 0) {
                            x1 = AdapterScreen.getLocalX(points.get(i).getX(), layoutWidth);
                            y1 = AdapterScreen.getLocalY(points.get(i).getY(), layoutHeight);
                            path.moveTo(x1, y1);
                        } else {
                            float x2 = AdapterScreen.getLocalX(points.get(i).getX(), layoutWidth);
                            float y2 = AdapterScreen.getLocalY(points.get(i).getY(), layoutHeight);
                            // Uses the previous point as control and the midpoint as end, which
                            // rounds the corners. For local points (0,0), (10,0), (20,10):
                            // moveTo(0,0), then quadTo(0,0,5,0), then quadTo(10,0,15,5), so the
                            // path ends at the last midpoint, not the last point.
                            path.quadTo(x1, y1, (x2 + x1) / 2, (y2 + y1) / 2);
                            x1 = x2;
                            y1 = y2;
                            // Each new record wraps the same path and paint; only the one from the
                            // final point is kept, so a stroke with fewer than two points adds
                            // nothing.
                            record = new StrokeRecord(2, entity.getShapeId());
                            record.paint = paint;
                            record.path = path;
                        }
                    }
                    if (record != null) {
                        sketchData.strokeRecordList.add(record);
                    }
                }
            } else if (entity.getType().equals("rectangle")) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                StrokeRecord strokeRecord = new StrokeRecord(5, entity.getShapeId());
                int colorShape = Color.parseColor(entity.getColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
                paint.setColor(colorShape);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(entity.getThickness());
                strokeRecord.rect = new RectF(AdapterScreen.getLocalX(entity.getStartX(), layoutWidth),
                        AdapterScreen.getLocalY(entity.getStartY(), layoutHeight),
                        AdapterScreen.getLocalX(entity.getStartX(), layoutWidth),
                        AdapterScreen.getLocalY(entity.getStartY(), layoutHeight));
                // Spans from the start corner by width and height in source units before
                // conversion: startX 100 and width 50 give a right edge of getLocalX(150).
                strokeRecord.rect.set(AdapterScreen.getLocalX(entity.getStartX(), layoutWidth),
                        AdapterScreen.getLocalY(entity.getStartY(), layoutHeight),
                        AdapterScreen.getLocalX(entity.getStartX() + entity.getWidth(), layoutWidth),
                        AdapterScreen.getLocalY(entity.getStartY() + entity.getHeight(), layoutHeight)
                );
                strokeRecord.paint = paint;
                sketchData.strokeRecordList.add(strokeRecord);

            } else if (entity.getType().equals("line")) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                Path path = new Path();
                int colorShape = Color.parseColor(entity.getColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
                paint.setColor(colorShape);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(entity.getThickness());
                // Both end points are converted separately and joined by one straight segment.
                float x1 = AdapterScreen.getLocalX(entity.getStartX(), layoutWidth);
                float y1 = AdapterScreen.getLocalY(entity.getStartY(), layoutHeight);
                path.moveTo(x1, y1);
                float x2 = AdapterScreen.getLocalX(entity.getEndX(), layoutWidth);
                float y2 = AdapterScreen.getLocalY(entity.getEndY(), layoutHeight);
                path.lineTo(x2, y2);
                StrokeRecord record = new StrokeRecord(3, entity.getShapeId());
                record.paint = paint;
                record.path = path;
                sketchData.strokeRecordList.add(record);
            } else if (entity.getType().equals("text")) {
                TextPaint textPaint = new TextPaint();
                int colorShape = Color.parseColor(entity.getTextColor().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
                textPaint.setColor(colorShape);
                textPaint.setAntiAlias(true);
                textPaint.setDither(true);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // Font size goes through the width conversion, so text scales with the layout
                // width like the x axis.
                textPaint.setTextSize(AdapterScreen.getLocalX(entity.getFontSize(), layoutWidth));
                StrokeRecord record = new StrokeRecord(6, entity.getShapeId());
                record.text = entity.getText();
                record.textPaint = textPaint;
                // Offsets are the payload's x and y as the int getters return them; textWidth is
                // measured with the scaled paint.
                record.textOffX = entity.getX();
                record.textOffY = entity.getY();
                record.textWidth = (int) textPaint.measureText(entity.getText());
                sketchData.strokeRecordList.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("error:" + e.toString());
        }

    }


    /**
     * Looks up the page views once per holder.
     */
    class CoursewareViewPagerHolder extends RecyclePagerAdapter.PagerViewHolder {
        public ImageView imageView;
        public TextView textView;
        public LoweConstraintLayout layoutLeft;
        public SketchView sketchView;

        public CoursewareViewPagerHolder(ViewGroup itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_courseware);
            textView = itemView.findViewById(R.id.txt_page_number);
            layoutLeft = itemView.findViewById(R.id.layout_left);
            sketchView = itemView.findViewById(R.id.sketch_view);
            // An alpha of 0 out of 255 leaves the sketch background fully transparent.
            sketchView.getBackground().setAlpha(0);
        }
    }
}
