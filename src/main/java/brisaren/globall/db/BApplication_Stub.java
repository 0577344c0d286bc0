/*
 * Client-side RMI stub that forwards each application call to a remote object through its
 * RemoteRef. A static block looks up one reflective Method per overload on BIApplication before
 * any call can be made. Each method then passes that Method, its arguments packed into an Object
 * array (null when there are none) and a fixed method hash to ref.invoke, and casts the returned
 * Object. Methods declared to throw Exception pass any failure through unchanged, while those
 * limited to RemoteException rethrow runtime and remote exceptions and wrap any other checked
 * exception in UnexpectedException.
 */
package brisaren.globall.db;

import brisaren.globall.api.BISession;
import brisaren.globall.api.BISystem;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * <strong>Stub</strong> RMI de l'application.<br>
 *
 */
public final class BApplication_Stub extends RemoteStub implements BIBrisarenApplication, Remote {

    /**
     * Stubs travel in serialized form, and a different value on the reading side makes
     * deserialization fail with InvalidClassException.
     */
    public static final long serialVersionUID = 2L;
    /**
     * Reflective handles for the remote methods, one per overload; the numeric suffix only keeps
     * overloads apart (getAPIFor_1 takes a Class, getAPIFor_2 a String). They are filled once by
     * the static initializer and only read afterwards.
     */
    private static java.lang.reflect.Method $method_exportService_0;
    private static java.lang.reflect.Method $method_getAPIFor_1;
    private static java.lang.reflect.Method $method_getAPIFor_2;
    private static java.lang.reflect.Method $method_getCopyright_3;
    private static java.lang.reflect.Method $method_getDate_4;
    private static java.lang.reflect.Method $method_getId_5;
    private static java.lang.reflect.Method $method_getImplementationFor_6;
    private static java.lang.reflect.Method $method_getImplementationFor_7;
    private static java.lang.reflect.Method $method_getName_8;
    private static java.lang.reflect.Method $method_getProperty_9;
    private static java.lang.reflect.Method $method_getProperty_10;
    private static java.lang.reflect.Method $method_getServletUrl_11;
    private static java.lang.reflect.Method $method_getSystem_12;
    private static java.lang.reflect.Method $method_getVersion_13;
    private static java.lang.reflect.Method $method_newSession_14;
    private static java.lang.reflect.Method $method_newSession_15;
    private static java.lang.reflect.Method $method_newSession_16;
    private static java.lang.reflect.Method $method_newSession_17;

    static {
        try {
            // Lookups are made on BIApplication, so each name and parameter list here must match a
            // public method of that interface exactly, or getMethod throws NoSuchMethodException.
            $method_exportService_0 = brisaren.globall.api.BIApplication.class.getMethod("exportService",
                    new java.lang.Class[] { brisaren.globall.api.BISession.class });
            $method_getAPIFor_1 = brisaren.globall.api.BIApplication.class.getMethod("getAPIFor",
                    new java.lang.Class[] { brisaren.globall.api.BISession.class, java.lang.Class.class });
            $method_getAPIFor_2 = brisaren.globall.api.BIApplication.class.getMethod("getAPIFor",
                    new java.lang.Class[] { brisaren.globall.api.BISession.class, java.lang.String.class });
            $method_getCopyright_3 = brisaren.globall.api.BIApplication.class.getMethod("getCopyright", new java.lang.Class[] {});
            $method_getDate_4 = brisaren.globall.api.BIApplication.class.getMethod("getDate", new java.lang.Class[] {});
            $method_getId_5 = brisaren.globall.api.BIApplication.class.getMethod("getId", new java.lang.Class[] {});
            $method_getImplementationFor_6 = brisaren.globall.api.BIApplication.class.getMethod("getImplementationFor",
                    new java.lang.Class[] { brisaren.globall.api.BISession.class, java.lang.Class.class });
            $method_getImplementationFor_7 = brisaren.globall.api.BIApplication.class.getMethod("getImplementationFor",
                    new java.lang.Class[] { brisaren.globall.api.BISession.class, java.lang.String.class });
            $method_getName_8 = brisaren.globall.api.BIApplication.class.getMethod("getName", new java.lang.Class[] {});
            $method_getProperty_9 = brisaren.globall.api.BIApplication.class.getMethod("getProperty",
                    new java.lang.Class[] { java.lang.String.class });
            $method_getProperty_10 = brisaren.globall.api.BIApplication.class.getMethod("getProperty",
                    new java.lang.Class[] { java.lang.String.class, java.lang.String.class });
            $method_getServletUrl_11 = brisaren.globall.api.BIApplication.class.getMethod("getServletUrl", new java.lang.Class[] {});
            $method_getSystem_12 = brisaren.globall.api.BIApplication.class.getMethod("getSystem", new java.lang.Class[] {});
            $method_getVersion_13 = brisaren.globall.api.BIApplication.class.getMethod("getVersion", new java.lang.Class[] {});
            $method_newSession_14 = brisaren.globall.api.BIApplication.class.getMethod("newSession", new java.lang.Class[] {});
            $method_newSession_15 = brisaren.globall.api.BIApplication.class.getMethod("newSession",
                    new java.lang.Class[] { brisaren.globall.api.BISession.class });
            $method_newSession_16 = brisaren.globall.api.BIApplication.class.getMethod("newSession",
                    new java.lang.Class[] { java.lang.String.class, java.lang.String.class });
            $method_newSession_17 = brisaren.globall.api.BIApplication.class.getMethod("newSession", new java.lang.Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class });
        } catch (NoSuchMethodException nsme) {
            // A missing method becomes NoSuchMethodError, so class initialization fails and the
            // stub cannot be used at all, rather than failing later on a null Method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Constructeur de <code>BApplication_Stub</code>.
     * @param ref RemoteRef
     */
    public BApplication_Stub(RemoteRef ref) {
        // Every method below sends its call through this reference, which RemoteStub keeps in the
        // inherited field ref.
        super(ref);
    }

    /**
     * exportService.
     * @param session BISession
     * @return java.lang.String
     * @throws Exception
     */
    @Override
    public String exportService(BISession session) throws Exception {

        // RMI marshals the session as an argument, and the long is the method hash that
        // RemoteRef.invoke takes to identify the method on the remote side, so it has to stay
        // paired with $method_exportService_0.
        Object $result = ref.invoke(this, $method_exportService_0, new java.lang.Object[] { session },
                7766173550589366002L);

        // A result of another type fails here with ClassCastException, and a null result is
        // returned as null; exceptions from invoke reach the caller unchanged, since the method
        // declares Exception.
        return (String)$result;

    }

    /**
     * getAPIFor.
     * @param session BISession
     * @param clazz Class
     * @return Object
     * @throws Exception
     */
    @Override
    public Object getAPIFor(BISession session, Class clazz) throws Exception {

        // The Class object itself is sent as an argument, and the Object result is returned
        // uncast, leaving its type to the caller.
        Object $result = ref.invoke(this, $method_getAPIFor_1, new java.lang.Object[] { session, clazz },
                817933537749599184L);

        return $result;

    }

    /**
     * getAPIFor.
     * @param session BISession
     * @param className String
     * @return Object
     * @throws Exception
     */
    @Override
    public Object getAPIFor(BISession session, String className) throws Exception {

        // String overload of the previous call: the same session goes with a class name, and the
        // different Method and hash select the other remote overload.
        Object $result = ref.invoke(this, $method_getAPIFor_2, new java.lang.Object[] { session, className },
                4245317943027860639L);

        return $result;

    }

    /**
     * getCopyright.
     * @return String
     */
    @Override
    public String getCopyright() throws java.rmi.RemoteException {
        try {
            // No arguments, so null is passed instead of an empty array.
            Object $result = ref.invoke(this, $method_getCopyright_3, null, -5802761233650712644L);
            return ((String)$result);
        } catch (RuntimeException e) {
            // Runtime exceptions are rethrown first so the broader catch of Exception below does
            // not wrap them.
            throw e;
        } catch (RemoteException e) {
            // RemoteException is checked but declared by this method, so it also passes through
            // unchanged.
            throw e;
        } catch (Exception e) {
            // Any other checked exception cannot be thrown under this signature, so it is wrapped
            // in UnexpectedException, itself a RemoteException, with the original as cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getDate.
     * @return String
     */
    @Override
    public String getDate() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDate_4, null, -3691076916824424033L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getId.
     * @return String
     */
    @Override
    public String getId() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getId_5, null, -2624672516422252640L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getImplementationFor.
     * @param session BISession
     * @param clazz Class
     * @return Object
     * @throws Exception
     */
    @Override
    public Object getImplementationFor(BISession session, Class clazz) throws Exception {

        // Same shape as getAPIFor with a Class; only the Method and hash differ, so the call
        // reaches the remote getImplementationFor overload taking a Class.
        Object $result = ref.invoke(this, $method_getImplementationFor_6, new java.lang.Object[] { session, clazz },
                -363868414150178213L);

        return $result;

    }

    /**
     * getImplementationFor.
     * @param session BISession
     * @param className String
     * @return Object
     * @throws Exception
     */
    @Override
    public Object getImplementationFor(BISession session, String className) throws Exception {

        // String-name overload; the result is returned uncast and any failure from invoke
        // propagates unchanged.
        Object $result = ref.invoke(this, $method_getImplementationFor_7, new java.lang.Object[] { session, className },
                1375048824486135682L);

        return $result;

    }

    /**
     * getName.
     * @return String
     */
    @Override
    public String getName() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getName_8, null, 6317137956467216454L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getProperty.
     * @param name String
     * @return String
     */
    @Override
    public String getProperty(String name) throws java.rmi.RemoteException {
        try {
            // The single name is the whole argument array; a null name is sent as a null element.
            Object $result = ref.invoke(this, $method_getProperty_9, new java.lang.Object[] { name }, 77249282285080913L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getProperty.
     * @param name String
     * @param defaultValue String
     * @return String
     */
    @Override
    public String getProperty(String name, String defaultValue) throws java.rmi.RemoteException {
        try {
            // Both values go in declaration order, name then default; swapping them in the array
            // would send the default as the name.
            Object $result = ref.invoke(this, $method_getProperty_10, new java.lang.Object[] { name, defaultValue },
                    -1427265191061831703L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getServletUrl.
     * @return String
     */
    @Override
    public String getServletUrl() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getServletUrl_11, null, 7792559337273185419L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getSystem.
     * @return BISystem
     */
    @Override
    public BISystem getSystem() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getSystem_12, null, -697972300788707359L);
            // The returned object is cast to BISystem; a result of any other type fails with
            // ClassCastException before the catches below, which rethrow it unchanged.
            return ((BISystem)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * getVersion.
     * @return String
     */
    @Override
    public String getVersion() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getVersion_13, null, -8081107751519807347L);
            return ((String)$result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * newSession.
     * @return BISession
     * @throws Exception
     * @throws RemoteException
     */
    @Override
    public BISession newSession() throws Exception, java.rmi.RemoteException {

        // Unlike the getters above, the newSession overloads catch nothing: any exception from
        // invoke, checked or not, reaches the caller as is.
        Object $result = ref.invoke(this, $method_newSession_14, null, -2742558824986425039L);

        return (BISession)$result;

    }

    /**
     * newSession.
     * @param session BISession
     * @return BISession
     * @throws Exception
     * @throws RemoteException
     */
    @Override
    public BISession newSession(BISession session) throws Exception, java.rmi.RemoteException {

        // Passes an existing session as the only argument and casts the answer to BISession.
        Object $result = ref.invoke(this, $method_newSession_15, new java.lang.Object[] { session },
                5695453775745310677L);

        return (BISession)$result;

    }

    /**
     * newSession.
     * @param category1 String
     * @param category2 String
     * @return BISession
     * @throws Exception
     * @throws RemoteException
     */
    @Override
    public BISession newSession(String category1, String category2) throws Exception, java.rmi.RemoteException {

        // The two category strings are sent in parameter order, category1 first.
        Object $result = ref.invoke(this, $method_newSession_16, new java.lang.Object[] { category1, category2 },
                7408750952039490958L);

        return (BISession)$result;

    }

    /**
     * newSession.
     * @param category1 String
     * @param category2 String
     * @param category3 String
     * @return BISession
     * @throws Exception
     */
    @Override
    public BISession newSession(String category1, String category2, String category3) throws Exception {

        // Three-string overload, matched through $method_newSession_17 and its hash; a result that
        // is not a BISession fails with ClassCastException.
        Object $result = ref.invoke(this, $method_newSession_17, new java.lang.Object[] { category1, category2,
                category3 }, -8106900602523064664L);

        return (BISession)$result;

    }
}
