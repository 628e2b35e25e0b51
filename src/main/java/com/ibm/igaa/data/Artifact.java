/*
 * Describes one collected file, holding its File, a source string, an error time, a group label
 * and a link flag. It computes the file's CRC-32 checksum on first request and caches it. The size
 * is read from the file system on each call rather than stored.
 */
package com.ibm.igaa.data;

import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.logic.DiagLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class Artifact implements Serializable
{
	// Getting the resource bundle.
	private static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());

	private boolean isLink;

	public boolean isLink()
	{
		return isLink;
	}

	public void setLink(boolean isLink)
	{
		this.isLink = isLink;
	}

	private File file=null;
	
	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	private String source;

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	private String errorTime;

	public String getErrorTime()
	{
		return errorTime;
	}

	public void setErrorTime(String errorTime)
	{
		this.errorTime = errorTime;
	}

	public long getSize()
	{
		return file.length();
	}

	// Calculate checkSum only when required
	private long checksum = 0;
	
	public long getChecksum()
	{
		// A null file or a read failure returns 0 without caching it, so a later call tries again.
		// Otherwise the file is streamed in 1024-byte blocks through CRC32 and the result is
		// stored in the field.
		if (checksum == 0)
		{
			if (file == null)
				return 0;

			Checksum checksum = new CRC32();
			InputStream in = null;
			try
			{
				in = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
				byte[] buf = new byte[1024];
				int len;
				// Read bytes to update the checksum
				while ((len = in.read(buf)) >= 0)
				{
					checksum.update(buf, 0, len);
				}
			}
			catch (IOException ioException)
			{
				DiagLogger.getInstance().severe(MessageFormat.format(Artifact.messageBundle.getString("CWRAA0633E"), new Object[] { ioException.getMessage() }));
				return 0;
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException closeException)
				{
				}
			}
			this.checksum = checksum.getValue();
		}
		return this.checksum;
	}

	private String group;
	
	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}
}
