package com.ibm.igaa.logic;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 *
 * Class controlling all diagnostic logging
 *
 *
 */
public class DiagLogger {


	/**
	 * Internal field: stores the instance of DiagLogger
	 */
	private static DiagLogger _instance;
	/**
	 * Internal field: this should identify the Data Path.  This value should be set prior to
	 * logging.
	 */
	private static String dataPath = null;
	/**
	 * Internal field: points to the log file path
	 */
	private static String logFilePath = null;
	/**
	 * Internal field: the files separator used in this environment.  Typically "/" or "\"
	 */
	private String fileSeparator = null;
	/**
	 * Internal field: used to format the output to the log file.
	 */
	private SimpleFormatter formatter = new SimpleFormatter();
	/**
	 * Internal field: The FileHandler for the current file is stored here.
	 */
	private FileHandler masterHandler = null;
	/**
	 * Internal field: the console handler for capturing the error message
	 */
	private ConsoleHandler consoleHandler = null;
	/**
	 * Internal field: logger responsible for writing to the errlog
	 */
	private Logger conErrLog = null;
	/**
	 * Internal field: the main object used for logging
	 */
	private Logger logger = null;
	/**
	 * Internal field: stores the current log level for the logger
	 */
	private Level logLevel = Level.SEVERE;


	/**
	 * Internal method: this method will create the diagnostic log file and begin logging if it has not already been started.
	 * @throws Exception IO Exception
	 */
	private void startLogger() throws Exception {
		if (masterHandler == null) {
			try {
				// The logger is set before the file is opened, so it logs even without the file.
				logger = Logger.getLogger("com.ibm.igaa.viewer");
				logger.setLevel(logLevel);
				// Append mode keeps earlier content when the handler is reopened after stop().
				masterHandler = new FileHandler(logFilePath,true);
				masterHandler.setFormatter(formatter);
				logger.addHandler(masterHandler);
			} catch (Exception e) {
				conErrLog.severe("CWRAA0002E Unable to create diagnostic log file: [" + e.toString() + "] [" + e.getMessage() + "]");
			}
		}
	}

	/**
	 * Internal method: This method will stop the diagnostic log.
	 * @throws Exception IO Exception
	 */
	private void stopLogger() throws Exception {
		if (masterHandler == null)
		{
			conErrLog.severe("CWRAA0003W DiagLogger.stopLogger: logger has not been started.");
		} else {
			masterHandler.flush();
			masterHandler.close();
			logger.removeHandler(masterHandler);
			// Clearing the handler lets the next startLogger call open a new one.
			masterHandler = null;
		}
	}

	/**
	 * Private constructor for the DiagLogger object/class.
	 *
	 */
	private DiagLogger() {
		fileSeparator = System.getProperty("file.separator");
		try
		{
			consoleHandler = new ConsoleHandler();
			consoleHandler.setLevel(Level.SEVERE);
			conErrLog = Logger.getLogger("trove.viewer.system.error");
			conErrLog.setLevel(Level.SEVERE);
			if (conErrLog.getHandlers().length == 0) {
				conErrLog.addHandler(consoleHandler);
			}
		}
		catch(Exception e)
		{
			System.err.println("CWRAA0001E DiagLogger.DiagLogger() exception: " + e.toString() + ": can't create console log handler.");
		}
		try {
			// This only probes for an OSGi runtime; outside it the call throws and the return
			// value is never used.
			Platform.getBundle("com.ibm.igaa.viewer");
		} catch (Exception e) {
			conErrLog.severe("CWRAA0004I DiagLogger: Not running in ISA environment, reducing functionality.");
			conErrLog.severe("CWRAA0005W DiagLogger: exception: " + e.getMessage());
		}
		// The log file path is fixed once, from the dataPath current at construction. For example,
		// "/ws/state" gives "/ws/state/TroveDiag.log" with separator '/'.
		logFilePath = dataPath + fileSeparator + "TroveDiag.log";
	}

	/**
	 * The method that should be used to initialize the DiagLogger
	 * @param dataPath the dataPath that is the base directory where the diagnostics logger should store the files/etc
	 * @return the DiagLogger instance
	 * @throws Exception
	 */
	public static synchronized DiagLogger getInstance(String dataPath) throws Exception {
		// The static dataPath is overwritten on every call, even when the instance already exists.
		// getLoggerPath then follows the new value, while getLoggerFilePath keeps the path fixed
		// at construction.
		DiagLogger.dataPath = dataPath;
		if (_instance != null)
		{
			return _instance;
		}
		_instance = new DiagLogger();
		// Logging starts here only on first creation; later calls return the existing instance
		// unchanged.
		_instance.startLogger();
		return _instance;
	}


	/**
	 * Method to retrieve the instance of the DiagLogger class once it has been initialized.
	 * @return DiagLogger object that has been initialized.
	 *  If it cannot be initialized, an error is logged and null may be returned.
	 */
	public static synchronized DiagLogger getInstance() {
		// Lazy initialization uses the bundle's state location as the data path. Without the
		// bundle, _instance stays null, the startLogger call below fails and prints CWRAA0008E,
		// and null is returned.
		if (_instance == null)
		{
			ConsoleHandler consoleHandler = new ConsoleHandler();
			consoleHandler.setLevel(Level.SEVERE);
			Logger conErrLog = Logger.getLogger("trove.viewer.system.error");
			conErrLog.setLevel(Level.SEVERE);
			if (conErrLog.getHandlers().length == 0) {
				conErrLog.addHandler(consoleHandler);
			}
			Bundle bundle = null;
			try {
				bundle = Platform.getBundle("com.ibm.igaa.viewer");
			} catch (Exception e) {}

			if (bundle != null ) {
				try{
					getInstance(Platform.getStateLocation(bundle).toFile().getAbsolutePath());
				}
				catch (Exception e) {
					conErrLog.severe("CWRAA0007E Diagnostic logger has not been initialized");
				}
			} else {
				conErrLog.severe("CWRAA0007E Diagnostic logger has not been initialized");
			}
		}
		try
		{
			// Every call reopens the log file if stop() left it closed, so code that fetches the
			// logger while an export is running restarts file logging.
			_instance.startLogger();
		}
		catch (Exception e)
		{
			System.err.println("CWRAA0008E DiagLogger.getInstance() exception: [" + e.toString() + "]: not instantiated");
		}
		return _instance;
	}

	/**
	 * @return the path of the directory holding the running log string
	 */
	public String getLoggerPath() {
		return dataPath;
	}

	/**
	 * @return the entire filepath,name of the running log file string
	 */
	public String getLoggerFilePath() {
		return logFilePath;
	}

	public void setTraceLevel(String levelArg) {
		// Level.parse accepts names such as "FINE" or integer strings and throws
		// IllegalArgumentException otherwise. The stored level is reapplied on each startLogger.
		logLevel = Level.parse(levelArg);
		logger.setLevel(logLevel);
	}

	/**
	 * Starts the logger if it is not already running
	 * @throws Exception runtime error
	 */
	public void start() throws Exception {
		startLogger();
	}

	/**
	 * Method to stop the logging
	 * @throws Exception runtime error
	 */
	public void stop() throws Exception {
		stopLogger();
	}

	/**
	 * Used when a method is *starting*.
	 * @param clazz class that is being used
	 * @param method method being entered
	 */
	public void entry(String clazz, String method) {
		// entering and exiting log at FINER, so under the default SEVERE level they are dropped.
		logger.entering(clazz, method);
	}

	/**
	 * Used when the method is *exiting*.
	 * @param clazz clazz that is being used
	 * @param method method being exited
	 */
	public void exit(String clazz, String method) {
		logger.exiting(clazz, method);
	}

	/**
	 *
	 * @param msg Added text to the log
	 */
	public void finest(String msg) {
		logger.finest(msg);
	}

	/**
	 *
	 * @param msg Added text to the log
	 */
	public void finer(String msg) {
		logger.finer(msg);
	}

	/**
	 *
	 * @param msg Added text to the log
	 */
	public void fine(String msg) {
		logger.fine(msg);
	}

	/**
	 *
	 * @param msg Added text to the log
	 */
	public void info(String msg) {
		logger.info(msg);
	}

	/**
	 * Logs a configuration message
	 * @param msg Added text to the log
	 */
	public void config(String msg) {
		logger.config(msg);
	}

	/**
	 * Logs a warning to the diagnostic log
	 * @param msg Added text to the log to identify the problem
	 */
	public void warning(String msg) {
		logger.warning(msg);
	}

	/**
	 * This level is written to the log and also displayed at the console
	 * @param msg Added text to the log and the console to identify the error
	 */
	public void severe(String msg) {
		// Severe messages are the only level that also reaches the console logger.
		logger.severe(msg);
		conErrLog.severe(msg);
	}




}
