/*
 * Holds one group of files shown together under a classify heading. The path goes to FilePath, and
 * position, category, title and file list are plain fields set after construction. Both isFile and
 * isDirectory return false, so the group counts as neither.
 */
package com.manager.explorer.ui.topclassify;

import com.manager.fs.FileItem;
import com.manager.fs.FilePath;

import java.util.List;

public class ClassifyGroup extends FilePath {

	private int category;
	private int position;
	private List<FileItem> files;
	private String title;
	
	public ClassifyGroup(String filePath) {
		super(filePath);
	}
	
	public ClassifyGroup(String filePath, int pos) {
		this(filePath);
		position = pos;
	}
	
	public void setCategory(int cat) {
		category = cat;
	}
	
	/**
	 * Returns whatever setCategory stored, or 0 if it was never called.
	 */
	public int getCategoryResId() {
		return category;
	}
	
	public int getPosition() {
		return position;
	}

	public List<FileItem> getFiles() {
		return files;
	}
	
	public void setFiles(List<FileItem> files) {
		this.files = files;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	protected boolean isFile() {
		return false;
	}

	protected boolean isDirectory() {
		return false;
	}

}
