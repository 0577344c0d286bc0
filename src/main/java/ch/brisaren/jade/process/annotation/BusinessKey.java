/*
 * Runtime-visible, inherited method marker declaring a business key, whether it must be unique,
 * and a message key that defaults to a not-unique message.
 */
package ch.brisaren.jade.process.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface BusinessKey {

    String messageKey() default "brisaren.jade.process.isNotUnique";

    boolean unique() default true;

}
