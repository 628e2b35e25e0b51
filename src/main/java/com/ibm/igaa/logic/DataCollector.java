package com.ibm.igaa.logic;

import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.data.Artifact;
import com.ibm.igaa.data.SecondaryComponent;
import com.ibm.igaa.data.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Utility class used to compress all diagnostics data from a particular session into the jar file format for later import
 */
public class DataCollector {

	/**
	 * Severe messages are built from keys in this bundle and formatted with the ICU MessageFormat,
	 * e.g. "CWRAA0661E" with the session id as its argument.
	 */
	private static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());
	private static final String fileType = "file";
	private static final String directoryType = "directory";
	private DiagLogger logger = DiagLogger.getInstance();

	private String id = null;
	private String dataPath = null;

	private SecondaryComponent artifacts = null;

	/**
	 * Class constructor
	 * @param id unique identifier associated with the current session
	 * @param dataPath location of the directory containing the information to be exported
	 * @throws Exception general exception
	 */
	public DataCollector(String id, String dataPath) throws Exception {

		/*
		 * Load the session so that its artifacts can be exported.
		 */
		try {
			// A missing session is reported twice, once as CWRAA0661E here and again as CWRAA0662E
			// by the catch below, before the exception reaches the caller.
			Session session = com.ibm.igaa.logic.SessionManager.getInstance().loadSession(id);
			if (session == null) {
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0661E"), new Object[]{id}));
				throw new Exception("Unable to find Session [" + id + "]");
			}
			this.artifacts = session.getArtifacts();
		} catch (Exception e) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0662E"), new Object[]{e.getMessage()}));
			throw e;
		}
		// The id and dataPath are assigned only after the session has loaded, so a constructed
		// collector always has its artifacts (which may still be null).
		this.id = id;
		this.dataPath = dataPath;
	}

	/**
	 * Writes the session data directory and all linked artifacts to a jar file.
	 * @return the String filepath of the jarfile resulting from the export
	 * @throws Exception general exception
	 */
	public String writeArchive() throws Exception {

		logger.entry("DataCollector", "writeArchive");

		BufferedOutputStream bos = null;
		JarOutputStream jar = null;
		String jarLocation = null;

		try {
			// The diagnostic log file handler is flushed and closed while the archive is written;
			// start() opens a new handler on the same file in append mode.
			logger.stop();
            // The archive goes into the logger's data path, named from the session id with spaces
            // as '$', then '@', then a timestamp. For example, id "my case" gives
            // "my$case@<timestamp>.jar". DataImporter reverses this by cutting at the first '@'
            // and turning '$' back into spaces.
            jarLocation = setJarLocation();
            OutputStream out = new FileOutputStream(jarLocation);
            bos = new BufferedOutputStream(out);
            Manifest man = createManifest();
            // The manifest is written as META-INF/MANIFEST.MF before any other entry. DataImporter
            // skips that entry and checks it for the "IGAA" value.
            jar = new JarOutputStream(bos, man);
            // An empty prefix roots every entry at the data directory's own name. For example,
            // ".../s1" yields "s1/" and "s1/a.dat".
            collectDir(new File(dataPath), jar, "");
            exportLinkedArtifacts(jar);
        	jar.close();
    		bos.close();
			logger.start();
    	} catch (Exception e) {
    		logger.start();
    		logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0663E"), new Object[]{e.getMessage()}));
    		throw e;
    	}
    	logger.exit("DataCollector", "writeArchive");
    	return jarLocation;
    }

	/**
	 * Creates the standard format archive manifest file
	 * @return java.util.jar.Manifest representation of the standard format archive manifest file
	 */
	public Manifest createManifest() {

		Manifest man = new Manifest();
		Attributes att = man.getMainAttributes();
		att.putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
		att.putValue("Created-By", System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		// DataImporter.checkCaseFormat accepts an archive when any main attribute has the value
		// "IGAA".
		att.putValue("Owner", "IGAA");
		return man;
	}

	/**
	 * Writes copies of any artifacts that are links to the jarfile
	 * @param jar JarOutputStream
	 * @throws Exception general exception
	 */
	private void exportLinkedArtifacts(JarOutputStream jar) throws Exception {

		logger.entry("DataCollector", "exportLinkedArtifacts");

		try {

			// A session without artifacts contributes no entries, and this is not treated as an
			// error.
			if (this.artifacts == null) {
				logger.fine("DataCollector.exportLinkedArtifacts: no diagnostics for session [" + this.id + "]");
				return;
			}

			for (int i = 0; i < this.artifacts.size(); ++i) {

				Artifact artifact = (Artifact) this.artifacts.getItem(i);
				if (artifact.isLink()) {
					// For example, id "s1", group "g" and file "a.txt" give the entry
					// "s1/ActivityArtifacts/g/a.txt".
					String jarEntryName = this.id + '/' + "ActivityArtifacts" + '/' + artifact.getGroup() + '/' + artifact.getFile().getName();
					jar.putNextEntry(new JarEntry(jarEntryName));
					writeSourceFileToJar(jar, artifact.getFile().getAbsolutePath());
					jar.closeEntry();
				}
			}

		} catch (Exception e) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0664E"), new Object[]{e.getMessage()}));
			throw e;
		}
		logger.exit("DataCollector", "exportLinkedArtifacts");
	}

	/**
	 * Provides a correctly configured jar file entry name
	 * @param absolutePath the full String filepath to the file being added
	 * @return String containing the configured jar file entry name
	 * @throws Exception general exception
	 */
	private String buildJarEntryName(String absolutePath) throws Exception {

		logger.entry("DataCollector", "buildJarEntryName");

		String jarEntryName = null;
		try
		{
			// get everything from the session name forward
			int index = 0;
			// The entry name is cut from the last occurrence of the session id. If the id is
			// absent, the id is prefixed to the file name. With id "s1", "/d/s1/x.log" gives
			// "s1/x.log" and "/tmp/x.log" gives "s1/x.log" (separator '/').
			if ((index = absolutePath.lastIndexOf(this.id)) < 0){
				jarEntryName = this.id + absolutePath.substring(absolutePath.lastIndexOf(File.separator));
			}
			else {
				jarEntryName = absolutePath.substring(index);
			}
		} catch (Exception e) {
			logger.severe("CWRAA0220E DataCollector.buildJarEntryName exception: [" + e.toString() + "]");
			throw e;
		}
		logger.exit("CWRAA0221I DataCollector", "buildJarEntryName");
		return jarEntryName;
	}


	/**
	 *
	 * Write the sourcefile to the JarOutputStream
	 * @param jar JarOutputStream of destination jar file
	 * @param filepath String filepath of source file to add to the jar file
	 *
	 * @exception Exception
	 */
	private void writeSourceFileToJar(JarOutputStream jar, String filepath) throws Exception {

		logger.entry("CWRAA0222I DataCollector", "writeSourcefileToJar");
		BufferedInputStream in = null;
		try {
			// Only the entry data is written here; the caller opens and closes the jar entry
			// around this call.
			in = new BufferedInputStream(new FileInputStream(filepath));
	        byte[] data = new byte[2048];
	        int count;
	        while ((count = in.read(data)) != -1) {
	           jar.write(data, 0, count);
	        }
	        in.close();
	        jar.flush();
		} catch (Exception e) {
			logger.severe("CWRAA0223E DataCollector.writeSourceFileToJar: exception [" + e.toString() + "]");
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		logger.exit("CWRAA0224I DataCollector", "writeSourceFileToJar");
	}

	/**
	 * Creates a correctly configured archive filepath name
	 * @return String containing the new archive filepath name
	 * @throws Exception general exception
	 */
	private String setJarLocation() throws Exception {
        logger.entry("CWRAA0225I DataCollector", "setJarLocation");

        String jarLocation = null;
		try {
			// ':' is not allowed in Windows file names, so the time separators become '-' and
			// spaces become '_'.
			String timeStamp = new Date().toString().replace(' ', '_').replace(':', '-');

			String newid = id.replace(' ', '$');   // spaces in the session ID are escaped as '$' in the archive name

			jarLocation = logger.getLoggerPath() + File.separator + newid + '@' + timeStamp + ".jar";
		} catch (Exception e) {
			logger.severe("CWRAA0226E DataCollector.buildJar: exception [" + e.toString() + "]");
			throw e;
		}
		logger.exit("CWRAA0227I DataCollector", "setJarLocation");
		return jarLocation;
	}

	/**
	 * Converts an ArrayList to an array of Strings.
	 * @param arrayListItem ArrayList containing String elements
	 * @return String array containing contents of the arrayList supplied
	 * @throws Exception general exception
	 */
	private String[] arrayListToStringArray(ArrayList<String> arrayListItem) throws Exception {
		String[] stringArrayItem = new String[arrayListItem.size()];
		ListIterator<String> iterator = arrayListItem.listIterator();
		for (int i = 0; iterator.hasNext(); ++i) {
			stringArrayItem[i] = iterator.next();
		}
		return stringArrayItem;
	}

	/* ###########################################################################################################
	*
	*
	* Method used to jar up the data directory
	*
	* Recursive: starts with the given directory, then works through to subdirs.
	*
	* @param f File object
	* @param out JarOutputStream
	* @param path String entry path prefix
	*
	* ########################################################################################################### */
	public void collectDir(File f, JarOutputStream out, String path) {
			
			try {
				if(f.isDirectory()) {
					// A directory entry needs a trailing '/' and has no data. Its path becomes the
					// prefix for every child.
					String tmpPath = path + f.getName() + "/";
					out.putNextEntry(new JarEntry(tmpPath));
					out.closeEntry();
					
					// list() returns null when the directory cannot be read; the exception that
					// follows is caught below and the directory's children are skipped.
					String[] subDir = f.list();
					for(int k = 0; k < subDir.length; k++) {
						 File kidDir = new File(f, subDir[k]);
						 this.collectDir(kidDir, out, tmpPath);
					}
				} else {
					
					    String tmpPath = path + f.getName();
					    out.putNextEntry(new JarEntry(tmpPath));
			
					    this.writeSourceFileToJar(out, f.getAbsolutePath());
					
					    out.closeEntry();
					    }
				} catch(Exception e) {
					DiagLogger.getInstance().severe("CWRAA0081E Exception [" + e.toString() + "]");
				}
	}
	
}
