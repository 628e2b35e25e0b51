/*
 * Keeps audit entries in an in-memory linked list and appends them to a data file through a
 * FileManager obtained from DirManager. A createDataStore call must come before save, which
 * otherwise only logs: the no-argument form opens the master log once, and the ICase form opens a
 * per-case session log. Entries appended with add are written by save starting at writeIndex,
 * which then moves to the list size. Each save therefore writes only the entries added since the
 * last save that succeeded. stopAuditLog closes the writer.
 */
package com.ibm.igaa.data;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.DirManager;
import com.ibm.igaa.logic.FileManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;

public class AuditLog implements List, Serializable
{
	private static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());

	private LinkedList list;
	/**
	 * Position in the list of the first entry not yet written; entries before it are already in
	 * the file.
	 */
	private int writeIndex;
	private DirManager dm;
	private FileManager fm;
	private DiagLogger logger;

	public AuditLog()
	{
		list = new LinkedList();
		writeIndex = 0;
		dm = DirManager.getInstance();
		// Stays null until a createDataStore call, and both save and stopAuditLog check for that
		// before touching it.
		fm = null;
		logger = DiagLogger.getInstance();
	}

	public void createDataStore()
	{
		logger.entry("AuditLog",  "createDataStore()");
		try
		{
			// The master log is opened only while no writer is held, so repeated calls reuse the
			// same FileManager. A writer already opened by the ICase form is kept instead of being
			// replaced.
			if (this.fm == null)
			{
				logger.fine("AuditLog.createDataStore: opening masterLog for writing");
				this.fm = this.dm.openForWrite(null, "MasterLog.dat");
			}
			logger.fine("AuditLog.createDataStore: masterLog fm [" + this.fm.toString()+ "]");
			if (!this.fm.isOpenForWrite())
			{
				logger.fine("AuditLog.createDataStore: masterLog is not open for writing");
			}
		}
		catch (Exception e)
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0634E"), new Object[] { e }));
		}
		logger.exit("AuditLog", "createDataStore");
	}

	public void createDataStore(ICase iCase)
	{
		logger.entry("AuditLog",  "createDataStore(Session)");
		try 
		{
			// Replaces any writer already held with one for SessionLog.dat under the case's
			// display name.
			this.fm = this.dm.openForWrite(iCase.getDisplayName(), "SessionLog.dat");
			logger.fine("AuditLog.createDataStore: sessionLog fm [" + this.fm.toString() + "]");
			if (!this.fm.isOpenForWrite())
			{
				logger.fine("AuditLog.createDataStore: sessionLog is not open for writing");
			}
		}
		catch (Exception e)
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0635E"), new Object[] { e.getMessage() }));
		}
		logger.exit("AuditLog", "createDataStore");
	}

	public void save()
	{
		logger.entry("AuditLog", "save");
		try
		{
			if (fm == null)
			{
				logger.fine("AuditLog.save: FileManager has not been instantiated");
			}
			else if (fm.isOpenForWrite())
			{
				logger.fine("AuditLog.save: write index [" + Integer.toString(writeIndex)+"]");
				// Example: with five entries and writeIndex 3, entries 3 and 4 are written and
				// flushed, and writeIndex becomes 5. An exception before that assignment leaves
				// writeIndex at 3 and is logged only at finest level.
				for (ListIterator e = this.list.listIterator(writeIndex); e.hasNext(); )
				{
					this.fm.write(e.next());
				}
				this.fm.flush();
				writeIndex = this.list.size();
			}
			else
			{
				logger.fine("AuditLog.save: AuditLog is not open, fm [" + this.fm.toString() + "]");
			}
		}
		catch (Exception e)
		{
			logger.finest("AuditLog.save exception: " + e.toString() + ": " + e.getMessage());
		}
		logger.exit("AuditLog", "save");
	}
	
	public int size()
	{
		return list.size();
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public boolean contains(Object o)
	{
		return list.contains(o);
	}

	public Iterator iterator()
	{
		return list.iterator();
	}

	public Object[] toArray()
	{
		return list.toArray();
	}

	public Object[] toArray(Object[] a)
	{
		return list.toArray(a);
	}
	
	public boolean add(Object o)
	{
		return list.add(o);
	}

	public boolean remove(Object o)
	{
		return false;
	}

	public boolean containsAll(Collection c)
	{
		return false;
	}

	public boolean addAll(Collection c)
	{
		return false;
	}

	public boolean addAll(int index, Collection c)
	{
		return false;
	}

	public boolean removeAll(Collection c)
	{
		return false;
	}

	public boolean retainAll(Collection c)
	{
		return false;
	}

	public void clear()
	{
	}

	public Object get(int index)
	{
		return null;
	}

	public Object set(int index, Object element)
	{
		return null;
	}

	public void add(int index, Object element)
	{
	}

	public Object remove(int index)
	{
		return null;
	}

	public int indexOf(Object o)
	{
		return 0;
	}

	public int lastIndexOf(Object o)
	{
		return 0;
	}

	public ListIterator listIterator()
	{
		return null;
	}

	public ListIterator listIterator(int index)
	{
		return null;
	}

	public List subList(int fromIndex, int toIndex)
	{
		return null;
	}
	
	/**
	 * Closes AuditLog when stopping session
	 * 
	 * @throws Exception
	 */
	public void stopAuditLog() throws Exception
	{
		if (fm != null && fm.isOpenForWrite())
		{
			this.fm.closeForWrite();
		}
	}
}
