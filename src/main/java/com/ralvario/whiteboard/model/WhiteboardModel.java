/*
 * Describes one whiteboard and its shapes through a nested ShapeListBean, with PointsBean holding
 * single points. ShapeListBean is a flat set of optional fields, and which ones carry meaning
 * depends on type. Fields absent from a message keep Java defaults: null for strings, arrays and
 * lists, 0 for numbers. Only type and shapeList can be set through methods.
 */
package com.ralvario.whiteboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One whiteboard of the room and its shapes, as read from the room socket (Jackson fills the
 * fields through their getters).
 */
public class WhiteboardModel {

    private String whiteboardId;
    /**
     * Starts empty, so a fresh object never returns a null list, but setShapeList can replace it
     * with null.
     */
    private List<ShapeListBean> shapeList = new ArrayList<>();

    public String getWhiteboardId() {
        return whiteboardId;
    }

    public List<ShapeListBean> getShapeList() {
        return shapeList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getShapeList.
     */
    public void setShapeList(List<ShapeListBean> shapeList) {
        this.shapeList = shapeList;
    }

    /**
     * One shape (pencil, rectangle, line, text, circle) in 800x600 whiteboard space; also the data
     * of the shape, cursor, undo, redo, clear, erase and move messages.
     */
    public static class ShapeListBean {
        private String type;
        private String whiteboardId;
        private String shapeId;
        private String operatorId;
        /**
         * Beans of the same type nested inside this one, letting a single message carry several
         * shapes. Null when the message has none.
         */
        private ShapeListBean[] shapes;
        /**
         * Null when the message carries no ids.
         */
        private String[] shapesId;
        private String color;
        private float thickness;
        /**
         * Null for shapes that are not made of points.
         */
        private List<PointsBean> points;
        private float startX;
        private float startY;
        private float endX;
        private float endY;
        private float width;
        private float height;
        private String textColor;
        private float fontSize;
        private String text;
        /**
         * Unlike the other coordinates, these are whole numbers.
         */
        private int x;
        private int y;
        private float cursorX;
        private float cursorY;
        private float diameter;

        public String getType() {
            return type;
        }

        /**
         * The only setter on a shape, so type is the one field code can change after reading.
         */
        public void setType(String type) {
            this.type = type;
        }

        public String getWhiteboardId() {
            return whiteboardId;
        }

        public String getShapeId() {
            return shapeId;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public ShapeListBean[] getShapes() {
            return shapes;
        }

        public String[] getShapesId() {
            return shapesId;
        }

        public String getColor() {
            return color;
        }

        public float getThickness() {
            return thickness;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public String getTextColor() {
            return textColor;
        }

        public float getFontSize() {
            return fontSize;
        }

        public String getText() {
            return text;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public float getCursorX() {
            return cursorX;
        }

        public float getCursorY() {
            return cursorY;
        }

        public float getDiameter() {
            return diameter;
        }

        /**
         * One point of a shape, read only through its getters.
         */
        public static class PointsBean {
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }
}
