package brisaren.jade.dcom;

import brisaren.jade.client.util.JadeConversionUtil;

import java.io.Serializable;
import java.util.Properties;

/**
 * Message está sendo usada pelo serviço <code>BrisarenDComClient</code>de modo que serve como um container de
 * informações para chamar os serviços desejados no servidor DCOM. Esta classe é serializable de modo que possa ser
 * movida de um aplicativo para outro bem como entre JVM distantes. Ele contém todos os dados necessários para buscar
 * informações em um servidor DCOM e executar os métodos ali contidos
 */
public class BrisarenDComMessage implements Serializable {

    /**
     * Fixed at 1, so messages serialized by one JVM can be read by another; it must change when
     * the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as null and no setter checks its argument, so senders must fill in what
     * the DCOM call needs.
     */
    private String application = null;
    private String domain = null;
    private Properties environment = null;
    private String host = null;
    private String method = null;
    private String[] parameters = null;
    /**
     * None of the fields is transient, so the password travels with the rest of the serialized
     * message.
     */
    private String password = null;
    private String user = null;

    /**
     * Retorna a aplicação
     * 
     * @return aplicação
     */
    public final String getApplication() {
        return application;
    }

    /**
     * Retorna o domínio
     * 
     * @return domínio
     */
    public final String getDomain() {
        return domain;
    }

    /**
     * Retorna o environment
     * 
     * @return environment
     */
    public final Properties getEnvironment() {
        return environment;
    }

    /**
     * Retorna o host
     * 
     * @return host
     */
    public final String getHost() {
        return host;
    }

    /**
     * Retorna o método
     * 
     * @return método
     */
    public final String getMethod() {
        return method;
    }

    /**
     * Retorna os parâmetros
     * 
     * @return parâmetros
     */
    public final String[] getParameters() {
        // Only the parameters go through JadeConversionUtil.copy, on both get and set; the
        // environment and the strings are stored and returned as given.
        return JadeConversionUtil.copy(parameters);
    }

    /**
     * Retorna o password
     * 
     * @return password
     */
    public final String getPassword() {
        return password;
    }

    /**
     * Retorna o usuário
     * 
     * @return usuário
     */
    public final String getUser() {
        return user;
    }

    /**
     * Configura a aplicação a ser executada no servidor DCOM
     * 
     * @param application
     *            aplicação
     */
    public final void setApplication(String application) {
        this.application = application;
    }

    /**
     * Configura o domínio
     * 
     * @param domain
     *            domínio
     */
    public final void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Configura o environment
     * 
     * @param environment
     *            environment
     */
    public final void setEnvironment(Properties environment) {
        // The same Properties instance is kept, so later changes by the caller show up in this
        // message.
        this.environment = environment;
    }

    /**
     * Configura o host do servidor para a execução
     * 
     * @param host
     */
    public final void setHost(String host) {
        this.host = host;
    }

    /**
     * Configura o método a ser executado
     * 
     * @param method
     *            método
     */
    public final void setMethod(String method) {
        this.method = method;
    }

    /**
     * Configura os parâmetros para a execução
     * 
     * @param parameters
     *            parâmetros
     */
    public final void setParameters(String[] parameters) {
        this.parameters = JadeConversionUtil.copy(parameters);
    }

    /**
     * Configura o password
     * 
     * @param password
     *            password
     */
    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * Configura o usuário
     * 
     * @param user
     *            usuário
     */
    public final void setUser(String user) {
        this.user = user;
    }

}
