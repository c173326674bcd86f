package com.ixsadex.apollo.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a REST method that acts on stateful jobs: either the job named by the path parameter
 * {@link #param()}, or, with {@link #collectAll()}, the jobs of every node.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Stateful {
  boolean collectAll() default false;

  String param() default "";
}
