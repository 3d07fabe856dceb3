package com.ralvario.modulebase.ui.base;

import android.app.Application;

import com.ralvario.emoji.expression.SmileyParser;
import com.ralvario.modulebase.ui.base.system.Constant;

/**
 * 合并发布时, 加载各模块的启动服务
 */
public class BaseReleaseApplication {

    private static final BaseReleaseApplication INSTANCE = new BaseReleaseApplication();

    public static BaseReleaseApplication getInstance() {
        return INSTANCE;
    }

    public void loadModuleApplicationService() {
        Application app = BaseApplication.getInstance().getApplication();
        // server node list download (its broadcast fills the login node spinner)
        Constant.getConstant(app);
        // emoji parser for chat
        SmileyParser.init(app);
    }
}
