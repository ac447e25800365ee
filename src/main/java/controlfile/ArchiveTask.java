package controlfile;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Packs files into a new archive at archivePath, telling a TaskProgress how far it is. A
 * subclass writes one format; options holds its settings by name.
 */
public abstract class ArchiveTask {
    protected final String archivePath;
    protected final TaskProgress progress;
    protected final Map<String, String> options;
    /**
     * Bytes of the sources packed so far.
     */
    protected long processedBytes = 0;

    public ArchiveTask(String archivePath, TaskProgress progress, Map<String, String> options) {
        this.archivePath = archivePath;
        this.progress = progress;
        this.options = options;
    }

    public String getOutputPath() {
        return archivePath;
    }

    /**
     * Packs the files and folders at the paths; a failure throws.
     */
    public abstract void compress(List<String> srcFiles);

    /**
     * Stops the work at its next step.
     */
    public abstract void cancel();

    /**
     * Runs compress on the calling thread and tells the progress how it ended: finished when the
     * archive is there, failed with the error's message, or nothing more when it was cancelled.
     * True when the archive was made.
     */
    public boolean execute(List<String> srcFiles) {
        try {
            compress(srcFiles);
        } catch (Throwable e) {
            e.printStackTrace();
            if (!progress.isCancelled()) {
                progress.fail(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            return false;
        }
        if (progress.isCancelled()) {
            return false;
        }
        if (!new File(archivePath).exists()) {
            progress.fail(archivePath);
            return false;
        }
        progress.finish(archivePath);
        return true;
    }
}
