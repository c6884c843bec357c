// Stands in for one endpoint of the app server (no server can be had).
package com.daab.secureid.server;

interface Endpoint {
    /** The JSON answer (HTTP 200), or a {@link Failure} for another status. */
    Object handle(Call call) throws Exception;

    final class Failure {
        final int code;
        final Object body;

        Failure(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }
}
