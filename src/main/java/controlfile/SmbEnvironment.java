package controlfile;

import jcifs.Config;

/**
 * Sets up the SMB1 library (jcifs) once per process, before it is first used: names are
 * resolved by DNS then by broadcast (a phone has no LMHOSTS file or WINS server), and a server
 * that does not answer is given up after 15 seconds instead of jcifs's 35.
 */
public class SmbEnvironment {
    private static boolean ready = false;

    public static synchronized void ensureReady() {
        if (ready) {
            return;
        }
        Config.setProperty("jcifs.resolveOrder", "DNS,BCAST");
        Config.setProperty("jcifs.smb.client.responseTimeout", "15000");
        Config.setProperty("jcifs.smb.client.soTimeout", "15000");
        ready = true;
    }
}
