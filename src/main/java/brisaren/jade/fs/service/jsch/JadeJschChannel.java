/*
 * Pairs a JSch SFTP channel with the session it runs on so both can be checked and shut down as
 * one unit. isConnected reconnects a closed channel and then reports the session's state, while
 * disconnect closes the channel before the session and passes any failure to the shared exception
 * handler.
 */
package brisaren.jade.fs.service.jsch;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import brisaren.jade.common.JadeCodingUtil;

public final class JadeJschChannel {

    private ChannelSftp channel = null;
    private Session session = null;

    public JadeJschChannel(ChannelSftp channel, Session session){
        this.channel = channel;
        this.session = session;
    }

    /**
     * Each close is guarded on its own, so an exception while closing the channel is reported and
     * the session is still closed afterwards.
     */
    public void disconnect() {
        if ((getChannel() != null) && (getChannel().isConnected())) {
            try {
                getChannel().disconnect();
            } catch (Exception exception) {
                JadeCodingUtil.catchException(this, "disconnect()", exception);
            }
        }
        if ((getSession() != null) && (getSession().isConnected())) {
            try {
                getSession().disconnect();
            } catch (Exception exception) {
                JadeCodingUtil.catchException(this, "disconnect()", exception);
            }
        }

    }

    public ChannelSftp getChannel() {
        return this.channel;
    }

    public Session getSession() {
        return this.session;
    }

    public boolean isConnected() {
        if ((getChannel() == null) || (getSession() == null)) {
            return false;
        } else {
            // A closed channel is reopened on the existing session; if that fails the session is
            // dropped, so the session check below yields false.
            if (!getChannel().isConnected()) {
                try {
                    getChannel().connect();
                } catch (Exception e) {
                    getSession().disconnect();
                }
            }
            // The result comes from the session alone, so a healthy session with a reopened
            // channel counts as connected.
            return getSession().isConnected();
        }
    }
}
