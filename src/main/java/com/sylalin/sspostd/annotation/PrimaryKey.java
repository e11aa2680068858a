/*
 * Runtime-visible field marker naming a table's primary key, with an autoincrement flag that is
 * off unless set.
 */
package com.sylalin.sspostd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义主键
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({/* Annotation Only Allow Assigned To */ ElementType.FIELD})
public @interface PrimaryKey {
    boolean autoincrement() default false;
}
