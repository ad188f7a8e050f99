/*
 * Read by reflection at runtime on a class; @Inherited lets a subclass of an annotated class carry
 * both names without declaring them again.
 */
package com.dralero.dev.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设备服务名称: bName 是 ServiceManager 中的 binder 名, sName 是启动服务的 action
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface DeviceName {
    String bName();

    String sName();
}
