package brisaren.jade.common;

import java.io.IOException;

/**
 * All classes that whish to implement saving data operations to file need
 * implement this interface.
 */
public interface JadeSavable {

    /**
     * Save the data.
     */

    public abstract void save() throws IOException;

}
