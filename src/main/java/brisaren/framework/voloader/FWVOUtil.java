/*
 * Copies bean properties by JavaBeans introspection. For each readable source property, it looks
 * for a writable target property with the same name. The value is copied only if it fits the
 * setter's parameter type, with primitive types checked through their wrapper classes.
 */
package brisaren.framework.voloader;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Copie des propriétés entre objets valeur (beans).
 */
public final class FWVOUtil {

    /**
     * Copie chaque propriété lisible de la source dans la propriété de même nom de la cible, lorsque la cible a un
     * setter public dont le type accepte la valeur.
     */
    public static void copyProperties(Object source, Object target) throws Exception {
        // Stopping introspection at Object leaves out getClass, so no "class" property is
        // compared.
        BeanInfo sourceInfo = Introspector.getBeanInfo(source.getClass(), Object.class);
        BeanInfo targetInfo = Introspector.getBeanInfo(target.getClass(), Object.class);
        PropertyDescriptor[] targetProperties = targetInfo.getPropertyDescriptors();
        PropertyDescriptor[] sourceProperties = sourceInfo.getPropertyDescriptors();
        for (int i = 0; i < sourceProperties.length; i++) {
            Method getter = sourceProperties[i].getReadMethod();
            if (getter == null) {
                continue;
            }
            // A linear scan of the target's properties for each source property.
            for (int j = 0; j < targetProperties.length; j++) {
                Method setter = targetProperties[j].getWriteMethod();
                if ((setter != null) && targetProperties[j].getName().equals(sourceProperties[i].getName())) {
                    Class type = setter.getParameterTypes()[0];
                    // The getter runs only once a writable target property with the same name has
                    // been found.
                    Object value = getter.invoke(source);
                    // Null is copied only to a non-primitive setter. A non-null value must be an
                    // instance of the wrapped type: an Integer 5 into an int setter passes,
                    // because wrap(int) is Integer. A Long into an int setter is skipped, with no
                    // widening.
                    if ((value == null) ? !type.isPrimitive() : wrap(type).isInstance(value)) {
                        setter.invoke(target, value);
                    }
                    // Leaves the scan at the first name match, whether or not the value was
                    // copied.
                    break;
                }
            }
        }
    }

    private static Class wrap(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        // Among setter parameter types, char is the only primitive left here.
        return Character.class;
    }

    private FWVOUtil() {
    }
}
