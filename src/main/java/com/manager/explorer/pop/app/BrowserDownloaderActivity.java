/*
 * Downloader activity that adds nothing to DownloaderActivity's behaviour.
 */
package com.manager.explorer.pop.app;

public class BrowserDownloaderActivity extends DownloaderActivity {
}
