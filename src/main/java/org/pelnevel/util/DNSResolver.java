package org.pelnevel.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

// static helper class for resolving a hostname to an IP address within a time limit

public class DNSResolver {

    public static InetAddress resolve(String domain, int timeout) throws IOException {
        InetAddress inet;

        try {
            Resolver hostResolver =  new Resolver(domain);
            Thread t = new Thread(hostResolver);
            t.start();
            // Waits at most timeout milliseconds, and a zero timeout waits until the lookup ends.
            // The lookup thread keeps running after the wait.
            t.join(timeout);
            inet = hostResolver.get();
            if(hostResolver.exception!=null)
                throw hostResolver.exception;
            if(inet==null)
                throw new IOException("Unable to resolve hostname in time");
        } catch (InterruptedException e){
            // An interrupted wait fails like a failed lookup and keeps the thread interrupted.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while resolving " + domain);
        }

        return inet;
    }

    /*
     * Resolves the domain name to an address.
     * This operation may block for a long time so it should be run
     * in a separate thread.
     */
    static class Resolver implements Runnable {
        private InetAddress inetAddr;
        private String domain;
        UnknownHostException exception;

        public Resolver(String domain){
            this.domain = domain;
        }

        @Override
        public void run() {
            try {
                set(InetAddress.getByName(domain));
            } catch (UnknownHostException e) {
                exception = e;
            }
        }

        /**
         * Synchronized with get so the address written by the lookup thread is seen by the caller.
         */
        public synchronized void set(InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }

        public synchronized InetAddress get() {
            return inetAddr;
        }
    }
}
