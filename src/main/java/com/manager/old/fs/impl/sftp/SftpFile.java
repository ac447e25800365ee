/*
 * Wraps the JSch attributes of one remote entry as a FileObject. The display name is cut to its
 * last path part, and a non-null link target marks the entry as a link. Type, size, time and
 * permissions are all read from the attributes.
 */
package com.manager.old.fs.impl.sftp;

import com.jcraft.jsch.SftpATTRS;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileMode;
import com.manager.fs.FileObject;

/**
 * SFTP文件对象
 */
public class SftpFile extends FileObject {

	private SftpATTRS attrs;

	public SftpFile(SftpATTRS attrs, String name, String linkTarget) {
		super(name);

		this.attrs = attrs;

		setName(PathUtils.getFileName(name));
		if (linkTarget != null) {
			isLink = true;
			this.linkTarget = linkTarget;
		}
	}

	@Override
	public FileMode getFileType() {
		if (attrs.isDir()) {
			return FileMode.FOLDER;
		} else
			return FileMode.FILE;
	}

	@Override
	protected boolean canRead() {
		// In a string such as -rwxr-xr-x, index 1 is the owner's read flag; index 2, used by
		// canWrite, is the owner's write flag.
		if (attrs.getPermissionsString().charAt(1) == 'r') {
			return true;
		}
		return false;
	}

	@Override
	protected boolean canWrite() {
		if (attrs.getPermissionsString().charAt(2) == 'w') {
			return true;
		}
		return false;
	}

	@Override
	public long getLastModified() {
		// getMTime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic, so
		// 2,000,000,000 becomes 2,000,000,000,000 without int overflow.
		return attrs.getMTime() * 1000L;
	}

	@Override
	public long getSize() {
		return attrs.getSize();
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	protected boolean isWritable() {
		return canWrite();
	}

}
