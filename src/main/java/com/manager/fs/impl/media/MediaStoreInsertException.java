/*
 * Checked-style error type for media store inserts, adding nothing to AbstractException beyond its
 * four constructor forms.
 */
package com.manager.fs.impl.media;

import com.manager.explorer.exception.AbstractException;

public class MediaStoreInsertException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public MediaStoreInsertException(){
		super();
	}
	
	public MediaStoreInsertException(String message, Throwable cause){
		super(message, cause);
	}
	
	public MediaStoreInsertException(String message){
		super(message);
	}
	
	public MediaStoreInsertException(Throwable cause){
		super(cause);
	}
	
}
