package com.sylalin.sspostd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义数据表的列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({/* Annotation Only Allow Assigned To */ ElementType.FIELD})
public @interface Column {
    /**
     * @return Column description
     */
    String value() default "";
}
