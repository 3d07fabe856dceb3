/*
 * Acts as an entry screen with no layout of its own. On creation it reads the saved login from the
 * "schoolUser" preferences and then finishes itself. With a stored user id it routes to the home
 * module, passing the user as JSON; otherwise it opens the login screen. When started from a link,
 * the link's room and teacher query parameters travel in the same extras bundle.
 */
package com.ralvario.app.router;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.obo.routertable.RouterTable$$Modulelogin;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotoUserMain();
    }


    /**
     * An empty userId, which is also the default when the key is missing, is the only test for
     * being logged out; the other fields are not checked.
     */
    private void gotoUserMain() {
        SharedPreferences sharedPreferences = getSharedPreferences("schoolUser", MODE_PRIVATE);
        String userName = sharedPreferences.getString("username", "");
        String nickName = sharedPreferences.getString("nickName", "");
        String avatarUrl = sharedPreferences.getString("avatarUrl", "");
        String userId = sharedPreferences.getString("userId", "");
        String role = sharedPreferences.getString("role", "");
        // schoolId and userRoleId default to "0" rather than to an empty string, so the serialized
        // user carries a value for them.
        String schoolId = sharedPreferences.getString("schoolId", "0");
        String userRoleId = sharedPreferences.getString("userRoleId", "0");
        if (!userId.isEmpty()) {
            try {
                Bundle extraBundle = new Bundle();
                // A query parameter missing from the link comes back as null and is stored as a
                // null string, so readers of the bundle see null for that key.
                if (getIntent().getData() != null) {

                    Uri uri = getIntent().getData();
                    String roomNo = uri.getQueryParameter("roomNo");
                    String courseName = uri.getQueryParameter("courseName");
                    String sessionName = uri.getQueryParameter("sessionName");
                    String teacherId = uri.getQueryParameter("teacherId");
                    String teacherName = uri.getQueryParameter("teacherName");
                    String teacherAvatarUrl = uri.getQueryParameter("teacherAvatarUrl");
                    String teacherTag = uri.getQueryParameter("teacherTag");
                    String roomPwd = uri.getQueryParameter("roomPwd");
                    extraBundle.putString("roomNo",roomNo);
                    extraBundle.putString("courseName",courseName);
                    extraBundle.putString("sessionName",sessionName);
                    extraBundle.putString("teacherId",teacherId);
                    extraBundle.putString("teacherName",teacherName);
                    extraBundle.putString("teacherAvatarUrl",teacherAvatarUrl);
                    extraBundle.putString("teacherTag",teacherTag);
                    extraBundle.putString("roomPwd",roomPwd);
                    extraBundle.putString("userId", userId);
                }
                SchoolUserModel schoolUser = new SchoolUserModel();
                schoolUser.setUserName(userName);
                schoolUser.setNickName(nickName);
                schoolUser.setUserId(userId);
                schoolUser.setAvatarUrl(avatarUrl);
                schoolUser.setRole(role);
                schoolUser.setSchoolId(schoolId);
                schoolUser.setUserRoleId(userRoleId);
                // The user travels as a JSON string under "schoolUser". If Jackson fails to write
                // it, the catch below skips navigation, but finish still closes this screen.
                extraBundle.putString("schoolUser", new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).writeValueAsString(schoolUser));
                Router.create().buildRule(new Rule("home", "main")).withExtra(extraBundle).
                        navigate(this, Intent.FLAG_ACTIVITY_CLEAR_TASK);

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

        } else {
            RouterTable$$Modulelogin.launchLoginMain().navigate(this);
        }
        // Reached after both branches and after a caught JSON failure, so this dispatching screen
        // is not left in the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * @Detail:友盟统计
         */
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so Umeng can time how long the screen was shown.
        MobclickAgent.onPause(this);
    }


}
