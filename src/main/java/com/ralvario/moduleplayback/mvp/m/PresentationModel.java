/*
 * Read-only holder for one presentation event: a type code, source, replay second and a DataBean.
 * DataBean carries the fields of every event type at once, so a field that a given type does not
 * send stays null, and callers pick which fields to read by type.
 */
package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * One presentation event of presentation.json: 288 courseware list, 258 share, 260 page change.
 */
public class PresentationModel {

    private int type;
    private String source;
    private int second;
    private DataBean data;

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public int getSecond() {
        return second;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String presentationShare;
        private String presentationId;
        /**
         * Null unless the reply includes a presentations array.
         */
        private List<PresentationsBean> presentations;

        public String getPresentationShare() {
            return presentationShare;
        }

        public String getPresentationId() {
            return presentationId;
        }

        public List<PresentationsBean> getPresentations() {
            return presentations;
        }

        /**
         * Each entry ties a presentation id to one slide and one whiteboard id.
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
}
