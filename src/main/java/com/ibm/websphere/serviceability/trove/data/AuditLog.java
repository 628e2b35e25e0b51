/*
 * Keeps audit entries in an in-memory linked list and appends them in steps to a FileManager data
 * store. One of the two createDataStore methods must run first to get the FileManager: the
 * no-argument form opens the master log and the Session form opens that session's log. save then
 * writes only the entries added since the last successful save, and stopAuditLog closes the
 * writer. Failures while opening or saving are logged, not thrown.
 */
package com.ibm.websphere.serviceability.trove.data;

import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.DirManager;
import com.ibm.igaa.logic.FileManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AuditLog implements List, Serializable {
	private LinkedList list;
	/**
	 * Position in list of the first entry not yet written; every entry before it has already been
	 * flushed to the data store.
	 */
	private int writeIndex;
	/**
	 * Stays null until a createDataStore call succeeds; while it is null, save only logs.
	 */
	private FileManager fm;
	private DirManager dm;
	private DiagLogger logger;
	
	public AuditLog() {
		list = new LinkedList();
		writeIndex = 0;
		dm = DirManager.getInstance();
		fm = null;
		logger = DiagLogger.getInstance();
	}

	/**
	 * Creates a FileManager instance and opens MasterLog.dat for writing.
	 */
	public void createDataStore() {
		logger.entry("CWRAA0037I AuditLog", "createDataStore()");
			
		try {
			// Opens MasterLog.dat only once, and reuses any FileManager already held, including
			// one from a session log.
			if (fm == null) {
				logger.info("CWRAA0038I AuditLog.createDataStore: opening masterLog for writing");
			
				fm = dm.openForWrite(null, "MasterLog.dat");
			}
			
			logger.info("CWRAA0039I AuditLog.createDataStore: masterLog fm [" + fm.toString() + "]");
			// A store that is not open is only logged here, and save skips writing while this
			// stays false.
			if (fm.isOpenForWrite() == false) {
				logger.info("CWRAA0040I AuditLog.createDataStore: masterLog is not open for writing");
			}
		} catch (Exception e) {
			logger.severe("CWRAA0041E AuditLog.createDataStore: exception [" + e.toString() + "] opening master log");
		}

		logger.exit("CWRAA0042I AuditLog", "createDataStore");
	}
	
	public void createDataStore(Session session) {
		logger.entry("CWRAA0043I AuditLog", "createDataStore(Session)");
		
		try {
			// Unlike the master-log form, this always replaces any FileManager already held.
			fm = dm.openForWrite(session.getName(), "SessionLog.dat");
			logger.info("CWRAA0044I AuditLog.createDataStore: sessionLog fm [" + fm.toString() + "]");
			if (fm.isOpenForWrite() == false) {
				logger.info("CWRAA0045I AuditLog.createDataStore: sessionLog is not open for writing");
			}
		} catch (Exception e) {
			logger.severe("CWRAA0046E AuditLog.createDataStore: exception [" + e.toString() + "] opening session log");
		}
		
		logger.exit("CWRAA0047I AuditLog", "createDataStore");
	}
	
	/**
	 * Persists new entries to the AuditLog
	 */
	public void save() {
		logger.entry("CWRAA0048I AuditLog", "save");

		try {
			if (fm == null) {
				logger.info("CWRAA0049I AuditLog.save: FileManager has not been instantiated");
			} else {
				/*
				 * Check to see if audit log is open for writing.
				 * If open then write current contents of AuditLog to audit log data store.
				 */ 
				if (fm.isOpenForWrite()) {
					logger.info("CWRAA0861I AuditLog.save: write index [" + Integer.toString(this.writeIndex) + "]");
					
					// Starts at writeIndex, so with five entries and writeIndex 3, only entries 3
					// and 4 are written and writeIndex becomes 5.
					Iterator iter = list.listIterator(this.writeIndex);
					
					while (iter.hasNext()) {
						fm.write(iter.next());
					}
					
					fm.flush();
					// Moves forward only after flush returns; if a write or the flush throws,
					// writeIndex keeps its old value and the next save starts there again.
					this.writeIndex = list.size();
				} else {
					logger.info("CWRAA0860I AuditLog.save: AuditLog is not open, fm [" + fm.toString() + "]");
				}
			}
		} catch (Exception e) {
			logger.severe("CWRAA0862E AuditLog.save exception: " + e.toString() + ": " + e.getMessage());
		}

		logger.exit("CWRAA0863E AuditLog", "save");
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean contains(Object o) {
		return list.contains(o);
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public Object[] toArray() {
		return list.toArray();
	}

	public Object[] toArray(Object[] a) {
		return list.toArray(a);
	}

	public boolean add(Object o) {
		return list.add(o);
	}

	public boolean remove(Object o) {
		return false;
	}

	public boolean containsAll(Collection c) {
		return false;
	}

	public boolean addAll(Collection c) {
		return false;
	}

	public boolean addAll(int index, Collection c) {
		return false;
	}
	
	public boolean removeAll(Collection c) {
		return false;
	}

	public boolean retainAll(Collection c) {
		return false;
	}

	public void clear() {
	}

	public Object get(int index) {
		return null;
	}

	public Object set(int index, Object element) {
		return null;
	}

	public void add(int index, Object element) {
	}

	public Object remove(int index) {
		return null;
	}

	public int indexOf(Object o) {
		return 0;
	}

	public int lastIndexOf(Object o) {
		return 0;
	}

	public ListIterator listIterator() {
		return null;
	}

	public ListIterator listIterator(int index) {
		return null;
	}

	public List subList(int fromIndex, int toIndex) {
		return null;
	}
	
	/**
	 * Closes the writer only if one is open; unlike the other methods, a failure here goes to the
	 * caller.
	 */
	public void stopAuditLog() throws Exception {
		if (fm != null && fm.isOpenForWrite()) {
			fm.closeForWrite();
		}
	}
	
}
