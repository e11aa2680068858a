package com.sylalin.sspostd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 辅助定义的列(不参与数据表结构定义)
 */
@Retention(RetentionPolicy.SOURCE)
@Target({/* Annotation Only Allow Assigned To */ ElementType.FIELD})
public @interface Auxiliary {
    /**
     * @return Column description
     */
    String value() default "";
}
