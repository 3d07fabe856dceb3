package com.ralvario.moduleeventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *eventBus 注解
 */


//该注解可以加在方法和字段上
//@Target: 用于描述注解的使用范围, 既注解可以用在什么地方
@Target({ElementType.METHOD, ElementType.FIELD})
/**
 * @Retention: 用于说明注解的生命周期
 * SOURCE 注解只在源码阶段保留，在编译器进行编译时它将被丢弃忽视。
 * CLASS  注解只被保留到编译进行的时候，它并不会被加载到 JVM 中。
 * RUNTIME 注解可以保留到程序运行的时候，它会被加载进入到 JVM中，所以在程序运行时可以获取到它们。
 *
 *  可以看出，大多数时候我们会使用 RUNTIME 属性，为什么呢？其实很简单，如果需要在程序运行的时候去动态获取注解信息，
 *  那只能用 RUNTIME 注解，如果要在编译时进行一些预处理操作，比如生成一些辅助代码
 *      (如 Retrofit 通过注解+动态代理实现了接口方法), 就用 CLASS 注解；如果只是只是做一些检查性的操作，
 *      比如 @Override 和 @SuppressWarnings，则可选用 SOURCE 注解。
 */
@Retention(RetentionPolicy.RUNTIME)

//@Documented的作用是，被它修饰的注解在被javadoc解析时，保留下来。
@Documented
public @interface ModuleEvent {
}
