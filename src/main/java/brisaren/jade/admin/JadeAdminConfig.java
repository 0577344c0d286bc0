/*
 * Base for admin configurators: a service container that also supplies a JadeMapping.
 */
package brisaren.jade.admin;

import brisaren.jade.common.JadeMapping;
import brisaren.jade.patterns.JadeServiceContainer;

public abstract class JadeAdminConfig extends JadeServiceContainer {

    public abstract JadeMapping getMapping();
}
