/*
 * Keeps one shared, in-memory list of activity sessions and the disk copies behind them in step,
 * working through DirManager for storage and DiagLogger for tracing. Building the single instance
 * loads every stored session. Each load ends in a save, and each save is what adds or replaces the
 * session in the list. Deletes drop matching entries from the list before removing the stored
 * data. A stored main record that will not cast to Session is treated as the old format: its
 * fields and its three component lists are carried over through FieldExporter into new objects,
 * which are then saved in the new format.
 */
package com.ibm.igaa.logic;

import com.ibm.igaa.data.Activity;
import com.ibm.igaa.data.Artifact;
import com.ibm.igaa.data.Note;
import com.ibm.igaa.data.SecondaryComponent;
import com.ibm.igaa.data.Session;
import com.ibm.websphere.serviceability.trove.data.FieldExporter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.ListIterator;
import java.util.Vector;

public class SessionManager {

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static SessionManager _instance;
	/**
	 * Cached sessions, replaced wholesale by loadSessions, updated by addSession and pruned by
	 * deleteSession; every lookup compares names ignoring case.
	 */
	private Vector vSessions = null;
	/**
	 * Only the constructor sets this, so getSessions keeps rethrowing it even after a later
	 * loadSessions call succeeds.
	 */
	private IOException loadFailure = null;
	private Auditor auditor = Auditor.getInstance();
	private DiagLogger logger = DiagLogger.getInstance();
	private DirManager dm = DirManager.getInstance();
	private static String prefix = "SessionManager.";

	/**
	 * Only IOException is caught here, so getInstance still returns an instance when loading
	 * fails; a ClassCastException from loadSessions is not caught and passes out through
	 * getInstance.
	 */
	private SessionManager() {	
		try {
			loadSessions();
		} catch (IOException ioe) {
			loadFailure = ioe;
		}
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot each build an instance
	 * and load sessions twice.
	 */
	public static synchronized SessionManager getInstance() {
		if (_instance == null) {
			DiagLogger.getInstance().fine("CWRAA0490I SessionManager.getInstance: Instantiating SessionManager");
			_instance = new SessionManager();			
		}
		return _instance;
	}

	/**
	 * Only asks the Auditor to write its records; session data itself is written by saveSession.
	 */
	public void saveSessions() {
		logger.entry("CWRAA0491I SessionManager", "saveSessions");
		auditor.writeRecords();
		logger.exit("CWRAA0492I SessionManager", "saveSessions");
	}	

	/**
	 * The new list is never filled directly here: each loadSession call ends in saveSession, which
	 * calls addSession, and that is how the sessions end up in vSessions.
	 */
	public void loadSessions() throws IOException {		
		logger.entry("CWRAA0493I SessionManager", "loadSessions");		
		Session session;		
		try {			
			// The previous cache is dropped first, so a failure partway through leaves only the
			// sessions loaded before it.
			vSessions = new Vector();
			String name = "";	 
			ListIterator liter = dm.getExistingSessions().listIterator();  
			while (liter.hasNext()) {				
				session = loadSession((String)liter.next());
				// A null result is only logged as a null name and loading carries on with the next
				// entry.
				if (session == null) {
					name = null;
				}
				else {
					name = session.getName();
				}
				logger.info("CWRAA0494I " + prefix + "loadSessions: Loading session: [" + name + "]");
			}
		}		
		catch (ClassCastException cce) {
			logger.severe("CWRAA0495E SessionManager.loadSessions: ClassCastException[" + cce.toString() + "], [" + cce.getMessage() + "]");
			// A ClassCastException is rethrown as the same type, while every other exception,
			// including an IOException from loadSession, becomes an IOException with a generic
			// message.
			throw new ClassCastException("Unable to build list of existing sessions");	
		}
		catch (Exception e) {
			logger.severe("CWRAA0496E SessionManager.loadSessions: exception [" + e.toString() + "], [" + e.getMessage() + "]");
			throw new IOException("Unable to build list of existing sessions");	
		}
		logger.exit("CWRAA0497I SessionManager", "loadSessions");
	}	
	
	/**
	 * Removes every cached session whose name matches ignoring case (for example "Prod" removes
	 * both "prod" and "PROD"), then deletes the stored data under the name exactly as given; any
	 * failure, including a null name, becomes an IOException.
	 */
	public void deleteSession(String sessionName) throws Exception {
		logger.entry("CWRAA0498I SessionManager", "deleteSession: [" + sessionName + "]");
		Session session;
		try {
			ListIterator liter = vSessions.listIterator();
			while (liter.hasNext()) {
				session = (Session)liter.next();
				if (session.getName().toLowerCase().equals(sessionName.toLowerCase())) {
					// Removing through the iterator lets the loop carry on over the same Vector
					// without a ConcurrentModificationException.
					liter.remove();
				}
			}
			dm.deleteSession(sessionName);
		}
		catch (Exception e) {
			logger.severe("CWRAA0499E SessionManager.deleteSession: exception [" + e.toString() + "]");
			throw new IOException("Unable to delete session: [" + sessionName + "]");	
		}
		logger.exit("CWRAA0500I SessionManager", "deletesession: [" + sessionName + "]");
	}
	
	/**
	 * Returns whatever path DirManager gives back; any failure there is replaced by a plain
	 * Exception naming the session.
	 */
	public String collectSessionData(String sessionName) throws Exception {
		logger.entry("CWRAA0501I SessionManager", "collectSessionData: [" + sessionName + "]");
		String filePath = null;
		try {
			filePath = dm.collectSessionData(sessionName);
		} 
		catch (Exception e) {
			logger.severe("CWRAA0502E SessionManager.collectSessionData: exception [" + e.toString() + "]");
			throw new Exception("Unable to gather session data: [" + sessionName + "]");	
		}
		logger.exit("CWRAA0503I SessionManager", "collectSessionData: [" + sessionName + "]");
		return filePath;
	}
	
	/**
	 * Unpacks the archive into the session's directory, reads its main record, attaches the three
	 * components and repoints the artifact files. It then saves the session, which also adds it to
	 * the cache or replaces the entry already there.
	 */
	public void extractActivitySession(File zipFile, String sessionName) throws Exception {	
		logger.entry("CWRAA0504I SessionManager", "extractActivitySession: [" + sessionName + "]");
		Session session;
		try {
			dm.extractSessionData(zipFile, sessionName);
			session = null;
			try {
				session = (Session)loadActivitySession(sessionName);
				session.setActivities(new SecondaryComponent(sessionName, "ActivityTrail.dat"));
				session.setArtifacts(new SecondaryComponent(sessionName, "ActivityArtifacts.dat"));
				session.setNotes(new SecondaryComponent(sessionName, "ActivityNotes.dat"));
				logger.fine("CWRAA0505I " + prefix + "extractActivitySession: Successfully loaded all session components");
			}
			catch (Exception e) {
				logger.severe("CWRAA0506E " + prefix + "extractActivitySession: Error loading session components: [" + e.toString() + "]: [" + e.getMessage() + "]");
				throw new IOException("SessionManager.extractActivitySession: " + e.toString() + ": " + e.getMessage());
			}
			// saveSession writes under session.getName(), so the name is set to the one used for
			// extraction to keep the record and the directory together.
			session.setName(sessionName);
			SecondaryComponent artifacts = session.getArtifacts();
			if (artifacts != null) {
				Artifact artifact;
				ListIterator liter = artifacts.iterator();
				File file;
				// point each artifact at its location inside the extracted session directory
				while (liter.hasNext()) {
					artifact = (Artifact)liter.next();
					// For example, data path D, session "s1", group "g" and file "a.log" give
					// D/s1/ActivityArtifacts/g/a.log.
					String artifactFile = dm.getDataPath() + File.separator + sessionName + File.separator + "ActivityArtifacts" + File.separator + 
					artifact.getGroup() + File.separator + artifact.getFile().getName();
					file = new File(artifactFile);
					artifact.setFile(file);
				}
			}
			saveSession(session);
		}
		catch (Exception e) {
			logger.severe("CWRAA0507E SessionManager.extractActivitySession: exception [" + e.toString() + "]");
			throw new Exception("Unable to extract activity session: [" + sessionName + "]");	
		}
		logger.exit("CWRAA0508I SessionManager", "extractActivitySession: [" + sessionName + "]");
	}

	/**
	 * The entry and exit are both logged before the check. The Vector field itself is returned, so
	 * callers see later changes to it and changes they make go into the cache.
	 */
	public Vector getSessions() throws IOException {
		logger.entry("CWRAA0509I SessionManager", "getSessions");
		logger.exit("CWRAA0510I SessionManager", "getSessions");
		if (loadFailure != null) {
			throw loadFailure;
		}
		return vSessions;		
	}
	
	/**
	 * Does a linear search that ignores case and returns the first match; a null name or no match
	 * returns null, and only that path logs the exit.
	 */
	public Session getSession(String sessionName) throws Exception {
		logger.entry("CWRAA0511I SessionManager", "getSession");			
		Session session = null;
		try {
			if (sessionName != null) {
				ListIterator liter = vSessions.listIterator();
				while (liter.hasNext()) {
					session = (Session)liter.next();
					if (sessionName.toLowerCase().equals(session.getName().toLowerCase())) {
						return session;
					}
				}
			}
		
		}
		catch (Exception e) {
			logger.severe("CWRAA0512E SessionManager.getSession for session [" + sessionName + "]: Exception [" + e.getMessage() + "]");
			throw e;
		}
		logger.exit("CWRAA0513I SessionManager", "getSession");
		return null;				 
	}
	
	/**
	 * Requires a non-null session with a non-empty name. The save date is set before anything is
	 * written, so it stays updated in memory even if a write below fails.
	 */
	public void saveSession(Session session) throws IOException {
		logger.entry("CWRAA0514I SessionManager", "saveSession");
		if (session == null) {
			logger.severe("CWRAA0515E " + prefix + "saveSession: activity session is null");
			throw new IOException("Session is null");	
		}
		if ((session.getName() == null) || (session.getName().length() < 1)) {
			logger.severe("CWRAA0516E " + prefix + "saveSession: Invalid name for saving activity session: [" + session.getName() + "]");
			throw new IOException("Invalid name for saving activity session: [" + session.getName() + "]");	
		}
		session.setDateLastSaved(new Date());	
		try {		
			logger.fine("CWRAA0517I SessionManager." + "saveSession: [" + "ActivitySession.dat" + "]");
			// Writes the main record first, then the three components. The session is added to the
			// cache only after all four writes succeed.
			saveActivitySession(session);
			// Sessions built by loadSession, recoverSession or extractActivitySession have all
			// three components set; a session without them fails here with an IOException.
			session.getActivities().saveSessionComponent();
			session.getArtifacts().saveSessionComponent();
			session.getNotes().saveSessionComponent();
			addSession(session);
		}
		catch (Exception e) {
			logger.severe("CWRAA0518E " + prefix + "saveSession: Error saving session [" + session.getName() + "]: " + e.toString() + ": " + e.getMessage());
			throw new IOException("Unable to save activity session: [" + session.getName() + "]");
		}
		logger.exit("CWRAA0519I SessionManager", "saveSession");		
	}
	
	/**
	 * Never throws: a null session and any DirManager error are only logged.
	 */
	public void closeSession(Session session) {
		logger.entry("CWRAA0520I SessionManager", "closeSession");	
		try {
			if (session == null) {
				logger.severe("CWRAA0521E SessionManager.closeSession: trying to close a null Activity Session");					
			}
			else {
				logger.info("CWRAA0522I SessionManager.closeSession: closing Activity Session [" + session.getName() + "]");
				dm.closeSession(session.getName());
			}
		}
		catch (Exception e) {
			logger.severe("CWRAA0523E SessionManager.closeSession exception [" + e.toString() + "]");
		}
		logger.exit("CWRAA0524I SessionManager", "closeSession");
	}
	
	/**
	 * On failure the file is closed if it is still open, so no write handle is left behind, and
	 * the original exception is rethrown.
	 */
	private void saveActivitySession(Session session) throws Exception {
		logger.entry("CWRAA0525I SessionManager", "saveActivitySession");
		FileManager fm = null;
		try {
			fm = dm.openForWrite(session.getName(), "ActivitySession.dat");
			fm.write(session);
			fm.flush();
			fm.closeForWrite();
			logger.fine("CWRAA0526I " + prefix + "saveActivitySession: [" + session.getName() + "]");
		}
		catch (Exception e) {
			logger.severe("CWRAA0527E " + prefix + "saveActivitySession: [" + e.toString() + "]: [" + e.getMessage() + "]");
			if (fm != null && fm.isOpenForWrite()) {
				fm.closeForWrite();
			}
			throw e;
		}
		logger.exit("CWRAA0528I SessionManager", "saveActivitySession");
	}

	/**
	 * A null or empty name fails at once. Otherwise the main record is read and a fresh
	 * SecondaryComponent is attached for each of the three component files. A record that will not
	 * cast to Session is sent to recoverSession instead.
	 */
	public Session loadSession(String sessionName) throws IOException {		
		logger.entry("CWRAA0529I SessionManager", "loadSession"); 
		Session session = null;
		if ((sessionName == null) || (sessionName.length() < 1)) {
			logger.severe("CWRAA0530E " + prefix + "loadSession: Invalid name for loading activity session");	
			logger.exit("CWRAA0531I SessionManaqer", "loadSession");
			throw new IOException("Invalid name for loading activity session.");	
		}
		try {
			session = (Session)loadActivitySession(sessionName);
			session.setActivities(new SecondaryComponent(sessionName, "ActivityTrail.dat"));
			session.setArtifacts(new SecondaryComponent(sessionName, "ActivityArtifacts.dat"));
			session.setNotes(new SecondaryComponent(sessionName, "ActivityNotes.dat"));
			logger.fine("CWRAA0532I " + prefix + "loadSession: Successfully loaded all session components");
		}
		catch (ClassCastException cce) {
			// stored data is in the old session format
			logger.info("CWRAA0533I Recovering old session data into new session");
			// The recovered session is saved below in the new format, so the next load reads it
			// directly without going through recovery again.
			session = recoverSession(sessionName);
		}
		catch (Exception e) {
			logger.severe("CWRAA0534E " + prefix + "loadSession: Error loading session components: [" + e.toString() + "]: [" + e.getMessage() + "]");
			throw new IOException("SessionManager.loadSession: " + e.toString() + ": " + e.getMessage());
		}
		// Every successful load writes the session back, which also updates its save date and puts
		// it into vSessions.
		saveSession(session);
		logger.info("CWRAA0535I " + prefix + "Session Name: [" + session.getName() + "]");
		logger.exit("CWRAA0536I SessionManager", "loadSession");
		return session;		
	}
	
	/**
	 * Errors are logged and never thrown here. If the old record cannot be read, the default trove
	 * Session built on the next line is the one that gets exported.
	 */
	private Session recoverSession(String sessionName) {		
		Session session = null;
		com.ibm.websphere.serviceability.trove.data.Session trovesession = new com.ibm.websphere.serviceability.trove.data.Session();
		try {
			trovesession = (com.ibm.websphere.serviceability.trove.data.Session)loadActivitySession(sessionName);
		}
		catch (Exception e) {
			logger.severe ("CWRAA0543E Exception [" + e.toString() + "]");
		}
		// The old object's fields go through an ActivitySession.rec file in the session directory,
		// and importFields fills a fresh Session from it.
		FieldExporter exporter = new FieldExporter (dm.getDataPath() + File.separator + sessionName+ File.separator + "ActivitySession" + ".rec");
		exporter.exportFields(trovesession);
		session = (Session)exporter.importFields(new Session());
	
		SecondaryComponent cNotes = new SecondaryComponent(sessionName, "ActivityNotes.dat");
		cNotes = recoverSecondaryComponents(cNotes, Note.class, sessionName);
		
		SecondaryComponent cActivities = new SecondaryComponent(sessionName, "ActivityTrail.dat");
		cActivities = recoverSecondaryComponents(cActivities, Activity.class, sessionName);
		
		SecondaryComponent cArtifacts = new SecondaryComponent(sessionName, "ActivityArtifacts.dat");
		cArtifacts = recoverSecondaryComponents(cArtifacts, Artifact.class, sessionName);
		
		session.setNotes(cNotes);
		session.setActivities(cActivities);
		session.setArtifacts(cArtifacts);
		
		try {
			// Errors while saving any of the three components are only logged, and the session is
			// still returned.
			cNotes.saveAllSessionComponent();
			cActivities.saveAllSessionComponent();
			cArtifacts.saveAllSessionComponent();
		} catch (Exception e1) {
			logger.severe("CWRAA0537E SessionManager.loadSession Error saving recovered session components");
		}
		return session;
	}
	
	/**
	 * Replaces each element in place with a new instance of klass filled through importFields; if
	 * klass cannot be instantiated, that element becomes null.
	 */
	private SecondaryComponent recoverSecondaryComponents(SecondaryComponent component, 
			Class klass, String sessionName) {
		
		ListIterator liter = component.iterator();
		while (liter.hasNext()) {
			Object thisComponent = liter.next();
			// A new exporter is made for each element, and all of them use the same
			// SecondaryComponents.rec path.
			FieldExporter exporter = new FieldExporter (dm.getDataPath() + File.separator + sessionName+ File.separator + "SecondaryComponents" + ".rec");
			exporter.exportFields(thisComponent);

			Object secondaryComponent = null;
			try {
				secondaryComponent = klass.newInstance();
				secondaryComponent = exporter.importFields(secondaryComponent);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
			liter.set(secondaryComponent);
		}
		return component;
	}
	
	/**
	 * Returns the raw object so that each caller chooses the cast; this is what lets loadSession
	 * spot old-format data through a ClassCastException. The file is closed on failure before the
	 * exception is rethrown.
	 */
	private Object loadActivitySession(String sessionName) throws Exception {
		logger.entry("CWRAA0538I SessionManager", "loadActivitySession");		
		Object obj = null;
		FileManager fm = null;
		try {
			fm = dm.openForRead(sessionName, "ActivitySession.dat");
			obj = fm.read();
			fm.closeForRead();
		}
		catch (Exception e) {
			logger.severe("CWRAA0539E SessionManager.loadActivitySession: exception [" + e.toString() + "], [" + e.getMessage() + "]");
			if (fm != null && fm.isOpenForRead()) {
				fm.closeForRead();
			}
			throw e;
		}
		logger.exit("CWRAA0540I SessionManager", "loadActivitySession loaded [" + sessionName + "]"); 
		return obj;		
	}
	
	/**
	 * Every cached entry whose name matches ignoring case is replaced, and the session is appended
	 * only when none matched; with ["Alpha", "beta"], adding "ALPHA" replaces the first entry and
	 * adding "gamma" appends.
	 */
	private void addSession(Session session) {
		logger.entry("CWRAA0541I SessionManager", "addSession: [" + session.getName() + "]");
		ListIterator liter = vSessions.listIterator();
		Session s;
		boolean bFound = false;
		while (liter.hasNext()) {
			s = (Session)liter.next();
			if (s.getName().toLowerCase().equals(session.getName().toLowerCase()) == true) {
				liter.set(session);
	 			bFound = true;
			}
		}
		if (!bFound) {
			vSessions.add(session);
		}				
		logger.exit("CWRAA0542I SessionManager", "addSession: [" + session.getName() + "]");
	}
}
