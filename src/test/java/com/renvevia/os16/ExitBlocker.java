/*
 * Makes System.exit testable: checkExit throws Exit holding the requested status instead of
 * letting the JVM stop, while checkPermission allows every other permission.
 */
package com.renvevia.os16;

import java.security.Permission;

/**
 * Turns System.exit into an exception a test can catch.
 */
@SuppressWarnings("removal")
public class ExitBlocker extends SecurityManager {
    public static class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    @Override
    public void checkExit(int status) {
        throw new Exit(status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }
}
