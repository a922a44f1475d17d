/*
 * Replacement of a server that the app calls (not part of the app): see StubServer.
 */
package replacement.server;

public final class SdkBackend {
    SdkBackend(StubServer server) {
    }
}
