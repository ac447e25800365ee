package controlfile;

import java.io.IOException;

/**
 * An archive as an extraction task holds it: the same ArchiveModel, whose close never throws, so
 * a task can always let go of it when it ends.
 */
public class ArchiveHandle extends ArchiveModel {

    public ArchiveHandle(String path, String charset, String backend) {
        super(path, charset, backend);
    }

    @Override
    public synchronized void close() {
        try {
            super.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
