package brisaren.jade.client.xml;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Wrapper util class to perform common marshall and unmarshall tasks
 *
 */
public final class JadeCastorUtil {
    /**
     * Each name is looked up through JadeUtil.getBrisarenInputStream by loadMappingFile, and takes
     * effect only once loaded in getBrisarenCastorMapping.
     */
    private static final String CASTOR_MAPPING_JOB_DEFINITION = "BrisarenJobDefinitionCastorMapping.xml";
    private static final String CASTOR_MAPPING_JOB_INFO = "BrisarenJobInfoCastorMapping.xml";
    private static final String CASTOR_MAPPING_JOB_STATE = "BrisarenJobStateCastorMapping.xml";
    private static final String CASTOR_MAPPING_MBEAN = "BrisarenMBeanCastorMapping.xml";
    private static final String CASTOR_MAPPING_PUBLISH_DOCUMENT_CONTENT = "BrisarenPublishDocumentContentCastorMapping.xml";
    private static final String CASTOR_MAPPING_PUBLISH_DOCUMENT_INFO = "BrisarenPublishDocumentInfoCastorMapping.xml";
    private static final String CASTOR_MAPPING_PUBLISH_DOCUMENT_MESSAGE = "BrisarenPublishDocumentMessageCastorMapping.xml";
    private static final String CASTOR_MAPPING_PUBLISH_JOB_DEFINITION = "BrisarenPublishJobDefinitionCastorMapping.xml";
    private static final String CASTOR_MAPPING_STANDARD = "BrisarenStandardCastorMapping.xml";
    private static final String CASTOR_MAPPING_TYPED_MESSAGE = "BrisarenTypedMessageCastorMapping.xml";

    private static Mapping castorMapping = null;
    private static volatile Unmarshaller castorUnmarshaller = null;

    private static final String STAT_MARSHALL = "castor.marshalling";
    private static final String STAT_UNMARSHALL = "castor.unmarshalling";

    /**
     * Return a mapping containing regirested castor mapping files. <br/>
     * Add castor mapping files to load to the variable CASTOR_MAPPING_* . Take the above ones as example.
     * 
     * @return A castor mapping.
     * @throws IOException in case of IO Error
     * @throws MappingException in case of castor mapping generation error
     */
    public static synchronized Mapping getBrisarenCastorMapping() throws IOException, MappingException {
        // Built once on first use and then shared by every marshall call and by the unmarshaller.
        // Later calls return the same instance without reading the files again.
        if (castorMapping == null) {
            Mapping mapping = new Mapping();
            // loading stantard mapping files
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_STANDARD));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_TYPED_MESSAGE));
            // loading Jade mapping files
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_MBEAN));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_JOB_DEFINITION));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_JOB_INFO));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_JOB_STATE));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_PUBLISH_JOB_DEFINITION));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_PUBLISH_DOCUMENT_MESSAGE));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_PUBLISH_DOCUMENT_INFO));
            mapping.loadMapping(loadMappingFile(CASTOR_MAPPING_PUBLISH_DOCUMENT_CONTENT));
            castorMapping = mapping;
        }
        return castorMapping;
    }

    private static Unmarshaller getUnmarshaller() throws IOException, MappingException {
        // Only one Unmarshaller is built, from the shared mapping, and every unmarshall call
        // reuses it. The second null check under the class lock stops two threads from each
        // building one.
        if (castorUnmarshaller == null) {
            // Thread safety problems can occur
            synchronized (JadeCastorUtil.class) {
                if (castorUnmarshaller == null) {
                    castorUnmarshaller = new Unmarshaller(getBrisarenCastorMapping());
                }
            }
        }
        return castorUnmarshaller;
    }

    private static InputSource loadMappingFile(String filename) throws IOException {
        return new InputSource(JadeUtil.getBrisarenInputStream(filename));
    }

    /**
     * Marshall an object to a String using the castor mapping file from getBrisarenCastorMapping
     * 
     * @param obj
     * @return xml String
     * @throws IOException
     * @throws MappingException
     * @throws MarshalException
     * @throws ValidationException
     */
    public static String marshall(Object obj) throws IOException, MappingException, MarshalException,
            ValidationException {
        // The whole document is built in memory; use the Writer overload for large output.
        StringWriter writer = new StringWriter();
        marshall(obj, writer);
        return writer.toString();
    }

    /**
     * Marshall an object to a Writer using the castor mapping file from getBrisarenCastorMapping
     * 
     * @param obj
     * @param out
     * @throws IOException
     * @throws MappingException
     * @throws MarshalException
     * @throws ValidationException
     */
    public static void marshall(Object obj, Writer out) throws IOException, MappingException, MarshalException,
            ValidationException {
        JadeStatisticsCollect collect = null;
        // Timing is only collected while statistics are running. The finally ends the measure even
        // when marshalling throws, and the first call's time includes loading the mapping files.
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect(STAT_MARSHALL);
        }
        try {
            // A new Marshaller is made per call because it is bound to the given Writer; only the
            // mapping is shared.
            Marshaller m = new Marshaller(out);
            // This only sets the encoding named in the XML declaration. The Writer decides the
            // real bytes, so a Writer over a byte stream must encode in ISO-8859-1 for the
            // declaration to hold.
            m.setEncoding("ISO-8859-1");
            m.setMapping(getBrisarenCastorMapping());
            m.marshal(obj);
        } finally {
            if (collect != null) {
                collect.end();
            }
        }
    }

    /**
     * Unmarshall a Reader to Java objects using the castor mapping file from getBrisarenCastorMapping
     * 
     * @param in
     * @return Deserialized object
     * @throws ValidationException
     */
    public static Object unmarshall(Reader in) throws IOException, MappingException, MarshalException,
            ValidationException {
        JadeStatisticsCollect collect = null;
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect(STAT_UNMARSHALL);
        }
        try {
            // The returned type depends on the root element and the loaded mapping, so callers
            // cast the result themselves.
            Unmarshaller u = getUnmarshaller();
            synchronized (u) {
                return u.unmarshal(in);
            }
        } finally {
            if (collect != null) {
                collect.end();
            }
        }
    }

    /**
     * Unmarshall a String to Java objects using the castor mapping file from getBrisarenCastorMapping
     * 
     * @param s
     * @return Deserialized object
     * @throws ValidationException
     */
    public static Object unmarshall(String s) throws IOException, MappingException, MarshalException,
            ValidationException {
        // A null string fails in the StringReader constructor with a NullPointerException, before
        // any statistics are started.
        return unmarshall(new StringReader(s));
    }

    /**
     * No instance allowed, static class
     */
    private JadeCastorUtil() {
        // nothing to do, constructor should never be called
    }
}
