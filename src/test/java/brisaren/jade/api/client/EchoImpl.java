/*
 * Client stub of the test API whose echo method hands its name, parameter types and argument to
 * JadeApiClientFacade.call and returns the result as a String.
 */
package brisaren.jade.api.client;

import java.io.Serializable;

/**
 * Client side of the test API "brisaren.jade.api.Echo": each call goes through JadeApiClientFacade.
 */
public class EchoImpl {

    public String echo(String text) throws Exception {
        return (String) JadeApiClientFacade.call(this, "echo", new Class[] { String.class },
                new Serializable[] { text });
    }
}
