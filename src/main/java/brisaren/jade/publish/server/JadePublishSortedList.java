/*
 * Publish server subtype of JadeSortedList that adds only a serialVersionUID.
 */
package brisaren.jade.publish.server;

import brisaren.jade.client.util.JadeSortedList;

public class JadePublishSortedList extends JadeSortedList {
	private static final long serialVersionUID = 1L;

}
