package com.ibm.igaa.logic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

/**
 *	DataImporter will extract jar file(s), seperate the diagnostics parts into different session folders to be populated into the gui.
 *
 */
public class DataImporter {

	private DiagLogger logger = DiagLogger.getInstance();

	/**
	 * Extracts the jar file, checks the format of the file, replaces the session
	 * name of the entries with the given name and writes them next to the jar file
	 *
	 * @param dataSource jar file for extraction to session
	 * @param currentUser User we are using as owner of the session
	 * @exception IOException
	 * @exception DataFormatException
	 */
	public void unjar(File dataSource, String currentUser) throws IOException, DataFormatException {

		logger.entry("CWRAA0240I DataImporter", "unjar");

    	// Opened without signature verification.
    	JarFile jarSource = new JarFile(dataSource, false);
    	try {

    	/*
    	 * The session ID is the jar file name up to the '@', or without the ".jar" extension.
    	 */
    	String currentSessionID = dataSource.getName();
		// The session id is the name up to the first '@'. Without one, or with '@' first, ".jar"
		// is cut off instead, so "s1.jar" gives "s1". A name shorter than four characters with no
		// '@' throws here.
		int index=currentSessionID.indexOf("@");

		if (index <=0)
			index = currentSessionID.length()-4;

		currentSessionID = currentSessionID.substring(0,index);

		//Replace each escape $ sequence with a space
		currentSessionID= currentSessionID.replaceAll("\\$", " ");

    	File sourceParent = dataSource.getParentFile();
           if(checkCaseFormat(jarSource)){
	    	JarEntry j;
	    	Enumeration<JarEntry> entries = jarSource.entries();

	        /*
	         * Starts writing the file system by working through the contents of jarfile
	         */
	        while(entries.hasMoreElements()) {
	        	/*
	        	* Creates the components of the jar file in the correct order
	        	*/
		        j = entries.nextElement();

		        // Only the first occurrence of the session id is replaced, and quoting keeps both
		        // names literal. For example, "my case/a.dat" with user "bob" becomes "bob/a.dat".
		        String currentName = j.getName().replaceFirst(Pattern.quote(currentSessionID), Matcher.quoteReplacement(currentUser));

		        if (currentName.equals("META-INF/MANIFEST.MF")){
		        	//we have the manifest, and we don't need to do anything with it.
		        	continue;
		        }

		        File newFile = new File(sourceParent + File.separator + currentName);

		        // Canonical paths resolve ".." and links. An entry that escapes the jar's
		        // directory aborts the whole import, and files already extracted stay.
		        if (!isInsideDirectory(new File(String.valueOf(sourceParent)), newFile)) {
		        	throw new IOException("Jar entry [" + j.getName() + "] is outside of the target directory");
		        }

		        if (j.isDirectory()) {
		        	// mkdir creates a single level, so each file relies on its parent directory
		        	// entry coming earlier in the jar, as DataCollector writes them.
		        	newFile.mkdir();
		        	continue;
		        }

				InputStream in = jarSource.getInputStream(j);

	        	FileOutputStream out = new FileOutputStream(newFile);

				// The entry is copied as UTF-8 text. On an IOException, such as bytes that are not
				// UTF-8, it is reopened from the jar and copied as raw bytes into a new output file.
				try {
		        	// if character stream fails, handle binary.
		        	InputStreamReader isr = new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8.newDecoder());
		        	OutputStreamWriter osr = new OutputStreamWriter(out, "UTF-8");

		        	char[] charData = new char[2048];

		        	int count;
		        	while((count=isr.read(charData)) > -1){
		        		osr.write(charData,0,count);
		        	}
		        	isr.close();
		        	osr.close();

				} catch (IOException ioe) {
					in = jarSource.getInputStream(j);
					out.close();
					out = new FileOutputStream(newFile);

				    byte[] data = new byte[2048];
				    int count;
				    while ((count = in.read(data)) != -1) {
				    	out.write(data, 0, count);
				    }
				}

		        out.close();
		        in.close();
	        } // while
           }// checkCaseFormat

           else{
        	   throw new java.util.zip.DataFormatException("User attempted to extract a jar file which did not contain a case");
           }
    	} finally {
    		jarSource.close();
    	}


        logger.exit("CWRAA0241I DataImporter", "unjar");
	}

	/**
	 * Confirms that the Jar file contains a manifest with the IGAA token,
	 * otherwise will try to confirm that an activity session is contained in the file.
	 * @param jarSource jar file to check
	 * @return true if the jar file contains a case
	 * @throws IOException
	 */
	public boolean checkCaseFormat(final JarFile jarSource) throws IOException{

		logger.entry("CWRAA0242I DataImporter", "checkCaseFormat");

		boolean validity=false;

		Manifest man = jarSource.getManifest();

		if (man != null){

			Attributes att = man.getMainAttributes();

			// Any main attribute with the value "IGAA" qualifies, not only Owner.
			if (att.containsValue("IGAA")){
				validity=true;
			}else{
				validity = checkCaseFormatHelper(jarSource);
			}
		}else{
			//Will check each entry in the case for the activity session file
			validity = checkCaseFormatHelper(jarSource);
		}
		logger.exit("CWRAA0243I DataImporter", "checkCaseFormat");
		return validity;
	}

	private boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling like "/a/bc" from counting as inside "/a/b".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	private boolean checkCaseFormatHelper(JarFile jarSource){

		Enumeration<JarEntry> entries = jarSource.entries();
		JarEntry j;

		while(entries.hasMoreElements()) {

			j = entries.nextElement();
			// Any entry whose name contains "ActivitySession.dat" anywhere counts as a case.
			if (j.getName().indexOf("ActivitySession.dat") > -1)
				return true;
		}
		return false;
	}

}
