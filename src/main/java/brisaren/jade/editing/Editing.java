/*
 * Runtime annotation for classes that binds one family name to one or more reference keys.
 */
package brisaren.jade.editing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Editing {
    String family();

    String[] references();
}
