/*
 * Models the room's user roster. It wraps a list of UserListBean entries, and each entry carries
 * an id, name, avatar, role, a privilege bit mask and camera and microphone states.
 */
package com.ralvario.moduleroom.mvp.m;

import java.util.List;

/**
 * The room's users (161); UserListBean is also the data of 129 and 130.
 */
public class UserListModel {

    /**
     * Null when the reply has no list.
     */
    private List<UserListBean> userList;

    public List<UserListBean> getUserList() {
        return userList;
    }

    public static class UserListBean {
        private String userId;
        private String userName;
        private String avatarUrl;
        private String role;
        /** 1 microphone, 4 camera, 16 chat, 64 page switching, 128 draw tools */
        private int privilege;
        private boolean camera;
        private boolean microphone;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getRole() {
            return role;
        }

        /**
         * Test a flag with a bitwise AND; for example, 17 is 1 + 16, meaning microphone and chat,
         * and 17 & 4 is 0, so there is no camera.
         */
        public int getPrivilege() {
            return privilege;
        }

        public boolean isCamera() {
            return camera;
        }

        /**
         * Camera is the only state with a setter, so a caller can update it in place after
         * parsing.
         */
        public void setCamera(boolean camera) {
            this.camera = camera;
        }

        public boolean isMicrophone() {
            return microphone;
        }
    }
}
