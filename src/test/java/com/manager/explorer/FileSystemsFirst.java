package com.manager.explorer;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the installed file system providers before any test's sandbox does. Robolectric first
 * opens its fonts jar as a file system from inside the sandbox, where the SFTP test server's
 * provider (sshd-sftp) cannot be created; loaded once here, the providers are kept for the JVM.
 */
public class FileSystemsFirst extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
