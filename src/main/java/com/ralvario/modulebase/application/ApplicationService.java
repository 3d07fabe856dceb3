/*
 * Two-method contract: load a module's application service, and return the Application.
 */
package com.ralvario.modulebase.application;

import android.app.Application;

/**
 * 模块的 Application 服务
 */
public interface ApplicationService {

    void loadModuleApplicationService();

    Application getApplication();
}
