/*
 * Stand-in for the ORMAN annotation org.orman.mapper.annotation.PrimaryKey (not served by the Maven
 * registry): marks the field that identifies an entity's row. With autoIncrement the database
 * numbers new rows and never reuses a number. Without the annotation, a field named "id" is the
 * key.
 */
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
	boolean autoIncrement() default false;
}
