/*
 * Holds one collected file with its descriptive strings and a link flag, and works out a CRC32 of
 * the file's contents the first time it is asked, then keeps it. getSize and getChecksum both read
 * the file reference, so it should be set before either is called.
 */
package com.ibm.websphere.serviceability.trove.data;

import com.ibm.igaa.logic.DiagLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class Artifact implements Serializable {
	
	private boolean isLink;
	private File    file    = null;
	private String  source;
	private String  errorTime;
	private long    checksum = 0;
	private String  group;
	
	public boolean isLink() {
		return isLink;
	}
	
	public void setLink(boolean b) {
		isLink = b;
	}

	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String s) {
		this.source = s;
	}
	
	public String getErrorTime() {
		return this.errorTime;
	}
	
	public void setErrorTime(String errorTime) {
		this.errorTime = errorTime;
	}
	
	public long getSize() {
		return file.length();
	}
	
	/**
	 * A stored value of zero means not yet computed, so a file whose CRC32 is zero is read again
	 * on every call. With no file set, zero is returned and nothing is cached.
	 */
	public long getChecksum() {
		if (this.checksum == 0) {
			if (file == null)
				return 0;
			
			Checksum checksum = new CRC32();
			int len;
			try {
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
				byte buffer[] = new byte[1024];
				
				// Reads until read returns -1, feeding the checksum only the len bytes filled on
				// each pass.
				while ((len = input.read(buffer)) >= 0) 
					checksum.update(buffer, 0, len);
					
				input.close();
			} catch (IOException e) {
				DiagLogger.getInstance().severe("CWRAA0085E IOException [" + e.getMessage() + "]");
			}
			
			this.checksum = checksum.getValue();
		}
		
		return this.checksum;
		
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {		
		this.group = group;
	}
}
