/*
 * Holds the settings of one compression request as public fields: an output path, a password, a
 * list of file paths, an archive type name and a map of level settings, which toString renders
 * together.
 */
package com.manager.explorer.pop.app.compress;

import java.util.List;
import java.util.Map;

public class CompressBean {

    public String outputFullPath;
    public String password;
    public List<String> fileList;
    public String archiveType;
    public Map<String, String> compressLevel;

    @Override
    public String toString() {
        return "CompressBean{" +
                "mOutputFullPath='" + outputFullPath + '\'' +
                ", mPassword='" + password + '\'' +
                ", mFileList=" + fileList +
                ", mArchiveType=" + archiveType +
                ", mCompressLevel='" + compressLevel + '\'' +
                '}';
    }
}
