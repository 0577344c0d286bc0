package brisaren.jade.log;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * Abstract definition of the log on print stream.
 * 
 */
public abstract class JadeLogPrintStream extends JadeAbstractService
        implements JadeLog {

    // The different level
    private static final String DEBUG = "[debug] ";
    /**
     * Each level tag carries its own trailing space, so the message follows the tag directly.
     */
    private static final String ERROR = "[error] ";
    private static final String FATAL = "[fatal] ";
    private static final String INFO = "[info] ";
    private static final String TRACE = "[trace] ";
    private static final String WARN = "[warn] ";

    /**
     * This calendar is used only to extract the millisecond field of each entry's timestamp.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Default constructor.
     */
    public JadeLogPrintStream() {
        super();
    }

    /**
     * @see brisaren.jade.log.JadeLog#debug(java.lang.Object,
     *      java.lang.String)
     */
    @Override
    public final void debug(Object source, String message) {
        output(DEBUG, source, message);
    }

    /**
     * @see brisaren.jade.log.JadeLog#debug(java.lang.Object,
     *      java.lang.Throwable)
     */
    @Override
    public final void debug(Object source, Throwable exception) {
        if (exception == null) {
            debug(source, "");
        } else {
            // Debug, info and trace log only exception.toString(). Only error, fatal and warn also
            // print stack traces.
            debug(source, exception.toString());
        }
    }

    /**
     * @see brisaren.jade.log.JadeLog#error(java.lang.Object,
     *      java.lang.String)
     */
    @Override
    public final void error(Object source, String message) {
        output(ERROR, source, message);
    }

    /**
     * @see brisaren.jade.log.JadeLog#error(java.lang.Object,
     *      java.lang.Throwable)
     */
    @Override
    public final void error(Object source, Throwable exception) {
        if (exception == null) {
            error(source, "");
        } else {
            error(source, exception.toString());
            
            // printStackTrace checks the stream itself. This guard only skips the call.
            if (getPrintStream() != null) {
                printStackTrace(exception);
            }
        }
    }

    /**
     * @see brisaren.jade.log.JadeLog#fatal(java.lang.Object,
     *      java.lang.String)
     */
    @Override
    public final void fatal(Object source, String message) {
        output(FATAL, source, message);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#fatal(java.lang.Object,
     *      java.lang.Throwable)
     */
    @Override
    public final void fatal(Object source, Throwable exception) {
        if (exception == null) {
            fatal(source, "");
        } else {
            fatal(source, exception.toString());
            
            if (getPrintStream() != null) {
                printStackTrace(exception);
            }
        }
    }

    /**
     * Extraction d'une exception englobée de l'exception passée en paramètre.
     * Cette méthode recherche une méthode d'extraction des exceptions englobées
     * sur l'instance passée en paramètre.
     * Une exception correspondante à la méthode trouvée est retournée.
     * 
     * @param exception une instance exception
     * @return une exception englobée si trouvée, null sinon.
     */
    protected final Throwable getNestedException(Throwable exception) {
        Throwable result = null; 
        if (exception == null) {
            return result;
        }
        try {
            /*******************************************
             * SearchMethod : getException   
             *******************************************/            
            Method method = null;
            try {                
                // Accessor names are tried in this fixed order, and the first public no-argument
                // method found wins. If that method returns null, the later names are never tried.
                // Every Throwable has a public getCause(), so a plain exception always reaches the
                // last lookup.
                method = exception.getClass().getMethod("getException");
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "error", e);
            }
            
            if (method == null) {
                /*******************************************
                 * SearchMethod : getThrowable   
                 *******************************************/            
                try {                
                    method = exception.getClass().getMethod("getThrowable");
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "error", e);
                }
            }
            
            if (method == null) {
                /*******************************************
                 * SearchMethod : getTargetException   
                 *******************************************/
                try {                
                    method = exception.getClass().getMethod("getTargetException");
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "error", e);
                }
            }

            if (method == null) {
                /*******************************************
                 * SearchMethod : getNestedException   
                 *******************************************/            
                try {                
                    method = exception.getClass().getMethod("getNestedException");
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "error", e);
                }
            }

            if (method == null) {
                /*******************************************
                 * SearchMethod : getCause   
                 *******************************************/            
                try {                
                    method = exception.getClass().getMethod("getCause");
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "error", e);
                }
            }
            
            if (method != null) {
                // Exécute la méthode et retourne l'exception trouvée 
                result = (Throwable) method.invoke(exception);   
            }                     
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "error", e);
        }
        return result;
    }
    
    /**
     * @return the print stream to use to sends the different logs.
     */
    protected abstract PrintStream getPrintStream();

    /**
     * @see brisaren.jade.log.JadeLog#info(java.lang.Object,
     *      java.lang.String)
     */
    @Override
    public final void info(Object source, String message) {
        output(INFO, source, message);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#info(java.lang.Object,
     *      java.lang.Throwable)
     */
    @Override
    public void info(Object source, Throwable exception) {
        if (exception == null) {
            info(source, "");
        } else {
            info(source, exception.toString());
        }
    }
    
    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    synchronized public void initialize(Node node)
            throws JadeInitializationException {
        
        if (node == null) {
            return;
        }
        
        super.initialize(node);
    }
    
    /**
     * Print into the print stream the provided log.
     * Format is:
     * <li>Logging time format.</li>
     * <li>Thread currently used.</li>
     * <li>Log level.</li>
     * <li>Message of the log.</li>
     * <li>Source of the log (class name and toString()).</li><br>
     * 
     * Example:<br>
     * 3 oct. 03 10:17:36,477 [Thread[Thread-7,5,main]] <br>
     * [info] LOG ADAPTER INSTALLED [brisaren.jade.log.JadeLogSystemOut,
     * Brisaren JADE System.out Log]
     * @param level log level (info, debug...).
     * @param source the original source of the log.
     * @param message the message to log.
     */
    public final void output(String level, Object source, String message) {
        // With no stream, for example a file service before initialization, the entry is dropped
        // silently.
        if (this.getPrintStream() == null) {
            return;
        }
        
        StringBuffer stringBuffer = new StringBuffer();
        
        // time
        Date date = new Date();
        // Date and time use the JVM default locale's SHORT and MEDIUM formats, so the prefix
        // layout varies by locale. MEDIUM has no milliseconds, which is why they are appended
        // separately.
        stringBuffer.append(DateFormat.getDateInstance(DateFormat.SHORT)
                .format(date));
        stringBuffer.append(' ');
        stringBuffer.append(DateFormat.getTimeInstance(DateFormat.MEDIUM)
                .format(date));
        stringBuffer.append(',');
        
        // milliseconde
        calendar.setTime(date);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        String millisecondstring = "";
        // This pads milliseconds to three digits: 7 becomes "007", 45 becomes "045" and 123 stays
        // "123".
        if (millisecond < 100) {
            millisecondstring = "0";
        }
        if (millisecond < 10) {
            millisecondstring = "0" + millisecondstring;
        }
        millisecondstring += millisecond;
        stringBuffer.append(millisecondstring);
        stringBuffer.append(" [");
        
        // thread
        stringBuffer.append(Thread.currentThread());
        stringBuffer.append("] ");
        
        // level
        stringBuffer.append(level);

        // message
        if (message != null) {
            // A null message is omitted rather than printed as "null".
            stringBuffer.append(message);
        }
        
        // source of the log
        stringBuffer.append(" [");
        // source.toString() runs for every entry. A source whose toString() throws makes the log
        // call itself throw.
        if (source != null) {
            stringBuffer.append(source.getClass().getName());
            stringBuffer.append(',');
            stringBuffer.append(source.toString());
        } else {
            stringBuffer.append("null");
        }
        stringBuffer.append(']');
        
        // print
        this.getPrintStream().println(stringBuffer.toString());
    }
    
    /**
     * Prints the stack trace of the exception and of all its nested exceptions.
     * @param exception the exception to print
     */
    protected final void printStackTrace(Throwable exception) {
        if ((exception != null) && (getPrintStream() != null)) {
            // Affiche la stacktrace de l'exception
            exception.printStackTrace(getPrintStream());
            // Recherche d'exceptions englobées 
            Throwable temp = exception;
            // Each nested level is printed with its full stack trace under a "NESTED EXCEPTION: "
            // header. The loop stops when the lookup yields null.
            while (( temp = getNestedException(temp) ) != null) {
                getPrintStream().println("NESTED EXCEPTION: "); 
                temp.printStackTrace(getPrintStream());
            }
        }
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    abstract public String toString();
    
    /**
     * @see brisaren.jade.log.JadeLog#trace(java.lang.Object,
     *      java.lang.String)
     */
    @Override
    public final void trace(Object source, String message) {
        output(TRACE, source, message);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#trace(java.lang.Object,
     *      java.lang.Throwable)
     */
    @Override
    public final void trace(Object source, Throwable exception) {
        if (exception == null) {
            trace(source, "");
        } else {
            trace(source, exception.toString());
        }
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#warn(java.lang.Object,
     *      java.lang.String)
     */
    @Override
    public final void warn(Object source, String message) {
        output(WARN, source, message);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#warn(java.lang.Object,
     *      java.lang.Throwable)
     */
    @Override
    public final void warn(Object source, Throwable exception) {
        if (exception == null) {
            warn(source, "");
        } else {
            warn(source, exception.toString());
            
            if (getPrintStream() != null) {
                printStackTrace(exception);
            }
        }
    }   
}
