package com.manager.explorer.pop.app.compress;

import java.util.List;

/**
 * An archive job as the output dialog sets it up: the archive, the entries (null for all), the
 * charset of their names, where the output goes (mode 1 the archive's folder, 2 a folder named
 * after it, 3 a chosen one), the password, and whether it extracts.
 */
public class CompressRequest {
    public String archivePath;
    public String charset;
    public List<String> entries;
    public boolean extract;
    public String outputPath;
    public int mode;
    public String password;
}
