/*
 * Server side of the echo API: it rejects empty text with a JadeBusinessError and otherwise
 * returns the text uppercased.
 */
package brisaren.jade.api.remote;

import brisaren.jade.common.JadeBusinessError;

/**
 * Server side of the test API "brisaren.jade.api.Echo", loaded by JadeApiRemoteUtil.
 */
public class EchoImpl {

    public String echo(String text) throws JadeBusinessError {
        if (text.isEmpty()) {
            throw new JadeBusinessError("nothing to echo");
        }
        return text.toUpperCase();
    }
}
