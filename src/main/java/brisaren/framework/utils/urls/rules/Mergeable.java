/*
 * Lets a rule absorb another instance of its class instead of being registered twice.
 */
package brisaren.framework.utils.urls.rules;

public interface Mergeable {
    abstract public boolean mergeWith(Mergeable anotherFusionnable);
}
