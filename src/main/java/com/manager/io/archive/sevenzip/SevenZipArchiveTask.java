/*
 * Builds a 7z archive from a list of source paths, writing first to a temporary file and then
 * replacing the destination with it. compress makes sure the output folder exists and counts the
 * sources into progress. It then runs the archiver with callbacks that report the current file and
 * the percent done, and moves or copies the temp file into place. The running archiver is kept in
 * a field so cancel can stop it, and a cancelled run deletes the temp file. Archiving failures
 * reach the caller as FileSystemException, while copyFile lets checked exceptions through
 * unchanged by way of rethrow.
 */
package com.manager.io.archive.sevenzip;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.local.LocalFileCreator;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.ArchiveEntryList;
import controlfile.ArchiveTask;
import controlfile.TaskProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class SevenZipArchiveTask extends ArchiveTask{
	/**
	 * The password is kept for the archive call; the superclass receives a new empty map.
	 */
	public SevenZipArchiveTask(String distName,TaskProgress progress,String pass) {
	    super(distName,progress,new HashMap<>());
	    this.password = pass;
    }

	/**
	 * 压缩
	 */
	@Override
	public void compress(List<String> srcFile) {
		try {
			processedBytes = 0;
			File f = new File(this.getOutputPath());
			FileSystem fs = FileSystem.getInstance();
			// Creates the destination's parent folder when it is missing, through the FileSystem
			// instance if there is one and directly on the local disk otherwise.
			if (!LocalFileCreator.exists(f.getParentFile().getAbsolutePath())) {
				if (fs != null) {
					fs.mkdirs(f.getParentFile().getAbsolutePath());
				} else {
					LocalFileCreator.mkdirs(f.getParentFile().getAbsolutePath());
				}
			}

			// Every source is added to the entry list before progress starts, so the count and
			// total size given to progress.start cover all files.
			ArchiveEntryList list = new ArchiveEntryList(progress);
			for (String string : srcFile) {
				list.add(new File(string));
			}

			// A cancel that arrives while the sources are being listed ends the call here, before
			// any temp file exists.
			if (progress.isCancelled()) {
				return;
			}
			String distName = new File(archivePath).getName();
			progress.start(distName, list.getCount(), list.getTotalSize());

			// For paths that need a cache copy, the temp file goes in the app cache directory
			// under a name taken from a digest of the archive path, so one destination always maps
			// to the same temp name; otherwise it sits beside the destination with a .tmp suffix.
			boolean bigFile = PathUtils.needsCacheCopy(archivePath);
			String path = bigFile ? new File(FileExplorerApplication.getInstance().getCacheDir(), AppInstallChecker.digest(archivePath.getBytes()) + ".7z.tmp").getAbsolutePath()
					: archivePath + ".tmp";

			File tempFile = new File(path);
			try {
				this.archiver = new SevenZipArchive.SevenZipOutArchive(srcFile, new SevenZipArchive.ArchiveCallback() {

					@Override
					public void onProgress(SevenZipArchive archive, long total, long writed,
							long percent, long speed) {
						progress.setProgress(percent);
					}

					@Override
					public void onFileStart(SevenZipArchive archive, String filepath) {
						progress.setCurrentFile(new File(filepath).getName(), LocalFileCreator.getLength(filepath));
					}

				});
				// Only a successful archive replaces the destination. Any existing archive is
				// deleted first. A cache temp is then copied over and deleted even if the copy
				// fails, while a sibling temp is moved into place.
				if (this.archiver.archive(tempFile.getParent(), path, password)) {
					if (LocalFileCreator.exists(archivePath)) {
						fs.delete(archivePath);
					}
					if (tempFile.exists()) {
						if (bigFile) {
							try {
								copyFile(tempFile, archivePath);
							} finally {
								tempFile.delete();
							}
						} else {
							fs.move(FileSystem.getFileItem(tempFile.getAbsolutePath()), archivePath);
						}
					}
				}
			} catch (Exception exp) {
				// Any failure while archiving or replacing is wrapped in FileSystemException.
				exp.printStackTrace();
				throw new FileSystemException(exp);
			} finally {
				// This cleanup on cancel runs whether archiving finished, failed or returned
				// false.
				if (progress.isCancelled()) {
					fs.delete(tempFile.getCanonicalPath());
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Copies src to dist in 8 KiB chunks through buffered streams. If the output cannot be opened,
	 * the input is closed before the error propagates, and both streams are closed quietly once
	 * the loop ends or fails.
	 */
	private static void copyFile(File src, String dist) {
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(src));
			OutputStream os;
			try {
				os = new BufferedOutputStream(LocalFileCreator.openOutputStream(dist));
			} catch (Throwable t) {
				FileSizeFormatter.closeQuietly(is);
				throw t;
			}
			byte[] buffer = new byte[8 * 1024];
			try {
				int l;
				// The loop stops only when read returns -1; a read of zero bytes just writes
				// nothing.
				while ((l = is.read(buffer)) > -1) {
					os.write(buffer, 0, l);
				}
			} finally {
				FileSizeFormatter.closeQuietly(is);
				FileSizeFormatter.closeQuietly(os);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Stops the archiver created by the current compress call; before one exists, this does
	 * nothing.
	 */
	public void cancel() {
		if (archiver != null) {
			SevenZipArchive.SevenZipOutArchive temp = archiver;
			temp.cancel();
		}
	}

	// Rethrows checked exceptions without wrapping them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Handed to the archiver on each compress; the archiver field below is what cancel reaches.
	 */
	private String password;
	private SevenZipArchive.SevenZipOutArchive archiver;

}
