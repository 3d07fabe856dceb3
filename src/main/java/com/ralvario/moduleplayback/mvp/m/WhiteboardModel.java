/*
 * Holds one recorded whiteboard event: an integer event type, a second count, source and dest
 * strings, and a DataBean payload. DataBean is one flat class for every shape kind, so pencil
 * points, rectangle size, line end points and text fields sit side by side, and only some are
 * filled for a given shape, chosen by its type string. Coordinates are kept as Double but read and
 * written through int accessors, so fractional values are truncated toward zero on the way out.
 * PointsBean holds one freehand point, and a DataBean can nest further DataBeans through shapes.
 */
package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

public class WhiteboardModel {

    private String dest;
    private String source;
    private int second;
    /**
     * Shape payload for the event; null until set.
     */
    private DataBean data;
    /**
     * Event code as an int; the courseware adapter replays 321, 325, 326 and 327 and ignores any
     * other value.
     */
    private int type;


    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class DataBean {

        private int diameter;

        private String whiteboardId;
        private String operatorId;
        private String shapeId;
        private String roomId;
        private String color;
        private float width;
        /**
         * Kept as Double so fractional coordinates are accepted; it stays null until set, and the
         * int getters unbox it, so reading an unset coordinate throws NullPointerException.
         */
        private Double startX;
        private Double startY;
        private Double endX;
        private Double endY;
        private float height;
        private int thickness;
        private long timestamp;
        /**
         * Shape kind as text, separate from the outer int type; the adapter draws only "pencil",
         * "rectangle", "line" and "text".
         */
        private String type;
        private List<DataBean.PointsBean> points;
        /**
         * Nested payloads of the same class, so the structure can recurse.
         */
        private DataBean[] shapes;

        private float fontSize;
        private String text;
        private String textColor;
        private Double x;
        private Double y;

        private String[] shapesId;

        public int getDiameter() {
            return diameter;
        }

        public void setDiameter(int diameter) {
            this.diameter = diameter;
        }

        /**
         * Truncates toward zero through intValue: 12.9 gives 12 and -3.7 gives -3.
         */
        public int getX() {
            return x.intValue();
        }

        /**
         * Stores the int boxed as a Double, so a value set here reads back unchanged.
         */
        public void setX(int x) {
            this.x = Double.valueOf(x);
        }

        public int getY() {
            return y.intValue();
        }

        public void setY(int y) {
            this.y = Double.valueOf(y);
        }

        /**
         * Returns the float size cast to int, dropping any fraction: 14.5 reads as 14.
         */
        public int getFontSize() {
            return (int) fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String[] getShapesId() {
            return shapesId;
        }

        public void setShapesId(String[] shapesId) {
            this.shapesId = shapesId;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public int getStartY() {
            return startY.intValue();
        }

        public void setStartY(int startY) {
            this.startY = Double.valueOf(startY);
        }

        public int getStartX() {
            return startX.intValue();
        }

        public void setStartX(int startX) {
            this.startX = Double.valueOf(startX);
        }

        public int getEndX() {
            return endX.intValue();
        }

        public void setEndX(int endX) {
            this.endX = Double.valueOf(endX);
        }

        public int getEndY() {
            return endY.intValue();
        }

        public void setEndY(int endY) {
            this.endY = Double.valueOf(endY);
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public DataBean[] getShapes() {
            return shapes;
        }

        public void setShapes(DataBean[] shapes) {
            this.shapes = shapes;
        }

        public String getWhiteboardId() {
            return whiteboardId;
        }

        public void setWhiteboardId(String whiteboardId) {
            this.whiteboardId = whiteboardId;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getShapeId() {
            return shapeId;
        }

        public void setShapeId(String shapeId) {
            this.shapeId = shapeId;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }


        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }


        public int getThickness() {
            return thickness;
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public void setPoints(List<PointsBean> points) {
            this.points = points;
        }

        /**
         * One freehand point; like DataBean it stores Double and exposes truncating int accessors,
         * with the same NullPointerException on an unset axis.
         */
        public static class PointsBean {

            private Double x;
            private Double y;

            public int getY() {
                return y.intValue();
            }

            public void setY(int y) {
                this.y = Double.valueOf(y);
            }

            public int getX() {
                return x.intValue();
            }

            public void setX(int x) {
                this.x = Double.valueOf(x);
            }
        }
    }

}
