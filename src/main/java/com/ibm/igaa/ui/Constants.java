package com.ibm.igaa.ui;

/**
 * This static constant class contains the names of all session attributes, GET and POST command values, etc.  
 *
 */
public class Constants
{
  /*
   * Command values that are passed with GET and POST requests.
   */
  public static final String localizedContent            = "locale-content";
  /**
   * Each command value is matched as an exact string, so a value changed here must also change
   * wherever the request sends it.
   */
  public static final String searchFiles                 = "search-files"; //$NON-NLS-1$
  public static final String localizedContentExists      = "localizedContentExists"; //$NON-NLS-1$
  public static final String importSession               = "importSession"; //$NON-NLS-1$
  public static final String addNote                     = "addNote"; //$NON-NLS-1$
  public static final String editNote                    = "editNote"; //$NON-NLS-1$
  public static final String addFileArtifact             = "addFileArtifact"; //$NON-NLS-1$
  public static final String uploadFile                  = "uploadFile"; //$NON-NLS-1$
  public static final String addSession                  = "addSession"; //$NON-NLS-1$
  
  public static final String defaultLogLevel      = "SEVERE"; //$NON-NLS-1$
  public static final int defaultContentLevel     = 2;
  /**
   * Same cookie name as traceLevelCookie below. Both constants name one cookie, so changing only
   * one makes readers and writers disagree.
   */
  public static final String logLevelCookieName   = "IBM-Trove-Trace-Level"; //$NON-NLS-1$
  /**
   * Same cookie name as contentLevelCookie below, and kept equal for the same reason.
   */
  public static final String contentLevelCookieName = "IBM-Trove-Content-Level"; //$NON-NLS-1$
  public static final String quickviewShowCookieName   = "IBM-Trove-Quickview-Show"; //$NON-NLS-1$
  /**
   * Same page name as contentInternalStartPage.
   */
  public static final String defaultPage      = "WelcomePage"; //$NON-NLS-1$
  
  public static final String timeZoneCookie   = "IBM-Trove-TimeZone"; //$NON-NLS-1$
  /**
   * Must stay equal to logLevelCookieName.
   */
  public static final String traceLevelCookie = "IBM-Trove-Trace-Level"; //$NON-NLS-1$
  /**
   * Must stay equal to contentLevelCookieName.
   */
  public static final String contentLevelCookie = "IBM-Trove-Content-Level"; //$NON-NLS-1$
  
  /** Parameter that holds the name of the resource bundle for feedback messages */
  public static final String feedbackBundle = "viewerFeedbackBundle"; //$NON-NLS-1$
  /** Parameter that holds the name of the viewer's resource bundle for labels */
  public static final String viewerBundle = "viewerResourceBundle"; //$NON-NLS-1$
  /** Parameter to store the IGAA Trove Internal localized content bundle */
  public static final String viewerInternalBundle = "viewerInternalResourceBundle"; //$NON-NLS-1$
  /** Parameter that holds the name of the client side resource bundle for labels */
  public static final String clientBundle = "clientResourceBundle"; //$NON-NLS-1$
  /** Session attribute that holds the locale of the current user for sending the locale back to the browser */
  public static final String userLocale = "userLocale"; //$NON-NLS-1$
  /** Session attribute name for the navigation history */
  public static final String sessionNavHistory = "navHistory"; //$NON-NLS-1$
  /** Session attribute name for the navigation pointer */
  public static final String sessionNavPointer = "navPointer"; //$NON-NLS-1$
  /** Session attribute name for the navigation action (FWD, BACK) */
  public static final String sessionNavAction = "navAction"; //$NON-NLS-1$
  /** Session attribute name for the last navigated-to page prior to a FWD/BACK action */
  public static final String sessionNavLastPage = "navLastPage"; //$NON-NLS-1$
  /** Session attribute name for the last activity (PAGE, History) */
  public static final String sessionNavActivity = "navActivity"; //$NON-NLS-1$
  /** Name of IBM */
  public static final String IBMLong = "International Business Machines Corporation"; //$NON-NLS-1$
  /** IBM's acronym. */
  public static final String IBMShort  = "IBM"; //$NON-NLS-1$
  /** Trove's full product name */
  public static final String IGAALong = "IBM Guided Activity Assistant"; //$NON-NLS-1$
  
  /** Trove ISAV4 Plugin Integration Titles*/
  public static final String IGAAShort = "IGAA"; //$NON-NLS-1$
  /**
   * A literal rather than built from IGAALong and IGAAShort, so editing those two does not update
   * this text.
   */
  public static final String IGAAComplete = "IBM Guided Activity Assistant (IGAA)"; //$NON-NLS-1$
  public static final String IGAALongISAV4 = "Guided Troubleshooter"; //$NON-NLS-1$
  public static final String ISAShort = "ISA"; //$NON-NLS-1$
  public static final String ISALong  = "IBM Support Assistant"; //$NON-NLS-1$
  
  public static final String sessionIdArtifacts = "artifacts"; //$NON-NLS-1$
  public static final String sessionIdFiles = "files"; //$NON-NLS-1$
  
  /** The directory used to store files related to the active activity session */
  public static final String defaultDataPath = "/data"; //$NON-NLS-1$
  
  // file upload servlet related
  public static final String error                    = "error";
  /**
   * Same directory as defaultDataPath.
   */
  public static final String fileUploadPath           = "/data";
  /**
   * 4 * 1024 = 4096.
   */
  public static final int fileUploadMaxMemorySize      = 4 * 1024;
  public static final int fileUploadMaxFileSize       = -1;
  
  /** Constants for holding data in session objects */
  public static final String sessionIdNotes       = "notes"; //$NON-NLS-1$
  /** Constants for holding data in session objects */
  public static final String sessionIdPersist     = "sessions"; //$NON-NLS-1$
  /** Constants for holding new data in session objects when resuming a new activity session after importing old artifacts */
  public static final String sessionIdNew         = "sessions-new"; //$NON-NLS-1$
  /** Constants for getting or storing information about all activities from the loaded manifests */
  public static final String sessionIdActivities  = "activities"; //$NON-NLS-1$
  /** Constants for getting or storing information about all glossary entries from the loaded manifests */
  public static final String sessionIdGlossary    = "glossary"; //$NON-NLS-1$
  /** Constant for holding information about the currently active activity session */
  public static final String sessionIdSession     = "currentSession"; //$NON-NLS-1$
  /**
   * FeedbackHandler casts this attribute to NavigationManager, so only that type may be stored
   * under this key.
   */
  public static final String sessionIdNavigation  = "navigation"; //$NON-NLS-1$
  
  /**
   * Session attribute keys. Two values stored under the same key overwrite each other, so every
   * key here must stay unique.
   */
  public static final String sessionIdPageOutput	= "pageOutput"; //$NON-NLS-1$
  public static final String sessionPageId			= "pageId"; //$NON-NLS-1$
  public static final String sessionPageTitle   	= "pageTitle"; //$NON-NLS-1$
  public static final String sessionIdOptions     = "options"; //$NON-NLS-1$
  public static final String sessionIdFeedback    = "feedback"; //$NON-NLS-1$
  
  public static final String activitySessionStop = "Stop Session"; //$NON-NLS-1$
  public static final String activitySessionStopAndDelete = "Stop And Delete"; //$NON-NLS-1$
  
  /**
   * Name of the trace/diagnostic log file 
   */ 
  public static final String diagnosticLogFile  = "TroveDiag.log"; //$NON-NLS-1$
  /**
   * Name of the log file that stores information about all activity sessions
   */
  public static final String masterLogFile    = "MasterLog.dat"; //$NON-NLS-1$
  /**
   * Name of the log file that contains information for the current active activity session
   */
  public static final String sessionLogFile   = "SessionLog.dat"; //$NON-NLS-1$
  /**
   * Name of the file to store the active activity session 
   */
  public static final String sessionFile      = "ActivitySession.dat"; //$NON-NLS-1$
  /**
   * Name of file to store the trail data
   */
  public static final String trailFile        = "ActivityTrail.dat"; //$NON-NLS-1$
  /**
   * Name of the file to store the artifacts
   */
  public static final String artifactsFile    = "ActivityArtifacts.dat"; //$NON-NLS-1$
  /**
   * Name of the file to store the notes
   */
  public static final String notesFile        = "ActivityNotes.dat"; //$NON-NLS-1$
  /**
   * Directory name for artifacts. It differs from artifactsFile only by the ".dat" suffix, so the
   * directory and the file can sit side by side.
   */
  public static final String artifactsDir     = "ActivityArtifacts"; //$NON-NLS-1$
  
  // plugin IDs of tools integrated with ISA.
  public static final String mdd4jTechPreviewToolID = "com.ibm.trove.tool.mdd4j"; //$NON-NLS-1$
  /**
   * The V1 tool lives under a different namespace than the tech preview IDs, so both IDs have to
   * be recognised separately.
   */
  public static final String mdd4jV1ToolID          = "com.ibm.websphere.mdd4j"; //$NON-NLS-1$
  public static final String pmatTechPreviewToolID  = "com.ibm.trove.tool.pmat"; //$NON-NLS-1$
  public static final String threadanalyzerTechPreviewToolID  = "com.ibm.trove.tool.threadanalyzer"; //$NON-NLS-1$

  /** Name of the internal content bundle */
  public static final String contentInternalBundleName  = "internal"; //$NON-NLS-1$
  /** Version of the internal content bundle */
  public static final String contentInternalVersion     = "1.0.0"; //$NON-NLS-1$
  /** Name of the start page in the troveinternal content bundle */
  public static final String contentInternalStartPage = "WelcomePage"; //$NON-NLS-1$
  public static final String contentInternalStartPageNonIgaaCase = "testISACaseManager"; //$NON-NLS-1$
  public static final String nonIGAACaseStartPage = "NonIGAACaseStartPage"; //$NON-NLS-1$
  
  /**
   * Trove / ISA V4 integration parameters.
   */  
  public static final String TROVE_ISA_PLUGIN_ID        = "com.ibm.igaa.viewer"; //$NON-NLS-1$
  /**
   * Derived from the plugin ID at compile time: "com.ibm.igaa.viewer" + ".contentConfig" =
   * "com.ibm.igaa.viewer.contentConfig". Renaming the plugin ID renames this extension point too.
   */
  public static final String TROVE_CONTENT_EXTENSION_POINT_ID = TROVE_ISA_PLUGIN_ID + ".contentConfig"; //$NON-NLS-1$
  /**
   * Lives under the ISA client namespace, not under TROVE_ISA_PLUGIN_ID.
   */
  public static final String TROVE_EXTENSION_POINT_ID   = "com.ibm.esupport.client.toolConfig"; //$NON-NLS-1$
  public static final String TROVE_ISA_ID               = "com.ibm.esupport.client"; //$NON-NLS-1$
  /**
   * Session attribute keys that FeedbackHandler reads when the user asks to send all details.
   */
  public static final String troveISAVersion            = "isaVersion"; //$NON-NLS-1$
  public static final String troveIGAAVersion           = "troveIgaaPluginVersion"; //$NON-NLS-1$
  public static final String userBrowserVersion         = "userBrowserVersion"; //$NON-NLS-1$
  public static final String userOS                     = "userOS"; //$NON-NLS-1$
  
  /* ****************************************************************************************************************
   * Case Related Constants
   */
  
  public static final String CASE_PROBLEM_SOURCE      = "session-source"; //$NON-NLS-1$
  /**
   * Case property keys. Case data stored under these names can only be read back if the names stay
   * the same.
   */
  public static final String CASE_PROBLEM_SYMPTOMS    = "session-symptom"; //$NON-NLS-1$
  public static final String CASE_DATE_DETECTED       = "session-date-detected"; //$NON-NLS-1$
  public static final String CASE_COMMENT             = "session-comment"; //$NON-NLS-1$
  public static final String CASE_DATE_CREATED        = "session-date-created"; //$NON-NLS-1$
  public static final String CASE_TIMESTAMP           = "session-timestamp"; //$NON-NLS-1$
  public static final String CASE_CONTENT_VERSION     = "content-version"; //$NON-NLS-1$
  public static final String CASE_CONTENT_DIR         = "content-dir"; //$NON-NLS-1$
  public static final String CASE_CONTENT_START_PAGE  = "content-start-page"; //$NON-NLS-1$
  public static final String CASE_CONTENT_BUNDLE_NAME = "content-bundle-name"; //$NON-NLS-1$
  public static final String CASE_NAV_POINTER         = "case-nav-pointer"; //$NON-NLS-1$
  public static final String CASE_LAST_PAGE           = "case-last-page"; //$NON-NLS-1$
  /**
   * Navigation event keys use a dotted "igaa.event.navigation" prefix, unlike the hyphenated case
   * properties above.
   */
  public static final String CASE_NAVIGATION_EVENT_TYPE    = "igaa.event.navigation"; //$NON-NLS-1$
  public static final String CASE_NAVIGATION_EVENT_PAGE_ID = "igaa.event.navigation.page.id"; //$NON-NLS-1$
  public static final String CASE_NAVIGATION_EVENT_ACTIVE  = "igaa.event.navigation.active"; //$NON-NLS-1$
  public static final String CASE_NAVIGATION_EVENT_TITLE   = "igaa.event.navigation.title"; //$NON-NLS-1$
  /**
   * Artifact property keys share the "case.artifact." prefix.
   */
  public static final String CASE_ARTIFACT_SOURCE          = "case.artifact.source"; //$NON-NLS-1$
  public static final String CASE_ARTIFACT_LINK            = "case.artifact.link"; //$NON-NLS-1$
  public static final String CASE_ARTIFACT_ERROR           = "case.artifact.error"; //$NON-NLS-1$
  public static final String CASE_ARTIFACT_CHECKSUM        = "case.artifact.checksum"; //$NON-NLS-1$
  
  // Case import/export related names.
  public static final String caseExportLocation       = "caseExportLocation"; //$NON-NLS-1$
  /**
   * Two distinct values for where a case is exported.
   */
  public static final String localCaseExport          = "localCaseExport"; //$NON-NLS-1$
  public static final String remoteCaseExport         = "remoteCaseExport"; //$NON-NLS-1$
  
  // static directory names
  public static final String CASE_EXPORT_DIR  = "out"; //$NON-NLS-1$
  /**
   * Subdirectory names for case import and export.
   */
  public static final String CASE_IMPORT_DIR  = "in"; //$NON-NLS-1$
  
 
  
}
