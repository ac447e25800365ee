package com.manager.explorer.view;

/**
 * A page whose location can take new items: the address bar's "new" button asks it to create one.
 */
public interface FileListRefresher {
    void createNew();
}
