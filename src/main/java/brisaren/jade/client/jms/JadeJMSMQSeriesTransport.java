/*
 * Declares an Axis client transport whose only customization is its transport name.
 */
package brisaren.jade.client.jms;

import org.apache.axis.client.Transport;

public class JadeJMSMQSeriesTransport extends Transport {
	public JadeJMSMQSeriesTransport() {
		super();

		transportName = "JadeJMSMQSeriesTransport";
	}
}
