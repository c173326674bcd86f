package com.ixsadex.apollo.audit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a REST method whose calls are audited, optionally with the request and response bodies.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Audit {
  boolean enabled() default true;

  boolean inputEntity() default false;

  boolean outputEntity() default false;
}
