package controlfile;

import java.io.IOException;

/**
 * Lists the entries of a place that is not a folder of a share, such as the shares of a server.
 */
public interface DirectoryLister {
    /**
     * Fills the request with the entries found, or with the error the server answered.
     */
    void query(ListRequest request) throws IOException;

    void close() throws IOException;
}
