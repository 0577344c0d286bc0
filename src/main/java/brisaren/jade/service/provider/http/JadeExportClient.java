/*
 * Sends a JadeMBean to a remote HTTP endpoint and returns the bean the endpoint sends back. invoke
 * marshals the bean to XML and posts it as form parameters to the URL taken from the "service.url"
 * property. It checks the HTTP status and then unmarshals the response body. A returned bean
 * flagged as error is raised as an exception, and while statistics are running each call is timed
 * under "http.client".
 */
package brisaren.jade.service.provider.http;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.xml.JadeCastorUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeRemoteException;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

public final class JadeExportClient extends JadeAbstractTargetAdapter {
    private static final String SERVICE_URL = "service.url";

    private HttpClient httpClient;
    private String serviceUrl = null;

    public JadeExportClient() {
        super();

        // One HttpClient is created per adapter and reused by every invoke call.
        this.httpClient = new HttpClient();
    }

    protected HttpClient getHttpClient() {
        return this.httpClient;
    }

    public String getServiceUrl() {
        return this.serviceUrl;
    }

    @Override
    protected void initialize(final Properties props) throws JadeInitializationException {
        // props must not be null, because getProperty is called on it directly. A missing key
        // leaves serviceUrl null.
        this.serviceUrl = props.getProperty(SERVICE_URL);
    }

    @Override
    public Serializable invoke(final Serializable object) throws JadeServiceActivatorException {
        Serializable reponse = null;
        PostMethod postMethod = null;

        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect("http.client");
        }

        try {
            if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
                throw new JadeServiceActivatorException("Wrong object type (expected=JadeMBean): " + object.getClass());
            }
            JadeMBean mbean = (JadeMBean) object;

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - sending request...");
            }
            postMethod = new PostMethod(getServiceUrl());

            // These two parameter names and this request type value are the ones
            // JadeExportServer.doPost and doBrisarenPost look for.
            postMethod.setParameter("Brisaren-Request-Type", "Brisaren-Type-MBean");

            postMethod.setParameter("Brisaren-MBean", JadeCastorUtil.marshall(mbean));


            int status = getHttpClient().executeMethod(postMethod);
            // Any status other than 200 is an error, and the body is not read in that case.
            if (status != HttpStatus.SC_OK) {
                throw new JadeServiceActivatorException("HTTP ERROR: " + status);
            }
            InputStream stream = postMethod.getResponseBodyAsStream();
            String xml = JadeConversionUtil.toString(stream);
            // Verbose logging prints the body only when it is shorter than 16384 characters. For
            // example, a 20000-character response is still processed but is not logged.
            if (isVerbose() && ((xml == null) || (xml.length() < 16384))) {
                JadeLogger.info(this, toString() + " - response received: " + xml);
            }

            if (xml == null) {
                throw new JadeServiceActivatorException("HTTP ERROR: Response body was null");
            }

            mbean = (JadeMBean) JadeCastorUtil.unmarshall(xml);

            if (mbean.isError()) {
                throw new JadeRemoteException(mbean.getError());
            }
            reponse = mbean;

        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - error received: " + e.toString());
            }
            // Every failure is wrapped in a new JadeServiceActivatorException, including the
            // JadeServiceActivatorException thrown above for a wrong type or a bad status.
            throw new JadeServiceActivatorException(e);
        } finally {
            if (postMethod != null) {
                // Releasing the connection in finally returns it to the shared HttpClient whether
                // the call succeeded or failed.
                postMethod.releaseConnection();
            }

            if (JadeStatistics.isStarted() && (stats != null)) {
                stats.end();
            }
        }
        return reponse;
    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }

}
