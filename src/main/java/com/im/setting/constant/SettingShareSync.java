/*
 * Method annotation kept at runtime, so reflection can read its required value along with optional
 * int types, string keys and a multiResult flag.
 */
package com.im.setting.constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SettingShareSync
{
    String value();

    int[] types() default {};

    String[] keys() default {};

    boolean multiResult() default false;
}
