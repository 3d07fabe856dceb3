package com.ralvario.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Detail:路由的自动注册
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RegisterRouter {

    /**
     * @return: java.lang.String
     * @Detail: uri中的地址需要从/开始，使用'/'隔开
     * 组成部分：
     * 1. 域名：程序处理的路由
     * 2. 地址：具体处理的类
     */
    String path() default "";

    /**
     * @Detail: 注解的Module
     */

    String module() default "";
}
