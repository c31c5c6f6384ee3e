/*
 * Marks a method as a check rule whose attributes CheckMenuRender reads by reflection to place it
 * in the menu. A method gets a submenu entry only when both checkType and secondLevelMenu are set.
 */
package com.quaralia.check.scanrule.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is what lets getDeclaredAnnotation find it. firstLevelMenu defaults to the
 * same top menu that also receives the XML rule types.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckRule {

    /**
     * 检测编号
     * @return
     */
    String checkId() default "";

    /**
     * 检测名称
     * @return
     */
    String checkName() default "";

    /**
     * 检测描述
     * @return
     */
    String checkDetail() default "";

    /**
     * 检测类型
     * @return
     */
    String checkType() default "";

    /**
     * 一级菜单
     * @return
     */
    String firstLevelMenu() default "整改检测";

    /**
     * 二级菜单
     * @return
     */
    String secondLevelMenu() default "";

    /**
     * 三级菜单
     * @return
     */
    String thirdLevelMenu() default "";
}
