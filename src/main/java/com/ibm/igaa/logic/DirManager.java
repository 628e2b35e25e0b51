/*
 * Manages a data directory of per-session subdirectories and a registry of FileManager objects
 * opened on files inside it. getInstance(path) builds a shared instance that creates the directory
 * if missing, and later callers fetch that instance with getInstance(). openForRead and
 * openForWrite build a path under dataPath and reject any path that resolves outside it. They then
 * map a per-pathname Key to a FileManager in fileList and record the Key in keyList. Collecting or
 * deleting a session checks the root directory first and closes that session's registered files
 * before archiving or removing it, while extraction hands an archive to DataImporter.
 */
package com.ibm.igaa.logic;

import com.ibm.icu.text.MessageFormat;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class DirManager {

  /**
   * Message templates looked up by code from the default-locale bundle; in this class only
   * checkPath formats messages from it, substituting argument {0}.
   */
  private static ResourceBundle messageBundle = 
	  ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale
		.getDefault ());
  
  /**
   * Set by each getInstance(path) call and read by getInstance(); null until the first of those
   * calls.
   */
  private static DirManager _instance = null;

 
	/**
	 * Key objects in the order they were first requested, at most one per pathname because getKey
	 * reuses an existing Key with the same name.
	 */
	private Vector keyList = new Vector();
  /**
   * Maps each Key to its FileManager. Key does not override equals or hashCode, so lookups match
   * by object identity and work only because getKey hands back the same Key for a repeated
   * pathname.
   */
  private Hashtable fileList = new Hashtable();
  private DiagLogger logger = DiagLogger.getInstance();

  /**
   * Root of all session directories; every pathname built in this class starts with it followed by
   * a separator.
   */
  private String dataPath = null;
  /**
   * File for dataPath: the base that checkWithinDataPath canonicalizes and that deleteSessions
   * removes and recreates.
   */
  private File dir = null;

  /**
   * Wraps a pathname so it can serve as an identity key in fileList; getExistingKey compares names
   * with equals.
   */
  private class Key {

    private String name = null;

    public Key(String name) {
      this.name = name;
    }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
  }

  /**
   * Scans keyList in order and returns the first Key whose name equals key, or null when none
   * matches, including when the list is empty.
   */
  private Key getExistingKey(String key) {
    
	Key now = null;
    ListIterator itKeyList = keyList.listIterator();
    boolean found = false;

    while (itKeyList.hasNext()) {
      now = (Key)itKeyList.next();
      if (key.equals(now.getName())) {
        logger.fine("Existing key name: [" + now.getName() + "]");
        found = true;
        break;
      }
    }
    if (!found) now = null;
    return now;
  }

  private Key getKey(String newKey) {

    /*
     * This function assumes the keyList of Keys is already built.
     * If a key with name newKey exists in the keyList then return the
     * key else instantiate a new Key and add it to the keyList and return it.
     */
    Key key = getExistingKey(newKey);
    if (key == null) {
      key = new Key(newKey);
      keyList.add(key);
      logger.fine("New key name: [" + key.getName() + "]");
    } 

	    return key;
  }
  
  // Check if the path exists. If not, create it.
  private void checkPath(String dirname) throws Exception {

    logger.entry("DirManager", "checkPath" );

    if (dirname == null) {
      logger.fine("DirManager.checkPath: path to check is null");
    } else {
      try {
        // The directory is resolved under dataPath, so dirname is relative; mkdirs also creates
        // missing parents, so "s1/sub" creates both levels.
        File dir = new File(dataPath + File.separator + dirname);

        if (dir == null) {
          logger.fine("DirManager.checkPath: Cannot instantiate path");
        } else {
          if (!dir.exists()) {
            if (dir.mkdirs()) {
              logger.fine("DirManager.checkPath: Successfully created [" +
                           dirname + "]");
            } else {
                	
            	// A failed mkdirs is only logged; no exception reaches the caller, so openForWrite
            	// still goes on to open the file.
            	String errorMessage = messageBundle.getString("CWRAA0665E");
            	errorMessage = MessageFormat.format(errorMessage, new Object[]{dirname}); 
            	logger.severe (errorMessage);
            	                             		
            }
          }
        }
      } catch (Exception e) {
      	
    	// Any exception from the path work is logged with its message and rethrown unchanged.
    	String errorMessage = messageBundle.getString("CWRAA0666E");
    	errorMessage = MessageFormat.format(errorMessage, new Object[]{e.getMessage()}); 
    	logger.severe (errorMessage);                             		
        throw e;
      }
    }
    logger.exit("DirManager", "checkPath" );
  }

  // Ensure the given path resolves to a location within the data directory.
  private void checkWithinDataPath(String pathname) throws IOException {
    // Canonical forms resolve ".." segments and symbolic links, so the comparison uses the real
    // location, not the text of the path.
    String base = dir.getCanonicalPath();
    String target = new File(pathname).getCanonicalPath();
    // The trailing separator stops a sibling that shares the prefix: with base "/data",
    // "/database/x" fails while "/data/s1/x" passes. A target equal to the base itself is
    // accepted.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    // Example: dataPath "/data" and sessionId ".." give "/data/.."; its canonical form "/" is
    // neither the base nor under "/data/", so an IOException is thrown.
    if (!target.equals(base) && !target.startsWith(prefix)) {
      throw new IOException("Path [" + pathname + 
                            "] is outside the data directory");
    }
  }

  // Check if the Top-level Activity Sessions directory exists
  private boolean verifyRootDataStore() {

    logger.entry("DirManager", "verifyRootDataStore" );

    // Returns false for a null dataPath or a missing directory; the exit trace is logged only on
    // the true path.
    if (dataPath == null) {
      logger.fine("DirManager.verifyRootDataStore: dataPath is null");
      return false;
    }

    // check if directory exists
    if (dir == null) {
      logger.fine("DirManager.verifyRootDataStore: directory doesn't exist");
      return false;
    } else {
      if (!dir.exists()) {
        logger.fine("DirManager.verifyRootDataStore: directory doesn't exist");
        return false;
      }
    }

    logger.exit("DirManager", "verifyRootDataStore" );
    return true;
  }

  // Check if an Activity Session directory with sessionId as its name 
	// already exists.
  private boolean verifySessionDataStore(String sessionId) throws Exception {

    logger.entry("DirManager", "verifySessionDataStore" );

    // A null sessionId yields false after logging.
    if (sessionId == null) {
      logger.fine("DirManager.verifySessionDataStore: Activity Session to " + 
	                "check is null");
    } else {
      try {
    	    // Any existing entry named sessionId under dataPath, file or directory, counts as
    	    // true; that early return skips the exit trace.
    	    File sdir = new File(dataPath + File.separator + sessionId);

  	      if (sdir == null) {
    		    logger.severe("DirManager.verifySessionDataStore: " + 
								"Cannot instantiate Activity Session path");
	      	} else {
      	          if (sdir.exists())
				              return true;
	      	  }
      } catch (Exception e) {
      		logger.severe("CWRAA0277E DirManager.verifySessionDataStore: " + 
			    	"exception: [" + e.toString() + "]");
			    throw e;
  	  }
    }

    logger.exit("CWRAA0278I DirManager", "verifySessionDataStore" );
    return false;
  }

  /**
   * Creates dataPath and any missing parents if it is absent. A failure to create is logged, not
   * thrown, so later calls see verifyRootDataStore return false.
   */
  private DirManager(String path) {  

    logger.entry("CWRAA0279I DirManager", "DirManager" );

    logger.fine("CWRAA0280I DirManager: data path is [" + path + "]");

    if (path == null) {
      logger.info("CWRAA0281W DirManager: path parameter is null");
    } 
  
    dataPath = path;    // full path
    // new File throws NullPointerException for a null pathname, so with a null path construction
    // ends here after the warning above.
    dir = new File(dataPath);

    // check if directory exists, create it if not
    if (dir == null) {
      logger.severe("CWRAA0282W DirManager: Unable to instantiate dir: [" +
                            dataPath + "]");
    } else {
      if (!dir.exists()) {
        if (dir.mkdirs()) {
          logger.fine("CWRAA0283I DirManager: Successfully created: [" + 
			dataPath + "]");
	    } else {
     	  logger.severe("CWRAA0284E DirManager: Unable to create dir: [" + 
			  dataPath + "]");
	    }
	  } 
	}
    logger.exit("CWRAA0285I DirManager", "DirManager" );
  }

  public String getDataPath() {
    return dataPath;
  }

  /**
   * Replaces the shared instance on every call, even with the same path; the earlier instance's
   * open FileManagers are not closed here.
   */
  public static synchronized DirManager getInstance(String path) {
 	_instance = new DirManager(path);
    return _instance;
  }

  /**
   * Returns the instance last built by getInstance(path), or null if none has been built.
   */
  public static synchronized DirManager getInstance() {
    return _instance;
  }

  /**
   * Closes every registered FileManager and empties keyList, stopping at the first exception,
   * which is logged rather than thrown. Entries stay in fileList.
   */
  public void closeFiles() {

    logger.entry("CWRAA0286I DirManager", "closeFiles" );

    Key now = null;
    ListIterator itKeyList = null;

    try {

      logger.fine("CWRAA0287I DirManager.closeFiles: Num keys: " + 
			Integer.toString(keyList.size()));
 
      itKeyList = keyList.listIterator();
 
      while (itKeyList.hasNext()) {
          now = (Key)itKeyList.next();
          closeFileWithKey(now);
          // Removing through the iterator avoids a ConcurrentModificationException while walking
          // keyList.
          itKeyList.remove();
          logger.fine("CWRAA0288I DirManager.closeFiles: closed all open " +
			"files");
      }

    } catch (Exception e) {
      logger.severe("CWRAA0289E DirManager.closeFiles: exception [" + 
		e.toString() + "]");
    }

    logger.exit("CWRAA0290I DirManager", "closeFiles" );
  }

  /**
   * Closes whichever of the read and write sides is open; a FileManager open for both has both
   * closed.
   */
  private void closeFileWithKey(Key key) throws Exception {

    FileManager fm;
    fm = (FileManager)fileList.get(key);
    if (fm.isOpenForRead()) fm.closeForRead();  
    if (fm.isOpenForWrite()) fm.closeForWrite();  
  }

  /**
   * Closes files whose key name equals the absolute path of a direct child of the session
   * directory. Contents of subdirectories are not listed, so their files stay open. Errors,
   * including a missing session directory, are only logged.
   */
  private void closeFiles(String sessionId) {

    logger.entry("CWRAA0291I DirManager", "closeFiles for session: [" + 
		sessionId);

    String fileName = null;
    ListIterator itf = null;
    Key now = null;
    ListIterator itKeyList = null;

    try {
      itf = getSessionFiles(sessionId).listIterator();

      while (itf.hasNext()) {
        fileName = (String)itf.next();
        logger.fine("CWRAA0292I closeFiles: fileName [" + fileName + "]");
        itKeyList = keyList.listIterator();

        while (itKeyList.hasNext()) {
          now = (Key)itKeyList.next();
          // Matching uses exact string equality, so a key matches only when its pathname is
          // written exactly as the child's absolute path.
          if (now.getName().equals(fileName)) {
            logger.fine("CWRAA0293I closeFiles: closing with key [" + 
			  now.getName() + "]");
            closeFileWithKey(now);
            itKeyList.remove();
          }
        }
      }
      logger.fine("CWRAA0294I DirManager.closeFiles for session: [" + 
			sessionId + "]");
    } catch (Exception e) {
      logger.severe("CWRAA0295E DirManager.closeFiles: exception [" + 
			e.toString() + "], [" + fileName + "]");
    }

    logger.exit("CWRAA0296I DirManager", "closeFiles for session: [" + 
			sessionId + "]");
  }

  /**
   * closeFiles catches its own exceptions, so closeSession does not throw for a failed close.
   */
  public void closeSession(String sessionId) {

    logger.entry("CWRAA0297I DirManager", "closeSession: [" + sessionId + "]");
    try {
      closeFiles(sessionId);
    } catch (Exception e) {
      logger.severe("CWRAA0298E DirManager.closeSession [" + sessionId + "], "+
		"exception [" + e.toString() + "]");
    }  
    logger.exit("CWRAA0299I DirManager", "closeSession" );
  }

  /**
   * Deletes depth first: for directory "a" holding file "b", b is removed, then a. The first child
   * that fails stops the walk and returns false, and the remaining entries stay in place.
   */
  private boolean deleteDir(File dir) {

    String[] children;
    boolean isDir;
    boolean noError = true;

    File target;

    logger.entry("CWRAA0300I DirManager", "deleteDir" );

    try {
      // For a plain file isDirectory is false, so only the final delete runs; for a directory,
      // that delete runs once all children are gone.
      if (dir.isDirectory()) {
        // list() returns null when the directory cannot be read; the resulting
        // NullPointerException is caught below and reported as false.
        children = dir.list();
        for (int i = 0; i < children.length; i++) {
          target = new File(dir, children[i]);
          isDir = deleteDir(target);      // recursively delete subdirectories
          if (!isDir) {
            logger.severe("CWRAA0301E DirManager.deleteDir: Failed to " +
			  "delete all subdirectories");
            logger.exit("CWRAA0302I DirManager", "deleteDir" );
            return false;          // go no further if we have a failure
          }
        }
      } 
      // The directory is now empty, delete it; either a file or
      // an empty directory
      noError = dir.delete();
    } catch (Exception e) {
      logger.severe("CWRAA0303E DirManager.deleteDir exception [" + 
					e.getMessage() + "]");
      noError = false;
    }

    logger.exit("CWRAA0304I DirManager", "deleteDir: Directory deletion " + 
		(noError?"succeeded":"failed") );
    return noError;
  }

  /**
   * Returns the names of subdirectories of dataPath that contain ActivitySession.dat, in listFiles
   * order, or an empty Vector when dataPath does not exist. Any failure, including a null dir,
   * surfaces as an IOException with a generic message.
   */
  public Vector getExistingSessions() throws Exception {

    logger.entry("CWRAA0305I DirManager", "getExistingSessions" );

    File[] files = null;
    Vector result = new Vector();

    // Only directories are candidates; plain files at the top level are skipped.
    FileFilter filter = new FileFilter() {
      public boolean accept(File file) {
        return file.isDirectory();
      }
    };

    try {
      if (dir == null) {
        logger.severe("CWRAA0306E DirManager.getExistingSessions: parent " + 
		    "directory is null");
        throw new IOException("Data directory does not exist");
      } 
      if (dir.exists()) {
        files = dir.listFiles(filter);

        for (int i = 0; i < files.length; i++) {
          String dirName = files[i].getName();

          logger.fine("CWRAA0307I getExistingSessions: Session Check File [" + 
			dataPath + File.separator + dirName + File.separator + 
			"ActivitySession.dat" + "]");
          
	  File test = 
              new File(dataPath + File.separator + dirName + File.separator +
              "ActivitySession.dat");
          if (test == null) {
            logger.severe("CWRAA0308E getExistingSessions: Unable to " + 
               "instantiate File for session [" + dirName + "]");
          } else {
            if (test.exists()) {
              result.add(dirName);
            } else {
              // A directory without the marker file is reported and left out rather than treated
              // as an error.
              logger.warning("CWRAA0309W getExistingSessions: Activity " +
                "Session [" + dirName + "] is not a valid Activity Session");
            }
          }
      
        }
      }
    } catch (Exception e) {
      logger.severe("CWRAA0310E DirManager.getExistingSessions: exception " +
		"[" + e.toString() + "], [" + e.getMessage() + "]");
      // The caught exception is not chained; only the log line above carries its detail.
      throw new IOException("Unable to read list of session directories");
    }

    logger.exit("CWRAA0311I DirManager", "getExistingSessions" );
    return result;
  }

  /**
   * The order matters: root check, then the containment check, then closing the session's files so
   * no registered FileManager still holds them when DataCollector archives the directory. The file
   * name returned by writeArchive is passed back to the caller.
   */
  public String collectSessionData(String sessionId) throws Exception {

    String fileName = null;

    logger.entry("CWRAA0312I DirManager", "collectSessionData: [" + 
			sessionId + "]" );

    try {

      if (!verifyRootDataStore()) {
        logger.severe("CWRAA0313E DirManager.collectSessionData unable " + 
			"to verify existence of root datastore");
        throw new IOException("DirManager unable to verify existence of root " +
			"datastore");
      }

      String path = dataPath + File.separator + sessionId;
      // Rejects a sessionId such as ".." before any file is closed or read.
      checkWithinDataPath(path);

      // close all files for the sesion
      logger.info("CWRAA0314I DirManager.collectSessionData: Closing all " +
      "open files for session: [" + sessionId + "]");
      // closeFiles swallows its own errors, so a failure to close does not stop the archiving.
      closeFiles(sessionId);
      
      DataCollector dc = new DataCollector(sessionId, path);
      fileName = dc.writeArchive();

    } catch (Exception e) {
      logger.severe("CWRAA0315E DirManager.collectSessionData: exception [" + 
			e.toString() + "]");
      throw e;
    }

    logger.exit("CWRAA0316I DirManager", "collectSessionData: [" + sessionId + 
			"]" );
      
    return fileName;
  }

  /**
   * Checks only that the root data directory exists, then leaves unpacking archiveFile for
   * sessionId to DataImporter.unjar; any exception is logged and rethrown.
   */
  public void extractSessionData(File archiveFile, String sessionId) 
                    throws Exception {

    logger.entry("CWRAA0317I DirManager", "extractSessionData: [" + 
			sessionId + "]" );

    try {

      if (!verifyRootDataStore()) {
        logger.severe("CWRAA0318E DirManager.extractSessionData unable " + 
			"to verify existence of root datastore");
        throw new IOException("DirManager unable to verify existence of root " +
			"datastore");
      }
      
      DataImporter di = new DataImporter();
      di.unjar(archiveFile, sessionId);

    } catch (Exception e) {
      logger.severe("CWRAA0319E DirManager.extractSessionData: exception [" + 
			e.toString() + "]");
      throw e;
    }

    logger.exit("CWRAA0320I DirManager", "extractSessionData: [" + sessionId + 
			"]" );
      
    return;
  }

  /**
   * Removes one session directory in order: root check, containment check, closing its files, then
   * a recursive delete. A partial delete still throws, with some contents already gone.
   */
  public void deleteSession(String sessionId) throws Exception {

    logger.entry("CWRAA0321I DirManager", "deleteSession: [" + sessionId + 
			"]" );

    if (!verifyRootDataStore()) {
      logger.severe("CWRAA0322E DirManager.deleteSession unable to verify " + 
		"existence of root datastore");
      throw new IOException("DirManager unable to verify existence of root " +
							"datastore");
    }

    String path = dataPath + File.separator + sessionId;
    // This check must come before deleteDir because the delete is recursive; with sessionId ".."
    // the path would otherwise resolve to the parent of dataPath.
    checkWithinDataPath(path);

    // close all files for the sesion
    logger.info("CWRAA0323I DirManager.deleteSessions: Closing all open " +
      "files for session: [" + sessionId + "]");
    closeFiles(sessionId);

    // get the directory
    logger.info("CWRAA0324I DirManager.deleteSessions: Deleting directory: [" + 
		path + "]");

    File file = new File(path);
    if (file == null) {
      logger.severe("CWRAA0325E DirManager.deleteSession: Unable to " + 
			"instantiate File for [" + path + "]");
      throw new IOException("Unable to instantiate File for [" + path + "]");
    } else {
      if (!deleteDir(file)) {
        logger.severe("CWRAA0326E DirManager.deleteSession: unable to " + 
			"delete [" + path + "] directory");
        throw new IOException("Unable to delete [" + path + 
							  "] directory contents");
      }
    }
    logger.exit("CWRAA0327I DirManager", "deleteSession: [" + sessionId + 
			"]" );
  }

  /**
   * Closes every registered file, deletes dataPath and everything under it, then recreates the
   * empty directory. mkdir creates one level only, which is enough because the parent held
   * dataPath before the delete.
   */
  public void deleteSessions() throws Exception {

    logger.entry("CWRAA0328I DirManager", "deleteSessions" );

    if (!verifyRootDataStore()) {
      logger.severe("CWRAA0329E DirManager.deleteSessions unable to verify " + 
			"existence of root datastore");
      throw new IOException("DirManager unable to verify existence of root " +
							"datastore");
    }

    // close all open files
    logger.info ("CWRAA0330I DirManager.deleteSessions: Closing all open " +
      "files");
    closeFiles();
    
    // now delete all directories under the dataPath
    logger.info("CWRAA0331I DirManager.deleteSessions: Deleting directory: [" + 
			dataPath + "]");
	
    // If this fails part way, some sessions are already gone and the directory is not recreated.
    if (!deleteDir(dir)) {
      logger.severe("CWRAA0332E DirManager.deleteSessions: unable to " + 
			"delete data directory [" + dataPath + "]");
      throw new IOException("Unable to delete data directory contents");
    }
    
    logger.info("CWRAA0333I DirManager.deleteSessions: recreating directory [" + 
			dataPath + "]");
    if (!dir.mkdir()) {      // recreate data directory
      logger.severe("CWRAA0334E DirManager.deleteSessions: Unable to " +
        "recreate data directory [" + dataPath + "]");
      throw new IOException("Unable to recreate data directory");
    }
    
    logger.exit("CWRAA0335I DirManager", "deleteSessions" );
  }

  // private methods
  private Vector getSessionFiles(String sessionId) throws Exception {

    // Lists the absolute paths of the direct children of the session directory. A missing session
    // entry, or one that is not a readable directory so that listFiles returns null, ends in an
    // IOException.
    logger.entry("CWRAA0336I DirManager", "getSessionFiles: [" + sessionId + 
			"]" );

    File[] files = null;
    Vector result = new Vector();

    try {
      if (!verifySessionDataStore(sessionId)) {
        logger.severe ("CWRAA0337E DirManager.getSessionFiles: session " + 
			"directory [" + sessionId + "] is null");
        throw new IOException("Data directory does not exist");
      } 

      File session = new File(dataPath + File.separator + sessionId);

      // files is now a list of all files in the requested session diretory
      files = session.listFiles();

      for (int i = 0; i < files.length; i++) {
        result.add(files[i].getAbsolutePath());
      }

    } catch (Exception e) {
      logger.severe ("CWRAA0338E DirManager.getFileSessions: exception [" + 
			e.toString() + "], [" + e.getMessage() + "]");
      throw new IOException("Unable to read list of session directories");
    }

    logger.exit("CWRAA0339I DirManager", "getSessionFiles: [" + sessionId + 
			"]" );
    return result;
  }

  /**
   * Logs every registered Key with its FileManager's own dump at fine level. Key has no toString
   * of its own, so each key appears as the default object identity string, not as its pathname.
   * Errors are logged, not thrown.
   */
  public void dumpFileManagers() {

    logger.entry("CWRAA0340I DirManager", "dumpFileManagers" );

    Key now = null;
    FileManager fm = null;
    ListIterator itKeyList = null;

    try {

    	logger.fine ("CWRAA0341I DirManager.dumpFileManagers: Num keys: " + 
			Integer.toString(keyList.size()));

	    itKeyList = keyList.listIterator();

    	while (itKeyList.hasNext()) {
      		now = (Key)itKeyList.next();

      		StringBuffer output = new StringBuffer();
      		output.append("\nFileManager at key [").append(now.toString()).
			  append("]\n");
      		fm = (FileManager)fileList.get(now);
      		output.append("\tfm [").append(fm.toString()).append("]\n");
      		output.append(fm.dumpFileManager());
	      	logger.fine(output.toString());
	    }
    } catch (Exception e) {
          logger.severe("CWRAA0342E DirManager.dumpFileManagers: exception " + 
			    "[" + e.toString() + "]");
    }
    logger.exit("CWRAA0343I DirManager", "dumpFileManagers" );
  }

  /**
   * Builds dataPath/dirName/fileName, or dataPath/fileName when dirName is null; for example,
   * "/data", "s1" and "a.dat" give "/data/s1/a.dat".
   */
  public FileManager openForRead(String dirName, String fileName) 
      throws Exception {


    logger.entry("CWRAA0344I DirManager", "openForRead" );

    String pathname, name;
    name = fileName;

    if (dirName == null) {
      pathname = dataPath;
    } else {
      pathname = dataPath + File.separator + dirName;
    }
            
    pathname = pathname + File.separator + name;
    // Runs before getKey, so a rejected path never enters keyList or fileList.
    checkWithinDataPath(pathname);

    logger.info("CWRAA0345I DirManager.openForRead: opening [" + pathname + 
				"]");

    // The same pathname yields the same Key and therefore the same FileManager, shared by all
    // callers.
    Key key = getKey(pathname);
    logger.fine("CWRAA0346I DirManager.openForRead: get key [" + 
		key.toString() + "]");

    FileManager fm = (FileManager)fileList.get(key);
    try {
      if (fm == null) {
        fm = new FileManager();
        logger.fine("CWRAA0347I DirManager.openForRead: put key [" + 
		      key.toString() + "]");
        fileList.put(key, fm);
        
      } else {
        if (fm.isOpenForRead()) {
          logger.fine("CWRAA0348I DirManager.openForRead: file already "+
		        "open, fm [" + fm.toString() + "]");
        }
      }
      logger.fine("CWRAA0349I DirManager.openForRead: fm [" + 
			fm.toString() + "]");
      // Called even when the FileManager is already open for read; only a log line marks that
      // case, and what reopening does is left to FileManager.
      fm.openForRead(pathname);
    } catch (Exception e) {
        logger.info("CWRAA0350E DirManager.openForRead: exception [" + 
			    e.toString() + "], [" + pathname + "]");
      throw e;
    }
      
    logger.exit("CWRAA0351I DirManager", "openForRead" );
    return fm;
  }

  /**
   * Uses the same path building and containment check as openForRead, but an existing FileManager
   * already open for write is returned as is, without reopening.
   */
  public FileManager openForWrite(String dirName, String fileName) 
      throws Exception {

    logger.entry("CWRAA0352I DirManager", "openForWrite" );

    String pathname, name;

    name = fileName;

    if (dirName == null) {
      pathname = dataPath;
    } else {
      pathname = dataPath + File.separator + dirName;
   }
            
    pathname = pathname + File.separator + name;
    checkWithinDataPath(pathname);

    logger.info("CWRAA0353I DirManager.openForWrite: opening [" + pathname + 
			"]");

    Key key = getKey(pathname);
    logger.fine("CWRAA0354I DirManager.openForWrite: get key [" + 
		key.toString() + "]");

    FileManager fm = (FileManager)fileList.get(key);
    try {
      if (fm == null) {
        fm = new FileManager();
        logger.fine("CWRAA0356I DirManager.openForWrite: put key [" + 
		      key.toString() + "]");
        fileList.put(key, fm);
      } else {
        if (fm.isOpenForWrite()) {
          logger.fine("CWRAA0357I DirManager.openForWrite: already open "+
		        "fm [" + fm.toString() + "]");
          return fm;
        }
      }

      // check if the path exists, creates them if not
      checkPath(dirName);

      // skip opening activity trail, note, and artifact files here
      if ("ActivityTrail.dat".equals(fileName) ||
	   "ActivityNotes.dat".equals(fileName) ||
	   "ActivityArtifacts.dat".equals(fileName)) 
        return fm;

      // Reached only after checkPath has created dataPath/dirName if missing (nothing is created
      // for a null dirName). The three activity file names return earlier, so they get a
      // registered FileManager on which openForWrite is never called here.
      fm.openForWrite(pathname);

    } catch (Exception e) {
      logger.severe("CWRAA0358E DirManager.openForWrite: exception [" + 
			e.toString() + "], [" + e.getMessage() + "]");
      throw e;
    }
      
    logger.exit("CWRAA0359I DirManager", "openForWrite: fm [" + 
			fm.toString() + "]");
    return fm;
  }

}
