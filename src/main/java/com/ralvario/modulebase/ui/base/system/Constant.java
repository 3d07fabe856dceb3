/*
 * Holds the app's fixed server addresses and resolves the classroom node list and REST endpoint
 * URLs from a properties file that the server can refresh. The first getConstant call builds the
 * singleton, which sets the two local file paths and starts a download of the remote node file,
 * handing it mHandler. When a message reaches mHandler, a successful download is copied over the
 * file in use, and IP_URL_MAP is then filled from that file or from built-in entries. A broadcast
 * then tells listening screens that the node list changed. The static URL getters read the file in
 * use on each call and fall back to fixed API paths when it cannot be read.
 */
package com.ralvario.modulebase.ui.base.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.FileUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.utils.Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Constant {
    /**
     * Context used for the broadcast in mHandler; the singleton keeps the first caller's context.
     */
    private Context mContext;

    private static Constant instance = null;

    /**
     * Lazy singleton: only the first call starts the download and the node-list setup, and later
     * calls return the same instance whatever context they pass.
     */
    public static Constant getConstant(Context context) {
        if (instance == null) {
            instance = new Constant(context);
        }
        return instance;
    }

    /**
     * Constant的整体初始化, 下载最新的 ouna-servers.properties
     *
     * @param context 上下文
     */
    private Constant(Context context) {
        try {
            mContext = context;
            Logger.d("初始化常量数据");
            // The two static paths are set only here, so the URL getters fall back to their
            // defaults until an instance has been built.
            OUNA_SERVERS_LOCAL_PATH = context.getFilesDir() + "/properties/ouna-servers.properties";  // ouna-servers.properties 本地路径
            OUNA_SERVERS_LOCAL_PATH_USED = context.getFilesDir() + "/properties/servers.properties";  // servers.properties 本地路径
            // mHandler is already set at this point, because field initialisers run before the
            // constructor body.
            Util.downloadRemoteFile(OUNA_SERVERS_URL, OUNA_SERVERS_LOCAL_PATH, mHandler).start();  //下载最新的 ouna-servers.properties
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws, the built-in node list is used and no broadcast is sent.
            initIpUrlMap(); // 初始化IP_URL_MAP 列表
        }
    }


    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 一、静态常量参数 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public static final String BROADCASTRECEIVE_UPDATENET = "com.ouna.broadcastreceive.LOGINNETSPINNERRECEIVE";

    /**
     * A host goes into the %s slot through String.format.
     */
    public static final String SERVER_URL_CLASSROOM_AUTO_NODE = "http://%s/";                    //  自动选择节点的课堂服务地址
    public static final String SERVER_URL_File_CLASSROOM = "http://file.classroom.edu-platform.example/";   //  vp 课堂的文件服务器
    public static final String SERVER_URL_CLASSROOM = "http://classroom.edu-platform.example/";             //  vp 课堂服务地址
    public static final String RECORD_URL_EVENT = "http://record.edu-platform.example/";                    //  课堂记录服务地址
    public static final String SERVER_URL_API = "https://api.edu-platform.example/";                        //  vp课堂动态api服务器
    public static final String SERVER_URL_SSO_API = "http://cas.edu-platform.example/";                     //  VP 课堂的登录入口

    public static final String WEBSOCKET_ECHO = "wss://classroom.edu-platform.example/websocket/echo";      //  web socket echo 静态 参数
    /**
     * Four %s slots, filled in order with user id, room id, user name and token.
     */
    public static final String WEBSOCKET_APP = "wss://classroom.edu-platform.example/websocket/apps?userid=%s&roomid=%s&username=%s&token=%s";    //  web socket 静态参数
    /**
     * Same as WEBSOCKET_APP with a leading %s for the node host, so it takes five arguments in
     * all.
     */
    public static final String WEBSOCKET_APP_AUTO_NODE = "wss://%s/websocket/apps?userid=%s&roomid=%s&username=%s&token=%s";    //  web socket 静态参数

    /**
     * BaseFragment also uses this name to open its shared preferences.
     */
    public static final String PREFERENCES_SCHOOL_USER = "schoolUser";    //  SharedPreferences 名称

    public static final String OUNA_UPDATE_VERSION_URL = "https://classroom.edu-platform.example/ouna-android.properties"; //  vp 课堂APP版本更新地址


    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 一、静态常量参数  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<


    // 节点名称 -> 节点地址
    public static final Map<String, String> IP_URL_MAP = new LinkedHashMap<>();

    static {
        // "Auto" is inserted first by this static block, and a LinkedHashMap keeps first-insertion
        // order even when values are replaced, so it stays the first entry.
        IP_URL_MAP.put("Auto", "Auto");
    }

    /**
     * 用于更新节点线程的下载
     */

    private static final String NODE_ISPLIST = "node.ispList";  //ouna-servers.properties 节点列表key

    /**
     * Joined with each node name from NODE_ISPLIST to form the key of that node's address; for
     * example node "x" is read from classroom.servers.x.
     */
    private static final String CLASSROOM_SERVERS = "classroom.servers."; // ouna-servers.properties 获取IP-URL 前缀key为 classroom.servers.

    private static final String OUNA_SERVERS_URL = "https://classroom.edu-platform.example/ouna-servers.properties"; // ouna-servers.properties文件云端地址

    private static String OUNA_SERVERS_LOCAL_PATH; // ouna-servers.properties文件本地地址, 构造方法中设置

    /**
     * The file actually read by mHandler and the URL getters; it is overwritten only after a
     * successful download.
     */
    private static String OUNA_SERVERS_LOCAL_PATH_USED; // servers.properties文件本地地址, 构造方法中设置



    /**
     * 初始化IP_URL_MAP 列表
     */
    private void initIpUrlMap() {
        // Puts five fixed node entries, replacing any values already stored under the same names.
        if (IP_URL_MAP != null) {
            IP_URL_MAP.put("ct.bj", "203.0.113.1");
            IP_URL_MAP.put("cnc.sh", "203.0.113.2");
            IP_URL_MAP.put("cnc.sz", "203.0.113.3");
            IP_URL_MAP.put("cnc.hk", "203.0.113.4");
            IP_URL_MAP.put("cnc.us", "203.0.113.5");
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs Constant.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            try {
                // The message data carries a boolean "value" that is true after a successful
                // download; a missing key reads as false.
                if (bundle.getBoolean("value")) {
                    Logger.d("ouna-servers.properties 下载成功, 将ouna-servers覆盖servers");
                    // Copying only on success keeps the last good file in place when a download
                    // fails, so the earlier node list is read again.
                    FileUtils.copy(OUNA_SERVERS_LOCAL_PATH, OUNA_SERVERS_LOCAL_PATH_USED); //保存的路径
                }
                // With neither a new download nor an earlier copy, the built-in list is used.
                if (FileUtils.isFileExists(OUNA_SERVERS_LOCAL_PATH_USED)) {
                    Properties properties = new Properties();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
                    properties.load(bufferedInputStream);
                    // node.ispList holds names split on "|"; for example "a|b" adds keys a and b
                    // with the values of classroom.servers.a and classroom.servers.b. A name
                    // without its own key is stored with a null address, and a missing list key
                    // throws and falls back to the built-in list.
                    List<String> spinnerList = Arrays.asList(properties.getProperty(NODE_ISPLIST).split("\\|"));
                    bufferedInputStream.close();
                    for (String sp : spinnerList) {
                        IP_URL_MAP.put(sp, properties.getProperty(CLASSROOM_SERVERS + sp));
                    }
                } else {
                    initIpUrlMap();
                }
            } catch (Exception e) {
                // Any read or parse error adds the built-in entries next to any names already put
                // before the failure.
                e.printStackTrace();
                initIpUrlMap();
            } finally {
                // Sent in every case, even after an error, so the receivers always refresh their
                // node list.
                Intent intent = new Intent(BROADCASTRECEIVE_UPDATENET); //广播, 接收方在对应的页面中
                mContext.sendBroadcast(intent);
            }
        }
    };



    /**
     * 读取servers.properties文件, 返回用户登录的Url
     *
     * @return 用户登录的Url
     */
    public static String getUserLoginUrl() {
        // Each getter reopens and parses the file in use on every call. An unset path or an
        // unreadable file gives a fixed path under SERVER_URL_API, and a file without the key
        // gives null.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("user.login");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "user/login";
        }
    }

    /**
     * 读取servers.properties文件, 返回获取用户ID的Url
     *
     * @return 获取用户ID的Url
     */
    public static String getUserIdUrl() {
        // Same read-or-fallback pattern; the fallback returns the template with its {schoolId} and
        // {oldUserId} placeholders unfilled.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("school.user.id");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "schools/{schoolId}/user-ids?old-user-id={oldUserId}";
        }
    }

    /**
     * 读取servers.properties文件, 返回获取用户身份信息的Url
     *
     * @return 获取用户身份信息的Url
     */
    public static String getUserRolesUrl() {
        // Same pattern; the fallback keeps the {userId} placeholder unfilled.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("user.roles");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "users/{userId}/roles";
        }
    }

    /**
     * 读取servers.properties文件, 返回获取用户信息的Url
     *
     * @return 获取用户信息的Url
     */
    public static String getUserInfoUrl() {
        // Same pattern, keyed by user.info, with {userId} left in the fallback.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("user.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "users/{userId}/info";
        }
    }

    /**
     * 读取servers.properties文件, 返回获取学校信息的Url
     *
     * @return 获取学校信息的Url
     */
    public static String getSchoolsUrl() {
        // Same pattern; the fallback has no placeholders.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("schools");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "schools";
        }
    }


    /**
     * 读取servers.properties文件, 返回获取教师信息的Url
     *
     * @return 获取教师信息的Url
     */
    public static String getSessionTeacherInfoUrl() {
        // Same pattern; the fallback keeps {teacherId} unfilled.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("session.teacher.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "teachers/{teacherId}/info";
        }
    }

    /**
     * 读取servers.properties文件, 返回获取房间信息的Url
     *
     * @return 获取房间信息的Url
     */
    public static String getUserRoomInfo() {
        // Same pattern; the fallback keeps the {password} query placeholder unfilled.
        try {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(OUNA_SERVERS_LOCAL_PATH_USED));
            properties.load(bufferedInputStream);
            bufferedInputStream.close();
            return properties.getProperty("user.room.info");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_URL_API + "all-sessions?password={password}";
        }
    }
}
