/*
 * Holds one component of a session as an in-memory Vector of objects, backed by a file that
 * DirManager resolves from the session and component names. The constructor reads every stored
 * object into the Vector and sets unwrittenIndex to that count. saveSessionComponent then appends
 * only objects added later, while saveAllSessionComponent rewrites the whole Vector. The read
 * helpers log their failures and return null or -1 instead of throwing.
 */
package com.ibm.igaa.data;

import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.DirManager;
import com.ibm.igaa.logic.FileManager;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

// The session is the upper (and primary) component of the data structure. It can be considered to be like a folder.
// The objects contained within the session are considered to be secondary and so they are
// labelled as such in the nomenclature.

// We store what is already written in the file, and then only add to this to the SecondaryComponent.
public class SecondaryComponent
{
	// Getting the resource bundle.
	private static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());

	private transient Vector v = null;
	/**
	 * Index of the first item not yet written to the file; numObjectsToWrite advances it, and both
	 * save methods depend on it.
	 */
	private int unwrittenIndex = 0;
	private String sessionName = null;
	private String componentName = null;
	private FileManager fm = null;
	private DiagLogger logger = DiagLogger.getInstance();
	private DirManager dm = DirManager.getInstance();

	public SecondaryComponent(String sessionName, String componentName)
	{
		logger.entry("SecondaryComponent", "SecondaryComponent");
		this.sessionName = sessionName;
		this.componentName = componentName;
		try
		{
			v = new Vector();
			loadSessionComponent();
			// Runs only if loading succeeds. After a failure the marker stays 0, so the next
			// incremental save covers whatever items were loaded before the error.
			unwrittenIndex = v.size();
		}
		catch (Exception e)
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0636E"), new Object[] { this.sessionName, this.componentName }));
		}
		logger.exit("SecondaryComponent", "SecondaryComponent");
	}

	private void loadSessionComponent() throws Exception
	{
		logger.entry("SecondaryComponent", "loadSessionComponent");
		try
		{
			// Reads until FileManager.read returns null. A missing file only logs a warning and
			// leaves the Vector empty; other errors close the reader and propagate to the
			// constructor.
			fm = this.dm.openForRead(this.sessionName, this.componentName);			
			if (fm != null) 
			{
				Object a;

				while ((a = fm.read()) != null)
				{
					v.add(a);
				}
				fm.closeForRead();
			}
		}
		catch (FileNotFoundException e)
		{
			logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0637W"), new Object[] { this.componentName }));
		}
		catch (Exception e)
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0638E"), new Object[] { e.getMessage() }));
			if (fm != null && fm.isOpenForRead())
				fm.closeForRead();
			throw e;
		}
		logger.exit("SecondaryComponent", "loadSessionComponent");
	}

	public void saveSessionComponent() throws Exception
	{
		logger.entry("SecondaryComponent", "saveSessionComponent");
		ListIterator e;
		int numObjectsToWrite;
		// numObjectsToWrite moves the marker to the current size before writing; a write that
		// fails sets it back, so the next call repeats it. A result of -1 means nothing new.
		if ((numObjectsToWrite = numObjectsToWrite()) > -1)
		{
			try
			{
				fm = this.dm.openForWrite(this.sessionName, this.componentName);
				// When the writer is already open, only the tail from the returned index is
				// written; otherwise the iterator starts at 0 and every item is written. Example:
				// with marker 3 and six items, items 3 to 5 are written.
				e = fm.isOpenForWrite() ? v.listIterator(numObjectsToWrite) : v.listIterator();
				fm.openForWrite(fm.getFilePath());
				while (e.hasNext())
				{
					fm.write(e.next());
				}
				fm.flush();
			}
			catch (Exception exc)
			{
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0639E"), new Object[] { exc.getMessage() }));
				unwrittenIndex = numObjectsToWrite;
				throw exc;
			}
		}
		logger.exit("SecondaryComponent", "saveSessionComponent");
	}

	public void saveAllSessionComponent() throws Exception
	{
		logger.entry("SecondaryComponent", "saveAllSessionComponent");
		try
		{
			fm = this.dm.openForWrite(this.sessionName, this.componentName);
			// An open writer is closed before openForWrite is called again with the file path. The
			// marker moves to the full size only after the flush, so a failure leaves it
			// unchanged.
			if (fm.isOpenForWrite())
				fm.closeForWrite();

			ListIterator e = v.listIterator();
			fm.openForWrite(fm.getFilePath());
			while (e.hasNext())
			{
				fm.write(e.next());
			}
			fm.flush();
		}
		catch (Exception exc)
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0640E"), new Object[] { exc.getMessage() }));
			throw exc;
		}
		unwrittenIndex = v.size();
		logger.exit("SecondaryComponent", "saveAllSessionComponent");
	}

	public int size()
	{
		logger.entry("SecondaryComponent", "size");
		int size = -1;
		try
		{
			// Returning -1 tells a missing Vector apart from an empty one.
			size = (v == null) ? -1 : v.size();
		}
		catch (Exception e)
		{
			logger.fine("SecondaryComponent.size: exception [" + e.toString() + "]");
		}
		logger.exit("SecondaryComponent", "size");
		return size;
	}

	public ListIterator iterator()
	{
		logger.entry("SecondaryComponent", "iterator");
		ListIterator it = null;
		try
		{
			it = v.listIterator();
		}
		catch (Exception e)
		{
			logger.fine("SecondaryComponent.iterator: exception [" + e.toString() + "]");
		}
		logger.exit("SecondaryComponent", "iterator");
		return it;
	}

	public void addItem(Object a) throws Exception
	{
		logger.entry("SecondaryComponent", "addItem");
		try
		{
			v.add(a);
		}
		catch (Exception e)
		{
			logger.fine("SecondaryComponent.addItem: exception [" + e.toString() + "]");
			throw e;
		}
		logger.exit("SecondaryComponent", "addItem");
	}

	public void removeItems(int begIndex, int endIndex)
	{
		// Removes items from begIndex up to but not including endIndex; an empty or reversed range
		// does nothing.
		if (begIndex < endIndex)
		{
			List subList = v.subList(begIndex, endIndex);
			subList.clear();
		}
	}

	/**
	 * Invoke a method on a range of items in the vector.
	 * 
	 * @param begIndex
	 * @param endIndex
	 * @param methodName
	 * @param methodParmClazz
	 * @param value
	 */
	public void updateItems(int begIndex, int endIndex, String methodName, Class[] methodParmClazz, Object[] value)
	{
		if (begIndex < endIndex)
		{
			List subList = v.subList(begIndex, endIndex);
			Object a = null;
			Class clazz = null;
			Method method = null;
			Iterator it = subList.iterator();
			try
			{
				// Looks up a public method by name and parameter types on each item's own class,
				// so items of different classes can be mixed. The first failure is logged and
				// stops the loop, leaving earlier items changed. Example: for range 2 to 5 with a
				// failure on item 3, only item 2 is updated.
				while (it.hasNext())
				{
					a = it.next();
					clazz = a.getClass();
					method = clazz.getMethod(methodName, methodParmClazz);
					method.invoke(a,value);
				}
			}
			catch (Exception e)
			{
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0641E"), new Object[] { methodName }));
			}
		}
	}
	
	public Object getItem(int index)
	{
		logger.entry("SecondaryComponent", "getItem");
		Object o = null;
		try
		{
			// An out-of-range index is logged, and null is returned.
			o = v.get(index);
		}
		catch (Exception e)
		{
			logger.fine("SecondaryComponent.getItem(" + Integer.toString(index)+"): exception [" + e.toString() + "]");
		}
		logger.exit("SecondaryComponent", "getItem");
		return o;
	}

	private int numObjectsToWrite()
	{
		// The marker moves before any write happens. Example: marker 3 and size 5 return 3 and
		// move the marker to 5, and a second call then returns -1.
		int index = unwrittenIndex;
		unwrittenIndex = v.size();
		return (index == unwrittenIndex) ? -1 : index;
	}
}
