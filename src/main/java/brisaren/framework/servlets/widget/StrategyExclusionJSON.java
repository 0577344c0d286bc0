/*
 * Gson exclusion rules that leave sessions out of JSON, whether as a whole class or as a field's
 * declared type. They also drop Throwable.cause, which refers to the exception itself until a
 * cause is set.
 */
package brisaren.framework.servlets.widget;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import brisaren.globall.api.BISession;

public class StrategyExclusionJSON implements ExclusionStrategy {
    @Override
    public boolean shouldSkipClass(Class<?> arg0) {
        // Skip BISession
        return BISession.class.equals(arg0);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {

        // Skip BISession fields and Throwable.cause
        return BISession.class.equals(f.getDeclaredClass())
                || f.getDeclaringClass() == Throwable.class && f.getName().equals("cause");
    }
}
