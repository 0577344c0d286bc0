/*
 * Empty serializable base shared by entity models and search models alike.
 */
package brisaren.jade.persistence.model;

import java.io.Serializable;

public abstract class JadeAccessModel implements Serializable {
}
