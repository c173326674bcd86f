package com.ixsadex.apollo.pipeline.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations that SchemaGenerator reads to build the JSON schema of a configuration class.
 */
public class Annotations {

  /** The schema of a class: its type name, title and description. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  public @interface Schema {
    String type() default "";
    String title() default "";
    String description() default "";
  }

  /** A field that is a property of the schema; name defaults to the field name. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface SchemaProperty {
    String title() default "";
    String description() default "";
    String defaultValue() default "";
    boolean required() default false;
    String[] hints() default {};
    String group() default "";
    String name() default "";
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface StringProperty {
    String[] allowedValues() default {};
    String defaultValue() default "";
    int minLength() default -1;
    int maxLength() default -1;
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface IntegerProperty {
    long minimum() default Long.MIN_VALUE;
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface NumberProperty {
    double minimum() default -Double.MAX_VALUE;
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface ArrayProperty {
    int minItems() default -1;
  }
}
