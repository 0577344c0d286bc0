/*
 * Contract for the rules FWUrlsStack applies after each push, ordered by descending getPriority.
 */
package brisaren.framework.utils.urls.rules;

import brisaren.framework.utils.urls.FWUrlsStack;

import java.io.Serializable;

public interface FWUrlsStackRule extends Serializable {
    abstract public void applyOn(FWUrlsStack aStack);

    abstract public byte getPriority();

}
