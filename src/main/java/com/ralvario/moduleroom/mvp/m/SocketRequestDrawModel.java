/*
 * Models an outgoing whiteboard or page-switch message as an envelope of type, source, dest and
 * data. DataBean is a flat bag holding the fields of every drawing kind, including strokes,
 * shapes, text and cursor. A sender fills only the fields its kind needs and leaves the rest null.
 * Because the outer class has no inclusion annotation, a null source or dest is still written,
 * unless the mapper is set to skip nulls.
 */
package com.ralvario.moduleroom.mvp.m;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A whiteboard or page message to the room's WebSocket; unset data fields are left out.
 */
public class SocketRequestDrawModel {

    /**
     * A primitive, so an unset type is written as 0, not left out.
     */
    private int type;
    private String source;
    private String dest;
    /**
     * Left null, the whole data object is written as null.
     */
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * NON_NULL covers only this nested class, so boxed fields that were never set are dropped from
     * the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class DataBean {
        private String operatorId;
        private String roomId;
        private String whiteboardId;
        private String shapeId;
        private String type;
        private String color;
        /**
         * Boxed so that a missing thickness can be omitted; the same holds for the other Float and
         * Integer fields below.
         */
        private Float thickness;
        /**
         * A raw list, so each point element is written according to its runtime type.
         */
        private List points;
        private Float startX;
        private Float startY;
        private Float width;
        private Float height;
        private Float endX;
        private Float endY;
        private Float diameter;
        private String presentationId;
        private Float cursorX;
        private Float cursorY;
        private String textColor;
        private Integer fontSize;
        private String text;
        /**
         * Jackson names the properties x and y from getX and getY.
         */
        private Float x;
        private Float y;

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getWhiteboardId() {
            return whiteboardId;
        }

        public void setWhiteboardId(String whiteboardId) {
            this.whiteboardId = whiteboardId;
        }

        public String getShapeId() {
            return shapeId;
        }

        public void setShapeId(String shapeId) {
            this.shapeId = shapeId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public Float getThickness() {
            return thickness;
        }

        /**
         * Takes a primitive and autoboxes it, so after the first call thickness can never be set
         * back to null.
         */
        public void setThickness(float thickness) {
            this.thickness = thickness;
        }

        public List getPoints() {
            return points;
        }

        public void setPoints(List points) {
            this.points = points;
        }

        public Float getStartX() {
            return startX;
        }

        public void setStartX(Float startX) {
            this.startX = startX;
        }

        public Float getStartY() {
            return startY;
        }

        public void setStartY(Float startY) {
            this.startY = startY;
        }

        public Float getWidth() {
            return width;
        }

        public void setWidth(Float width) {
            this.width = width;
        }

        public Float getHeight() {
            return height;
        }

        public void setHeight(Float height) {
            this.height = height;
        }

        public Float getEndX() {
            return endX;
        }

        public void setEndX(Float endX) {
            this.endX = endX;
        }

        public Float getEndY() {
            return endY;
        }

        public void setEndY(Float endY) {
            this.endY = endY;
        }

        public Float getDiameter() {
            return diameter;
        }

        /**
         * Also takes a primitive, so once set the diameter stays in the JSON of this instance.
         */
        public void setDiameter(float diameter) {
            this.diameter = diameter;
        }

        public String getPresentationId() {
            return presentationId;
        }

        public void setPresentationId(String presentationId) {
            this.presentationId = presentationId;
        }

        public Float getCursorX() {
            return cursorX;
        }

        public void setCursorX(Float cursorX) {
            this.cursorX = cursorX;
        }

        public Float getCursorY() {
            return cursorY;
        }

        public void setCursorY(Float cursorY) {
            this.cursorY = cursorY;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public Integer getFontSize() {
            return fontSize;
        }

        /**
         * Takes an int, so a font size, once set, can no longer be cleared to null.
         */
        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Float getX() {
            return x;
        }

        public void setX(Float x) {
            this.x = x;
        }

        public Float getY() {
            return y;
        }

        public void setY(Float y) {
            this.y = y;
        }
    }
}
