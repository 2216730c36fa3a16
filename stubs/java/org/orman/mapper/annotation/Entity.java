/*
 * Stand-in for the ORMAN annotation org.orman.mapper.annotation.Entity (not served by the Maven
 * registry): marks a class whose instances MappingSession can keep as rows of a table.
 */
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
}
