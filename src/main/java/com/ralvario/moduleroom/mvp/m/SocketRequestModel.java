/*
 * Models an outgoing room message of any non-drawing kind as an envelope of type, source, dest and
 * data. DataBean is one flat bag of every field that the various requests use, such as ids, token,
 * chat content, marks and likes. Callers set only what their request needs. Unset boxed fields are
 * then dropped, while the envelope's own nulls are written unless the mapper is set otherwise.
 */
package com.ralvario.moduleroom.mvp.m;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A message to the room's WebSocket: {type, source, dest, data}; unset data fields are left out.
 */
public class SocketRequestModel {

    /**
     * A primitive, so this field is always present in the JSON and defaults to 0.
     */
    private int type;
    private String source;
    private String dest;
    /**
     * Held as a raw DataBean, so the content's type parameter is not checked here.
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
     * NON_NULL applies only inside DataBean, so a null content, token or id is left out of the
     * JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class DataBean<T> {
        private String operatorId;
        private String roomId;
        private String whiteboardId;
        private String requesterId;
        /**
         * Generic content is written according to its runtime type, for example a String for text
         * or a map or bean for an image.
         */
        private T content;
        private String destId;
        private String operatorUserName;
        private String sourceId;
        private String type;
        /**
         * Boxed so that it can be omitted, yet setTimestamp takes a primitive, so it cannot be
         * cleared once set.
         */
        private Long timestamp;
        private String userId;
        private String token;
        private String name;
        private String value;
        /**
         * Same pattern: setAlive takes a boolean, so once it is called, alive is always sent.
         */
        private Boolean alive;
        private String speakerUserId;
        private String uuid;
        private String presentationUrl;
        private String markMessage;
        /**
         * Unlike timestamp, setMarkTimestamp takes a Long, so null can be passed to drop it again.
         */
        private Long markTimestamp;
        private String likedUserId;
        private String message;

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

        public String getRequesterId() {
            return requesterId;
        }

        public void setRequesterId(String requesterId) {
            this.requesterId = requesterId;
        }

        public T getContent() {
            return content;
        }

        public void setContent(T content) {
            this.content = content;
        }

        public String getDestId() {
            return destId;
        }

        public void setDestId(String destId) {
            this.destId = destId;
        }

        public String getOperatorUserName() {
            return operatorUserName;
        }

        public void setOperatorUserName(String operatorUserName) {
            this.operatorUserName = operatorUserName;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Boolean getAlive() {
            return alive;
        }

        public void setAlive(boolean alive) {
            this.alive = alive;
        }

        public String getSpeakerUserId() {
            return speakerUserId;
        }

        public void setSpeakerUserId(String speakerUserId) {
            this.speakerUserId = speakerUserId;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getPresentationUrl() {
            return presentationUrl;
        }

        public void setPresentationUrl(String presentationUrl) {
            this.presentationUrl = presentationUrl;
        }

        public String getMarkMessage() {
            return markMessage;
        }

        public void setMarkMessage(String markMessage) {
            this.markMessage = markMessage;
        }

        public Long getMarkTimestamp() {
            return markTimestamp;
        }

        public void setMarkTimestamp(Long markTimestamp) {
            this.markTimestamp = markTimestamp;
        }

        public String getLikedUserId() {
            return likedUserId;
        }

        public void setLikedUserId(String likedUserId) {
            this.likedUserId = likedUserId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
