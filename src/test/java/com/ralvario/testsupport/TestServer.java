package com.ralvario.testsupport;

import classroomserver.ClassroomServer;

/**
 * Starts the replacement server once per JVM and points the app at it.
 */
public final class TestServer {

    private static ClassroomServer server;

    public static synchronized ClassroomServer start() {
        if (server == null) {
            server = ClassroomServer.start(0);
            String address = server.address();
            System.setProperty("classroom.server", address);
            System.setProperty("http.proxyHost", address.substring(0, address.lastIndexOf(':')));
            System.setProperty("http.proxyPort", address.substring(address.lastIndexOf(':') + 1));
        }
        return server;
    }
}
