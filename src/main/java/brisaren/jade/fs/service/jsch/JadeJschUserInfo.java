/*
 * Holds the two secrets for one JSch session and routes JSch's messages to JadeLogger under the
 * "JSCH" tag. JSch asks promptPassword or promptPassphrase before reading the value, so a null
 * value stops that authentication method instead of sending null.
 */
package brisaren.jade.fs.service.jsch;

import com.jcraft.jsch.UserInfo;

import brisaren.jade.log.JadeLogger;

/**
 * Gives JSch the password of the URL and the passphrase of the private keys without asking anyone: a missing value
 * is refused, and every yes/no question is answered no.
 */
public final class JadeJschUserInfo implements UserInfo {

    private static final String JSCH = "JSCH";

    private final String passphrase;
    private final String password;

    public JadeJschUserInfo(String password, String passphrase) {
        this.password = password;
        this.passphrase = passphrase;
    }

    @Override
    public String getPassphrase() {
        return passphrase;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean promptPassphrase(String message) {
        // Returning false tells JSch the prompt was cancelled, so it gives up on key
        // authentication when no passphrase was given.
        return passphrase != null;
    }

    @Override
    public boolean promptPassword(String message) {
        return password != null;
    }

    @Override
    public boolean promptYesNo(String message) {
        // Questions are logged as warnings, so a refused question shows up when a connection
        // fails.
        JadeLogger.warn(JSCH, message);
        return false;
    }

    @Override
    public void showMessage(String message) {
        JadeLogger.info(JSCH, message);
    }
}
