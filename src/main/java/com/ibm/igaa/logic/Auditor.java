/*
 * Records audit messages in one process-wide master log and, when a case is known, also in a
 * per-case log created on first use. Overloads taking an HttpSession read the case from its
 * "currentSession" attribute. If the session or that attribute is null, they fall back to the
 * master-only path. Each message becomes a dated item and is also sent to the diagnostic logger.
 * Writing a case's records saves its log first and then the master log.
 */
package com.ibm.igaa.logic;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.igaa.data.AuditItem;
import com.ibm.igaa.data.AuditLog;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpSession;

public class Auditor {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static Auditor _instance;
	private AuditLog masterAuditLog = new AuditLog();
	
	/**
	 * Maps each case to its own audit log, keyed by the case's equals and hashCode.
	 */
	private Hashtable sessionLogs = new Hashtable();
	private String dataPath = null;
	private DiagLogger dLog = null;

	public void writeRecords(){
		masterAuditLog.save();
	}
	
	public synchronized void writeRecords(ICase sess){
		if(sess == null){
			writeRecords();
		}else{
			AuditLog al = (AuditLog)sessionLogs.get(sess);
			// The log is registered before its data store is set up.
			if(al == null){
				al = new AuditLog();
				sessionLogs.put(sess, al);
				al.createDataStore(sess);
			}
			al.save();
			writeRecords();
		}
	}
	
	public void writeRecords(HttpSession session){
		if(session == null){
			writeRecords();
		}else{
			ICase isess = (ICase) session.getAttribute("currentSession");
			if(isess == null){
				writeRecords();
			}else{
				writeRecords(isess);
			}
		}
	}
	private Auditor() {
		super();
		dLog = DiagLogger.getInstance();
		masterAuditLog.createDataStore();
	}
	public synchronized static Auditor getInstance(){
		if(_instance == null){
			_instance = new Auditor();
		}
		return _instance;
	}
	public void log(String msg){
		AuditItem ai = new AuditItem();
		ai.setDate(new Date());
		ai.setAction(msg);
		masterAuditLog.add(ai);
		dLog.info(msg);
	}
	public synchronized void log(ICase sess, String msg){
		if(sess == null){
			log(msg);
		}else{
			AuditLog al = (AuditLog)sessionLogs.get(sess);
			AuditItem ai = new AuditItem();
			if(al == null){
				al = new AuditLog();
				sessionLogs.put(sess, al);
				al.createDataStore(sess);
			}
			ai.setDate(new Date());
			ai.setAction(msg);
			// The same item goes into both logs, so the master log holds every message.
			masterAuditLog.add(ai);
			al.add(ai);
			dLog.info(msg);
		}
	}
	public void log(HttpSession session, String msg){
		if(session == null){
			log(msg);
		}else{
			ICase isess = (ICase) session.getAttribute("currentSession");
			if(isess == null){
				log(msg);
			}else{
				log(isess, msg);
			}
		}
	}
	/**
	 * Null until a message is logged or records are written for this case.
	 */
	public List getSessionAuditLog(ICase sess){
		return (List)sessionLogs.get(sess);
	}
	
	public String getSessionAuditLogXML(){
		return null;
	}
	public List getMasterAuditLog(){
		return masterAuditLog;
	}
	public String getMasterAuditLogXML(){
		return null;
	}
	
	public void stopAudit() throws Exception{
		masterAuditLog.stopAuditLog();
	}
	public void stopAudit(ICase sess) throws Exception{
		AuditLog al = (AuditLog)sessionLogs.get(sess);
		// A case with no log is ignored, and the master log keeps running.
		if(al != null){
			al.stopAuditLog();
		}
	}

}
