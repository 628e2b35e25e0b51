/*
 * Keeps one shared registry of the content plug-ins it finds through the Eclipse extension
 * registry, and maps page and cheatsheet names to absolute file paths. registerContent and
 * registerContentPlugins build one ContentConfig per bundle name, version and locale, and fill
 * contentConfigMap, pagetoBookMap, bookToVersion and glossaryMap. registerPriorContentPlugins adds
 * older versions named in a case's properties. The lookup methods find a page's bundle in
 * pagetoBookMap, then rebuild the same getContentKey key with a version and locale. Registration
 * must run before any lookup, and defaultCC is set only when the bundle
 * com.ibm.esupport.igaa.content is registered.
 */
package com.ibm.igaa.logic;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.data.ContentConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ContentManager {
	
	/**
	 * Loaded once when the class initialises, using the JVM default locale, so log messages do not
	 * follow the request locale.
	 */
	private static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());
	
	private DiagLogger				logger				= DiagLogger.getInstance();
	/**
	 * Keys come from getContentKey, such as "com.ibm.esupport.igaa.content_1.0.0_en", so one
	 * bundle version can hold a separate ContentConfig for each locale.
	 */
	private HashMap					contentConfigMap	= new HashMap();					// Map of
																							// ContentConfigs
																							// known
																							// by
																							// version
	private HashMap					pagetoBookMap		= new HashMap();					// Map of
																							// Page/Book
																							// associations
	private HashMap					bookToVersion		= new HashMap();
	/**
	 * Keyed by String.valueOf(locale); each value is the glossary HTML built from that locale's
	 * glossary.xml.
	 */
	private HashMap					glossaryMap			= new HashMap();					// Map of
																							// Glossaries
	private HashMap					tocMap				= new HashMap();					// Map of
																							// Tocs
	private ContentConfig			defaultCC			= null;								// Default
																							// object
																							// loaded at
																							// startup
	private ContentConfig			internalCC			= null;								// Internal
																							// ContentConfig
	
	private ContentConfig[]			registeredContentConfigs		= null;					// Registered
																							// ContentConfigs
																							// sorted
																							// by
																							// name
	
	private static ContentManager	_instance			= null;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private ContentManager() {
	}

	/**
	 * Returns null until a default content bundle has been registered.
	 */
	public String getDefaultPluginPage() {
		return (defaultCC != null) ? defaultCC.getStartPage() : null;
	}

	public String getDefaultNonIGAACaseStartPage() {
		return (defaultCC != null) ? defaultCC.getStartPageNonIGAACase() : null;
	}
	

	
	/**
	 * Logs which branch applies, then returns the bundle version header stored during
	 * registration.
	 */
	public String getCurrentContentVersion() {
		if (defaultCC == null) {
			logger.fine("getCurrentContentVersion(): defaultCC is null");
		} else
			logger.fine("getCurrentContentVersion(): version is [" + defaultCC.getBundleMaxVersion() + "]");
		return (defaultCC == null) ? null : defaultCC.getBundleMaxVersion();
	}
	
	public String getCurrentBundleName() {
		return (defaultCC == null) ? null : defaultCC.getBundleName();
	}
	
	public String getCurrentStartPage() {
		return (defaultCC == null) ? null : defaultCC.getStartPage();
	}
	
	public String getCurrentContentDir() {
		return (defaultCC == null) ? null : defaultCC.getLocalPath();
	}
	
	public String getCurrentCheatsheetDir() {
		// The result ends with File.separator, so a file name can be appended directly.
		return (defaultCC == null) ? null : defaultCC.getCheatsheetPath()+File.separator;
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized ContentManager getInstance() {
		if (_instance == null)
			_instance = new ContentManager();
		return _instance;
	}
	

	
	/**
	 * The glossary map is published to the servlet context before registration, so the attribute
	 * refers to the same map that later registrations fill. A FileNotFoundException is rethrown
	 * with its text; any other failure is only logged, and the method returns normally.
	 */
	public synchronized void registerContent(ServletContext ctx, Locale localeRequest) throws IllegalArgumentException, NullPointerException, FileNotFoundException, Exception {
		logger.entry("registerContent(ServletContext)", "Register Content");
		ctx.setAttribute("glossary", glossaryMap);
		
		try {
			registerContentPlugins(localeRequest);
		} catch (FileNotFoundException fnfe) {
			logger.severe(messageBundle.getString("CWRAA0645E"));
			throw new FileNotFoundException(fnfe.toString());
		} catch (Exception ex) {
			logger.severe(messageBundle.getString("CWRAA0645E"));
		}
		logger.exit("registerContentPlugins(ServletContext)", "Register Internal Content");
		
	}
	
	private synchronized void registerEmbeddedContent(Locale locale) {
	}
	
	/**
	 * Walks every extension of the contentConfig point. Each extension produces at most one new
	 * ContentConfig for this locale. Throws NullPointerException when the point is missing and
	 * IllegalArgumentException when no extension implements it.
	 */
	public synchronized void registerContentPlugins(Locale locale) throws IllegalArgumentException, NullPointerException, FileNotFoundException {
		logger.entry("registerContentPlugins", "Registering Content Plugins");
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = reg.getExtensionPoint("com.ibm.igaa.viewer.contentConfig");
		if (extensionPoint == null) {
			logger.finer("Can't find extension point [com.ibm.igaa.viewer.contentConfig]");
			throw new NullPointerException("Unable to get Viewer Extension Point.");
		}
		
		IExtension[] myExtensions = extensionPoint.getExtensions();
		int numExtensions = (myExtensions != null) ? myExtensions.length : 0;
		logger.info(MessageFormat.format(messageBundle.getString("CWRAA0646I"), new Object[] {new Integer(numExtensions)}));
		
		if (myExtensions.length == 0) {
			logger.finer("No extensions implementing extension point.");
			throw new IllegalArgumentException("Unable to locate any content plug-ins extending Viewer Extension Point.");
		}
		
		File contentDirectory = null;
		File cheatsheetDirectory = null;
		IExtension ext = null;
		String pointName = "";
		String attribute = "";
		ContentConfig cc = null;
		
		for (int i = 0; i < myExtensions.length; i++) {
			ext = myExtensions[i];
			// The extension namespace serves as the bundle name and as the first part of every key
			// for this content.
			pointName = ext.getNamespace();
			String label = ext.getLabel();
			logger.finer("Extension: " + pointName);
			Bundle bundle  = Platform.getBundle(ext.getNamespace());
			Dictionary attributes = bundle.getHeaders();
			// The trimmed Bundle-Version header becomes the version part of the key.
			attribute = ((String) attributes.get("Bundle-Version")).trim();
			String myKey = getContentKey(pointName,  attribute, locale);
			
			logger.finer("Attribute: " + attribute);
			// Recorded before the duplicate check, so bookToVersion always holds the version of
			// the last extension seen for this namespace.
			bookToVersion.put(pointName, attribute);

			// The same bundle, version and locale were registered by an earlier call, so its maps
			// are not rebuilt.
			if (contentConfigMap.get(myKey) != null) {
				// Already locale instance in map -- avoid reloading.
				logger.finer("Version [" + attribute + "] with locale [" + locale +"] already registered");
				continue;
				
			}
			logger.finer("Creating new ContentConfig: name [" + pointName + "], version [" + attribute + "], locale [" + locale + "]");
			cc = new ContentConfig(pointName);
			cc.setBundleMaxVersion(attribute);
			cc.setContentName(label);
			// A label containing NOSHOW keeps the content out of
			// getVisibleRegisteredContentConfigs.
			if (label != null && label.indexOf("NOSHOW") > -1){
				cc.setShowInContentList(false);
			}
			contentConfigMap.put(myKey, cc);
			logger.finer("Adding version [" + attribute + "] with locale [" + locale + "] to contentConfigMap");

			contentDirectory = null;
			
			try {
				try {
					// getLocaleBasedPath can return null, and new File(null) throws
					// NullPointerException. That case is caught below to mark the content as
					// having no local folder and to hide it.
					contentDirectory = new File(getLocaleBasedPath(bundle, "content", locale));
					cc.setLocalPath(contentDirectory.getAbsolutePath());
				} catch (NullPointerException npe) {
					cc.setLocalPath(null);
					cc.setShowInContentList(false);
				}

				cheatsheetDirectory = null;
				try {
					cheatsheetDirectory = new File(getLocaleBasedPath(bundle, "cheatsheets", locale));
					cc.setCheatsheetPath(cheatsheetDirectory.getAbsolutePath());
				} catch (NullPointerException ex) {
					cc.setCheatsheetPath(null);
				}
				
				// content.properties is always read from the bundle root, because the English
				// locale and an empty folder name make getLocaleBasedPath return the root path.
				if (cc.getLocalPath() != null) {
					
					// Get content specific information from content.properties file
					Properties props = new Properties();
					FileInputStream propsIn = new FileInputStream(getLocaleBasedPath(bundle, "", new Locale("en")) + "/content.properties");
					props.load(propsIn);
					propsIn.close();
					cc.setStartPage(props.getProperty("start.page"));
					cc.setStartPageNonIGAACase(props.getProperty("start.page.non.igaa.case"));

					logger.finer("CWRAA0113I saving content start page to:[" + props.getProperty("start.page") + "]");
				}

				// Both builders return at once for a null directory, so content without a folder
				// adds no pages.
				buildContentMap(contentDirectory, cc);
				buildCheatsheetMap(cheatsheetDirectory, cc);
				
				
				// Only this bundle name becomes the default content that the get-current methods
				// and getContentConfig rely on.
				if ("com.ibm.esupport.igaa.content".equals(cc.getBundleName())) {
					defaultCC = cc;
				}
				
				try {
					// Glossaries are keyed by locale alone, so a later bundle with a glossary for
					// the same locale replaces the earlier entry.
					String glossaryPath = getLocaleBasedPath(bundle, "glossary", locale);
					if (glossaryPath != null) {
						glossaryMap.put(String.valueOf(locale), ContentProcessor.getContentProcessor(null).transformGlossarytoHTML(glossaryPath, "glossary.xml"));
					}
				} catch (NullPointerException ex) {
					logger.fine("No glossary in [" + pointName + "] for locale [" + locale + "]");
				}
				
				
			} catch (FileNotFoundException fnf) {
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0637W"), new Object[] {fnf.toString()}));
				// Rethrowing ends the loop, so later extensions stay unregistered, while this
				// ContentConfig is already in contentConfigMap.
				throw new FileNotFoundException(fnf.toString());
			} catch (IOException ioe) {
				// Other I/O failures are only logged, and the loop goes on to the next extension.
				logger.fine("IO Exception: " + ioe.toString());
			} catch (Exception ex) {
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0645E"), new Object[] {ex.toString()}));
			}
			
		}
		
		logger.exit("registerContentPlugins", "Completed Registering Content Plugins");
		
	}
	
	/**
	 * Passes a null bundle to the three-argument overload.
	 */
	private synchronized String getLocaleBasedPath(String dirName, Locale locale) throws IOException, FileNotFoundException {
		return getLocaleBasedPath(null, dirName, locale);
	}
	
	/**
	 * English locales look up dirName directly in the bundle. Other locales try dirName/<locale>
	 * and then dirName/<language>, and otherwise fall back to dirName itself; for example, fr_FR
	 * tries content/fr_FR, then content/fr, then content. A folder counts only if it directly
	 * holds at least one .xml file.
	 */
	private synchronized String getLocaleBasedPath(Bundle bundle, String dirName, Locale locale) throws IOException, FileNotFoundException {
		logger.entry("ContentManager:getLocaleBasedPath", "Getting localized directory for content.");
		// A null locale falls back to the JVM default locale.
		Locale myLocale = (locale == null) ? Locale.getDefault() : locale;

		// Any language code starting with "en" takes this branch, and here the result is null when
		// the bundle lacks the folder.
		if (myLocale.getLanguage().toLowerCase().startsWith("en")) {
	        URL fileURL = Platform.find(bundle, new Path(dirName));
	        if (fileURL != null) {
		        // asLocalURL turns the bundle URL into a file URL, so getPath yields a file-system
		        // path.
		        return Platform.asLocalURL(fileURL).getPath();
	        }
	        else {
	        	return null;
	        }
		}

		String folder = dirName + "/";
		URL fileURL = null;
		
		// Check for a locale specific folder.  ie. zh_CN/
		Enumeration contentEnum = bundle.findEntries(folder + myLocale.toString(), "*.xml", false);
		fileURL = contentEnum!=null ? (URL) contentEnum.nextElement() : null;
		if (fileURL != null) {
			// The match is an .xml file inside the folder, so its parent is the localized folder.
			String path = new File(Platform.asLocalURL(fileURL).getPath()).getParent();
			return path;
		}
		else {
		
			// Check for a language specific folder.  ie. zh/
			contentEnum = bundle.findEntries(folder +  myLocale.getLanguage(), "*.xml", false);
			fileURL = contentEnum!=null ? (URL) contentEnum.nextElement() : null;
			if (fileURL != null) {
				String path = new File(Platform.asLocalURL(fileURL).getPath()).getParent();
				return path;
			} else {
				logger.exit("ContentManager:getLocaleBasedPath", "Getting localized directory for content.");
				return Platform.asLocalURL(Platform.find(bundle, new Path(dirName))).getPath();
			}
		}
	}
	
	/**
	 * The case property content-id-version holds entries of the form "name:version;", for example
	 * "bookA:1.0;bookB:2.0;". Each entry not yet registered for this locale gets a ContentConfig
	 * with pages only, no cheatsheets. Any failure is logged and rethrown.
	 */
	public synchronized void registerPriorContentPlugins(ICase myCase, Locale locale) throws Exception {
		logger.entry("registerPriorContentPlugins", "Registering older versions of content");
		ContentConfig cc = null;
		try {
			Properties sessionProps = myCase.getProperties();
			final String contentVersionsKey = "content-id-version";
			
			
			String versionProp = sessionProps.getProperty(contentVersionsKey);
			if (versionProp != null) {
				String contentVersions[] = versionProp.split(";");
				for (int j = 0; j < contentVersions.length; j++) {
					// An entry without ':' makes index 1 fail with ArrayIndexOutOfBoundsException,
					// which the catch below logs and rethrows.
					String nameAndVersion[] = contentVersions[j].split(":");
					// Check to see if we've already registered content
					String myKey = getContentKey(nameAndVersion[0], nameAndVersion[1], locale);
					cc = (ContentConfig) contentConfigMap.get(myKey);
						
					if (cc == null) {
						logger.fine("Registering new content version [" + nameAndVersion[1] + "]");
						cc = new ContentConfig(nameAndVersion[0]);
						if (cc != null) {
							logger.fine("Adding content to new ContentConfig for version [" + nameAndVersion[0] + "]");
							cc.setBundleMaxVersion(nameAndVersion[1]);
							// The local path is the relative name "bookA_1.0", resolved against
							// the process working directory.
							cc.setLocalPath(nameAndVersion[0] + "_" + nameAndVersion[1]);

							buildContentMap(new File(cc.getLocalPath()), cc);
							contentConfigMap.put(myKey, cc);			
						} else {
							logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0648W"), new Object[] {nameAndVersion[0]}));
						}
					}	else {
						logger.fine("Content version [" + nameAndVersion[1] + "] already registered");	
					}
				}
			}			
		} catch (Exception ex) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0649E"), new Object[] { ex.getMessage() }));
			throw ex;
		}
		
		logger.exit("registerPriorContentPlugins", "Completed registering older versions of content");
}
	
	/**
	 * Strips any .xml suffix and finds the page's bundle in pagetoBookMap, then looks up the
	 * ContentConfig for that bundle, version and locale. An unknown page yields a key like
	 * "null_1.0_en", which is not found, so an exception is thrown. A missing or unreadable file
	 * returns the not-found page instead.
	 */
	public synchronized String getPageAbsolutePath(String pageNameR, String version, Locale locale) throws Exception {
		final String			prefix	= "ContentManager.getPageAbsolutePath: ";
		String pageName = cleanContentName(pageNameR);
		String absolutePath = null;
		ContentConfig cc = null;
		
		logger.entry("getPageAbsolutePath", "page [" + pageNameR + "], version [" + version + "]");
		if (pageName == null) {
			// A null page name needs defaultCC to be set.
			pageName = defaultCC.getStartPage();
			logger.finer(prefix + "NULL page: setting to [" + pageName + "]");
		}
		
		String myKey = getContentKey((String)pagetoBookMap.get(pageName), version, locale);
		
		try {
			cc = (ContentConfig)contentConfigMap.get(myKey);
			
			if (cc == null) {
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0650E"), new Object[] { version }));
				throw new Exception(prefix + "Content version [" + version + "] not found");
			}
			
			absolutePath = cc.getPagePath(pageName);
			
			logger.finer("CWRAA0137I " + prefix + "Path from cc: [" + absolutePath + "]");
			
			if (absolutePath==null) {
				absolutePath = getPageNotFoundPath(pageNameR);  
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
			}
			else if (!(new File(absolutePath)).canRead()) {
				absolutePath = getPageNotFoundPath(pageNameR);  
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));				
			}
			
		} catch (Exception ex) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0652E"), new Object[] { ex.getMessage() }));
			throw ex;
		}
		logger.exit("getPageAbsolutePath", "result [" + absolutePath + "]");
		return absolutePath;
	}
	
	/**
	 * Uses the latest version from bookToVersion and the JVM default locale, so it finds only
	 * configs registered under that locale. Returns null for a page with no bundle and throws when
	 * no cheatsheet path is stored. An unreadable file is only logged, and its path is still
	 * returned.
	 */
	public synchronized String getCheatsheetAbsolutePath(String pageNameR) throws Exception {
		final String			prefix	= "ContentManager.getCheatsheetAbsolutePath: ";
		String pageName = cleanContentName(pageNameR);
		String absolutePath = null;
		ContentConfig cc = null;
		
		
		String bookName = (String)pagetoBookMap.get(pageName);
		if (bookName ==null) {
			return null;
		}
		String version = (String)bookToVersion.get(bookName);
		
		String myKey = getContentKey(bookName, version, Locale.getDefault());
		
		try {
			cc = (ContentConfig)contentConfigMap.get(myKey);
			
			if (cc == null) {
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0650E"), new Object[] { version }));
				throw new Exception(prefix + "Content version [" + version + "] not found");
			}
			
			absolutePath = cc.getCheatsheetPath(pageName);
			
			logger.finer("CWRAA0137I " + prefix + "Path from cc: [" + absolutePath + "]");
			
			if (absolutePath==null) {
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
				throw new Exception(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
			}
			else if (!(new File(absolutePath)).canRead()) {
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));				
			}
			
		} catch (Exception ex) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0652E"), new Object[] { ex.getMessage() }));
			throw ex;
		}
		logger.exit("getPageAbsolutePath", "result [" + absolutePath + "]");
		return absolutePath;
	}
	
	/**
	 * Unlike the one-argument form, a null name returns null, a missing path returns the not-found
	 * page, and an unreadable file throws.
	 */
	public synchronized String getCheatsheetAbsolutePath(String pageNameR, String version, Locale locale) throws Exception {
		final String			prefix	= "ContentManager.getCheatsheetAbsolutePath: ";
		String pageName = cleanContentName(pageNameR);
		String absolutePath = null;
		ContentConfig cc = null;
		
		logger.entry("getCheatsheetAbsolutePath", "page [" + pageNameR + "], version [" + version + "]");
		if (pageName == null) {
			return null;
		}
		
		String myKey = getContentKey((String)pagetoBookMap.get(pageName), version, locale);
		
		try {
			cc = (ContentConfig)contentConfigMap.get(myKey);
			
			if (cc == null) {
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0650E"), new Object[] { version }));
				throw new Exception(prefix + "Content version [" + version + "] not found");
			}
			
			absolutePath = cc.getCheatsheetPath(pageName);
			
			logger.finer("CWRAA0137I " + prefix + "Path from cc: [" + absolutePath + "]");
			
			if (absolutePath==null) {
				// This is the not-found page of the internal content, not a cheatsheet path.
				absolutePath = getPageNotFoundPath(pageNameR);  
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
			}
			else if (!(new File(absolutePath)).canRead()) {
				logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
				throw new Exception(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
			}
			
		} catch (Exception ex) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0652E"), new Object[] { ex.getMessage() }));
			throw ex;
		}
		logger.exit("getCheatsheetAbsolutePath", "result [" + absolutePath + "]");
		return absolutePath;
	}
	

	
	// The not-found page of the internal content; without internal content the page is reported
	// as not found, as for an unknown version.
	private String getPageNotFoundPath(String pageNameR) throws Exception {
		if (internalCC == null) {
			throw new Exception(MessageFormat.format(messageBundle.getString("CWRAA0651W"), new Object[] { pageNameR }));
		}
		return internalCC.getPagePath("PageNotFound");
	}

	/**
	 * Adds each regular file directly inside the directory under its name without .xml. A null or
	 * non-directory argument adds nothing. A page name already mapped to another bundle is
	 * reassigned to this one.
	 */
	private void buildContentMap(File directory, ContentConfig cc) throws Exception {
		logger.entry("ContentManager", "buildContentMap");
		
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		
		try {
	        // The filter leaves out subdirectories, so nested folders are not scanned.
	        File[] contentFiles = directory.listFiles(new FileFilter() {
	    	    public boolean accept(File file) {
	    	        return file.isFile();
	    	    }
	    	});


	        for(int i = 0; i < contentFiles.length; i++) {
	        	String page = contentFiles[i].getName();
				logger.fine("page [" + page + "]");

				// For example, "intro.xml" is stored as page "intro", which matches callers who
				// pass "intro" or "intro.xml".
				page = cleanContentName(page);
				cc.addPage(page, directory.getAbsolutePath() + File.separator + contentFiles[i].getName());
				pagetoBookMap.put(page, cc.getBundleName());
			}	

		} catch (Exception ex) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0653E"), new Object[] { ex.getMessage() }));
			throw ex;
		}
		logger.exit("ContentManager", "buildContentMap");
	}
	
	/**
	 * Checks only for null; for a path that is not a directory, listFiles returns null and the
	 * resulting exception is logged and rethrown.
	 */
	private void buildCheatsheetMap(File directory, ContentConfig cc) throws Exception {
		logger.entry("ContentManager", "buildCheatsheetMap");
		
		if (directory == null) {
			return;
		}
		
		try {
	        File[] cheatsheetFiles = directory.listFiles(new FileFilter() {
	    	    public boolean accept(File file) {
	    	        return file.isFile();
	    	    }
	    	});
	        
	        
	        for(int i = 0; i < cheatsheetFiles.length; i++) {
	        	String cheatsheet = cheatsheetFiles[i].getName();
				logger.fine("cheatsheet [" + cheatsheet + "]");

				cheatsheet = cleanContentName(cheatsheet);
				cc.addCheatsheet(cheatsheet, directory.getAbsolutePath() + File.separator + cheatsheetFiles[i].getName());
				// Cheatsheets share pagetoBookMap with pages, so a cheatsheet and a page with the
				// same name map to one bundle, whichever was added last.
				pagetoBookMap.put(cheatsheet, cc.getBundleName());
			}	

		} catch (Exception ex) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0653E"), new Object[] { ex.getMessage() }));
			throw ex;
		}
		logger.exit("ContentManager", "buildCheatsheetMap");
	}

	
	/**
	 * Cuts at the last ".xml" and drops everything after it, so "faq.xml.bak" becomes "faq". A
	 * null name is returned as null.
	 */
	private String cleanContentName(String dirtyName) {
		/* There are cases when the incoming page has an appended .xml
		 * If so, we must strip this for the map to work properly.
		 */
		String cleanedName = dirtyName;
		if (dirtyName != null && dirtyName.indexOf(".xml") > -1) {
			cleanedName = dirtyName.substring(0, dirtyName.lastIndexOf(".xml"));
		}
		return cleanedName;
	}
	
	/**
	 * Always uses the default bundle, so defaultCC must be set. A null version means the default
	 * version and a null locale means English. When no config exists for that key, it falls back
	 * to the English config of the default version, and the result can still be null.
	 */
	public ContentConfig getContentConfig(String version, Locale locale) {
		Locale myLocale = (locale != null) ? locale : new Locale("en");
		String myVersion = (version != null) ? version : defaultCC.getBundleMaxVersion();
		String bookName = defaultCC.getBundleName();
		
		ContentConfig cnfg = (ContentConfig)contentConfigMap.get(getContentKey(bookName, myVersion, myLocale));
		if (cnfg==null) {
			cnfg = (ContentConfig) contentConfigMap.get(getContentKey(bookName, defaultCC.getBundleMaxVersion(), new Locale("en")));
		}
		return cnfg;
	}

	/**
	 * The locale is lowercased, so zh_CN contributes "_zh_cn". A null locale leaves no suffix, and
	 * a null name becomes the text "null".
	 */
	private String getContentKey(String name, String version, Locale locale) {
		String keyName = name + "_" + version;
		if (locale != null) {
			keyName += "_" + locale.toString().toLowerCase();
		}
		
		return keyName;
	}
	
	public String getBookAssociatedWithPage(String page) {
		String cleanedName = cleanContentName(page);
		return (String) pagetoBookMap.get(cleanedName);
	}

	public String getLatestVersionAssociatedWithBook(String book) {
		return (String) bookToVersion.get(book);
	}
	
	/**
	 * Pins a book to one version per property set: the first request records "book:version;" with
	 * the latest version, and later requests return the recorded version. A page with no known
	 * book returns the default content version.
	 */
	public synchronized String getContentAndVersionInformation(Properties props, String pageRequested) {
		String bookName = getBookAssociatedWithPage(pageRequested);
		String currentMostRecentVersion = getLatestVersionAssociatedWithBook(bookName);
		String version = "";
		
		final String contentVersionsKey = "content-id-version";
		String existingProperty = "";
		int existVal = -1;
	
		if (bookName == null) {
			return getCurrentContentVersion();
		}
		
		if (props != null) {
			if (props.getProperty(contentVersionsKey) != null) {
				existingProperty = props.getProperty(contentVersionsKey);	
				// The leading ';' makes only whole names match. With "a:1.0;b:2.0;" and book "b",
				// the index is 6, startPos is 8 and the next ';' is at 11, which gives "2.0". Each
				// entry must end with ';' for the substring to work.
				existVal = (";" + existingProperty).indexOf(";" + bookName + ":");
				if (existVal > -1) { //It already exists.
					int startPos = existVal + (bookName.length() + 1);
					int endPos = existingProperty.indexOf(";", startPos);
					version = existingProperty.substring(startPos, endPos);
				} else {
					// Appends the book with the version from bookToVersion and returns that
					// version.
					props.setProperty(contentVersionsKey, existingProperty + bookName + ":" + currentMostRecentVersion + ";");
					version = currentMostRecentVersion;
				}
			} else {
				props.setProperty(contentVersionsKey, existingProperty + bookName + ":" + currentMostRecentVersion + ";");
				version = currentMostRecentVersion;
			}
		} else {
			version = currentMostRecentVersion;
		}
		
		return version;		
	}

	/**
	 * The result is cached on first use, so configs registered later do not appear. Only configs
	 * that are both shown in the content list and marked as the latest version are kept.
	 */
	public ContentConfig[] getVisibleRegisteredContentConfigs() {
		if (registeredContentConfigs == null) {
			Vector visibleConfigs = new Vector();

			for (Iterator iter = contentConfigMap.values().iterator(); iter.hasNext();) {
				ContentConfig cc = (ContentConfig) iter.next();
				if (cc.isShowInContentList() && cc.isLatestVersion()) {
					visibleConfigs.add(cc);
				}
			}
			
			registeredContentConfigs = getSortedContentConfigs(visibleConfigs);
		}
		
		return registeredContentConfigs;
	}
	
	/**
	 * Builds a new array on each call, containing every registered version and locale.
	 */
	public ContentConfig[] getRegisteredContentConfigs() {
		return getSortedContentConfigs(new Vector(contentConfigMap.values()));
	}
	
	private ContentConfig[] getSortedContentConfigs(Vector configV) {
		Collections.sort(configV, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				ContentConfig cc1 = (ContentConfig) obj1;
				ContentConfig cc2 = (ContentConfig) obj2;

				// Orders by bundle name only; Collections.sort is stable, so entries with equal
				// names keep their map order.
				return cc1.getBundleName().compareTo(cc2.getBundleName());
			}
		});
		
		return (ContentConfig[]) configV.toArray(new ContentConfig[configV.size()]);
	}

}
