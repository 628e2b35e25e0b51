/*
 * Serializes Java objects to and from a single file, keeping at most one ObjectOutputStream and
 * one ObjectInputStream open at a time and tracing each step through DiagLogger. The first open or
 * setFilePath binds the path, and every later call must pass an equal path or fail with "Path
 * mismatch"; nothing ever unbinds it. Reading runs openForRead, then read until it returns null,
 * then closeForRead. Writing runs openForWrite, then write, an optional flush, then closeForWrite.
 * Each stream field is non-null from a successful open until a successful close, and the read,
 * write, flush and close guards rely on that.
 */
package com.ibm.igaa.logic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileManager {

	/**
	 * Non-null from a successful openForWrite until a successful closeForWrite; write and flush
	 * throw IOException while it is null.
	 */
	private ObjectOutputStream oos = null;
	private ObjectInputStream ois = null;
	/**
	 * Bound once by setPath and never reset, even by closing a stream, so one instance serves a
	 * single file for its whole life.
	 */
	private String filePath = null;
	private DiagLogger logger;

	public FileManager() {
		logger = DiagLogger.getInstance();
		logger.entry("CWRA0380I FileManager", "FileManager");
		logger.fine("CWRAA0381I FileManager.constructor: setting oos to null");
		oos = null;
		ois = null;
		filePath = null;
		logger.exit("CWRAA0382I FileManager", "FileManager");
	}

	/**
	 * The first call stores the path, and later calls accept only an equal string, so "a/b" and
	 * "a/./b" differ and throw. A null argument after binding fails in equals with
	 * NullPointerException, which is logged and rethrown like the mismatch.
	 */
	private void setPath(String filePath) throws Exception {
		try {
			if (this.filePath == null) {
				logger.info("CWRAA0383I FileManager.setPath: [" + filePath + "] path has not been set");
				this.filePath = filePath;
			}
			else {
				if (!filePath.equals(this.filePath)) {
					String message = "FileManager.setPath: paths do not match: \n";
					message += "\tCurrent path [" + this.filePath + "]\n";
					message += "\tNew path [" + filePath + "]\n";
					logger.severe("CWRAA0385E " + message);
					throw new Exception("Path mismatch");
				}
				logger.fine("CWRAA0384I FileManager.setPath: matching path [" + filePath + "] has already been set");
			}
		}
		catch (Exception e) {
			logger.severe("CWRAA0386E FileManager.setPath: exception [" + e.toString() + "], [" + filePath + "]");
			throw e;
		}
	}

	/**
	 * Builds tab-indented diagnostic lines for the path and both streams; a closed stream prints
	 * as "null".
	 */
	public String dumpFileManager() {
		String fileManager = "";
		fileManager += "\tPath: [" + filePath + "]\n";
		fileManager += "\toos: [" + ((oos==null)?null:oos.toString()) + "]\n";
		fileManager += "\tois: [" + ((ois==null)?null:ois.toString()) + "]\n";
		return fileManager;
	}

	/**
	 * Open the file for reading.
	 * @param filePath the file to read
	 * @exception FileNotFoundException
	 */
  public void openForRead(String filePath) throws Exception  {
	  logger.entry("CWRAA0387I FileManager", "openForRead [" + filePath + "]");
    try {
      setPath(filePath);
			File f = new File(filePath);
			// Opening again while already open does nothing, so the current read position is kept.
			if (ois != null) {
				logger.fine("CWRAA0388I FileManager.openForRead: [" + this.filePath + "], ois already open [" + ois.toString() + "]");
			}
			else {
				if (f == null) {
					logger.info("CWRAA0389W FileManager.openForRead: unable to open [" + filePath + "]");
				}
				else {
					// A missing file raises FileNotFoundException, which the catch below logs and
					// rethrows.
					if (!f.exists()) {
						logger.info("CWRAA0391W FileManager.openForRead: [" + filePath + "] doesn't exist");
						throw new FileNotFoundException();
					}
          // The ObjectInputStream constructor reads the serialization header at once, so an empty
          // or non-serialized file fails here; the raw stream is closed before rethrowing so no
          // file handle stays open.
          FileInputStream fis = new FileInputStream(f);
      		BufferedInputStream bis = new BufferedInputStream(fis);
          try {
            ois = new ObjectInputStream(bis);
          } catch (IOException e) {
            fis.close();
            throw e;
          }
					logger.info("CWRAA0390I FileManager.openForRead: ois [" + ois.toString() + "]");
				}
			}
		}
		catch (Exception e) {
			logger.info("CWRAA0392E FileManager.openForRead: exception [" + e.toString() + "], [" + filePath + "]");
			throw e;
		}
		logger.exit("CWRAA0393I FileManager", "openForRead");
  }

	/**
	 * Read object from file.
	 * @return the object read, or null at end of file
	 * @exception Exceptions thrown during reading.
	 */
  public Object read() throws Exception {
		logger.entry("CWRAA0394I FileManager", "read [" + filePath + "]");
    Object theObject = null;
		if (ois == null) {
			logger.severe("CWRAA0395E FileManager.read: input stream is null");
			throw new IOException("Input stream is not available");
		}
    try {
      theObject = ois.readObject();
    }
    catch (Exception e) {
			// Only an exception whose toString is exactly the bare EOFException class name counts
			// as end of data and yields null. An EOFException carrying a message, or any other
			// failure, is logged and rethrown.
			if (e.toString().equals("java.io.EOFException")) {
				theObject = null;
			}
			else {
				logger.severe("CWRAA0396E FileManager.read: exception [" + e.toString() + "], [" + filePath + "]");
				throw e;
			}
    }
		logger.exit("CWRAA0397I FileManager", "read");
    return theObject;
  }

	/**
	 * Close input stream.
	 */
  public void closeForRead() throws Exception {
		logger.entry("CWRAA0398I FileManager", "closeForRead [" + filePath + "]");
		// Closing with nothing open is an error, not a no-op. ois is cleared only after close
		// returns, so a failing close leaves it set.
		if (ois == null) {
			logger.severe("CWRAA0399E FileManager.closeForRead: input stream is null");
			throw new IOException("Input stream is null");
		}
    try {
      ois.close();
			ois = null;
    }
    catch (Exception e) {
			logger.severe("CWRAA0400E FileManager.closeForRead: exception [" + e.toString() + "] closing [" + filePath + "]");
      throw e;
    }
		logger.exit("CWRAA0401I FileManager", "closeForRead");
  }

	public boolean isOpenForWrite() {
		logger.fine("CWRAA0402I FileManager.isOpenForWrite: [" + this.filePath + "], oos [" + ((oos==null)?null:oos.toString()) + "]");
		return (oos != null);
	}

	public boolean isOpenForRead() {
		logger.fine("CWRAA0403I FileManager.isOpenForRead: [" + this.filePath + "], ois [" + ((ois==null)?null:ois.toString()) + "]");
		return (ois != null);
	}

	/**
	 * Open the output stream to the file.
	 * @param filePath the file to write
	 * @exception FileNotFoundException
	 */
  public void openForWrite(String filePath) throws Exception  {
		logger.entry("CWRAA0404I FileManager", "openForWrite opening [" + filePath + "]");

    try {
			setPath(filePath);
    	// As with reading, a second open on the bound path keeps the current stream and the data
    	// already written.
    	if (oos == null) {
    		File f = new File(filePath);
    		if (f == null) {
					logger.severe("CWRAA0405E FileManager.openForWrite: unable to open [" + filePath + "]");
    		}
    		else {
					logger.fine("CWRAA0406I FileManager.openForWrite: oos is null, f [" + f.getPath() + "]");
					// The one-argument FileOutputStream truncates an existing file, so earlier
					// content is lost as soon as writing is opened.
					FileOutputStream fos = new FileOutputStream(f);
					logger.fine("CWRAA0407I FileManager.openForWrite: fos [" + fos.toString() + "]");
          BufferedOutputStream bos = new BufferedOutputStream(fos);
					logger.fine("CWRAA0408I FileManager.openForWrite: bos [" + bos.toString() + "]");
          // The constructor writes the stream header into the buffer; it reaches the file only on
          // flush or close.
          oos = new ObjectOutputStream(bos);
					logger.fine("CWRAA0409I FileManager.openForWrite: oos [" + oos.toString() + "]");
    		}
    	}
			else {
				logger.fine("CWRAA0410I FileManager.openForWrite: already open oos [" + oos.toString() + "]");
			}
		}
		catch (Exception e) {
			logger.severe("CWRAA0411E FileManager.openForWrite: exception [" + e.toString() + "], [" + filePath + "]");
			throw e;
		}
		logger.exit("CWRAA0412I FileManager", "openForWrite");
  }

	/**
	 * Write the object out to the file.
	 * @param o the object to write
	 * @exception Throws exceptions encountered during writing.
	 */
  public void write(Object o) throws Exception {
		logger.entry("CWRAA0413I FileManager", "write [" + filePath + "]");
		if (oos == null) {
			logger.severe("CWRAA0414E FileManager.write: output stream is null");
			throw new IOException("Output stream is not available");
    }
    try {
    	// The object must be Serializable or writeObject throws, and the exception is logged and
    	// rethrown. Written data stays buffered until flush or closeForWrite.
    	oos.writeObject(o);
			logger.fine("CWRAA0415I FileManager.write: [" + this.filePath + "], oos [" + ((oos==null)?null:oos.toString()) + "]");
		}
		catch (Exception e) {
			logger.severe("CWRAA0416E FileManager.write: exception [" + e.toString() + "], [" + filePath + "]");
			throw e;
		}
		logger.exit("CWRAA0417I FileManager", "write");
  }

	/**
	 * Flush output buffer.
	 */
	public void flush() throws Exception {
		logger.entry("CWRAA0418I FileManager", "flush [" + filePath + "]");
		if (oos == null) {
			logger.severe("CWRAA0419E FileManager.flush: output stream is null");
			throw new IOException("Output stream is null");
		}
		try {
			oos.flush();
			logger.fine("CWRAA0420I FileManager.flush: oos [" + ((oos==null)?null:oos.toString()) + "]");
		}
		catch (Exception e) {
			logger.severe("CWRAA0421E FileManager.flush: exception [" + e.toString() + "], [" + e.getMessage() + "]");
			throw e;
		}
		logger.exit("CWRAA0422I FileManager", "flush");
	}

	/**
	 * Close the output stream.
	 */
  public void closeForWrite() throws Exception {
		logger.entry("CWRAA0423I FileManager", "closeForWrite [" + filePath + "]");
		if (oos == null) {
			logger.severe("CWRAA0424E FileManager.closeForWrite: output stream is null, [" + filePath + "]");
			throw new IOException("Output stream is null");
		}
  	try {
    	// Flushing before close pushes buffered objects to disk. oos is cleared only when both
    	// calls succeed, so after a failure isOpenForWrite still reports true.
    	oos.flush();
      oos.close();
    	oos = null;
			logger.info("CWRAA0425I FileManager.closeForWrite: successfully closed the stream, [" + filePath + "]");
    }
    catch (Exception e) {
			logger.severe("CWRAA0426E FileManager.closeForWrite: exception [" + e.toString() + "], [" + filePath + "]");
      throw e;
    }
		logger.exit("CWRAA0427I FileManager", "closeForWrite");
  }

	public String getFilePath() {
		return(filePath);
	}

	/**
	 * The public route to setPath: it binds the path on an unused instance, or checks that it
	 * matches the bound one.
	 */
	public void setFilePath(String filePath) throws Exception {
		setPath(filePath);
	}
}
