package controlfile;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes background threads named after their pool ("Disk Scanner-1", "Disk Scanner-2" ...), so a
 * thread dump tells the analysis pools apart.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger number = new AtomicInteger(0);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + number.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
