/*
 * Holds a current and a maximum progress count and reports their ratio as a percentage.
 */
package brisaren.jade.client.util;

import java.io.Serializable;

public final class JadeProgressBarModel implements Serializable {
    private int currentProgress = 0;

    private int maxProgress = 1;

    public JadeProgressBarModel(int aMax) {
        setMax(aMax);
    }

    public int getCurrent() {
        return currentProgress;
    }

    public int getMax() {
        return maxProgress;
    }

    /**
     * The cast forces float division, so 2 of 3 gives about 0.667. A max of 0 gives Infinity or
     * NaN instead of an exception.
     */
    public float getProgressRatio() {
        return (float) currentProgress / maxProgress;
    }

    public void setCurrent(final int aCurrent) {
        this.currentProgress = aCurrent;
    }

    public void setMax(final int aMax) {
        this.maxProgress = aMax;
    }

    @Override
    public String toString() {
        return (int) (getProgressRatio() * 100) + "%";
    }
}
