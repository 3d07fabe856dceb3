/*
 * Models an incoming room message: an int type and a data payload whose class is chosen by the
 * type parameter. DataBean gathers the fields of most replies in one class, and each reply type
 * fills only its own fields. ChatUploadImageDataBean carries the URLs of a converted chat image.
 * Most fields have only getters. The few setters let a caller adjust a parsed mark or presentation
 * URL, or fill image URLs before resending.
 */
package com.ralvario.moduleroom.mvp.m;

import com.ralvario.whiteboard.model.WhiteboardModel;

import java.util.List;

/**
 * A message from the room's WebSocket: {type, source, dest, data}.
 */
public class SocketResponseModel<T> {

    /**
     * A missing type reads as 0.
     */
    private int type;
    /**
     * Holds whatever type the deserializer was asked to build, so a caller must pick T to match
     * the message type.
     */
    private T data;

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    /**
     * The data of most messages; which fields are set depends on the type.
     */
    public static class DataBean {
        private List<PresentationsBean> presentations;
        private String presentationShare;
        /**
         * Primitive: if the field is absent, it reads as 0, so absence cannot be told apart from a
         * real 0.
         */
        private int likedCount;
        /**
         * Absent and false look the same, and the same is true for screenShare, alive, enabled and
         * result.
         */
        private boolean liked;
        private String message;
        private String operatorResultMessage;
        private List<WhiteboardModel> whiteboards;
        /**
         * A raw ChatModel, so each history item's content is whatever object the deserializer
         * builds for a string or a JSON object.
         */
        private List<ChatModel> chatHistory;
        private String presentationId;
        private String operatorId;
        private String name;
        private String value;
        private boolean screenShare;
        private String speakerUserId;
        private boolean alive;
        private String type;
        private String controlledUserId;
        private String userId;
        private boolean enabled;
        private String privilege;
        /**
         * The entries reuse DataBean itself, and each mark reads only its mark fields.
         */
        private List<DataBean> markList;
        private boolean result;
        private String uuid;
        private String markMessage;
        /**
         * Boxed, so an absent mark time stays null instead of 0.
         */
        private Long markTimestamp;
        private String presentationUrl;

        public List<PresentationsBean> getPresentations() {
            return presentations;
        }

        public String getPresentationShare() {
            return presentationShare;
        }

        public int getLikedCount() {
            return likedCount;
        }

        public boolean isLiked() {
            return liked;
        }

        public String getMessage() {
            return message;
        }

        public String getOperatorResultMessage() {
            return operatorResultMessage;
        }

        public List<WhiteboardModel> getWhiteboards() {
            return whiteboards;
        }

        public List<ChatModel> getChatHistory() {
            return chatHistory;
        }

        public String getPresentationId() {
            return presentationId;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isScreenShare() {
            return screenShare;
        }

        public String getSpeakerUserId() {
            return speakerUserId;
        }

        public boolean isAlive() {
            return alive;
        }

        public String getType() {
            return type;
        }

        public String getControlledUserId() {
            return controlledUserId;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getPrivilege() {
            return privilege;
        }

        public List<DataBean> getMarkList() {
            return markList;
        }

        public boolean isResult() {
            return result;
        }

        public String getUuid() {
            return uuid;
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

        public String getPresentationUrl() {
            return presentationUrl;
        }

        public void setPresentationUrl(String presentationUrl) {
            this.presentationUrl = presentationUrl;
        }

        /**
         * One courseware page: its slide image and its whiteboard.
         */
        public static class PresentationsBean {
            private String presentationId;
            private String slide;
            private String whiteboardId;

            public String getPresentationId() {
                return presentationId;
            }

            public String getSlide() {
                return slide;
            }

            public String getWhiteboardId() {
                return whiteboardId;
            }
        }
    }

    /**
     * A chat image being converted (420) or converted (421); re-sent as the content of 386.
     */
    public static class ChatUploadImageDataBean {
        /**
         * Typed as Object, so any JSON form of progress binds without failing.
         */
        private Object progress;
        private String mediumUrl;
        private String normalUrl;
        private String slideUrl;

        public Object getProgress() {
            return progress;
        }

        public String getMediumUrl() {
            return mediumUrl;
        }

        public void setMediumUrl(String mediumUrl) {
            this.mediumUrl = mediumUrl;
        }

        public String getNormalUrl() {
            return normalUrl;
        }

        public void setNormalUrl(String normalUrl) {
            this.normalUrl = normalUrl;
        }

        public String getSlideUrl() {
            return slideUrl;
        }

        public void setSlideUrl(String slideUrl) {
            this.slideUrl = slideUrl;
        }
    }
}
