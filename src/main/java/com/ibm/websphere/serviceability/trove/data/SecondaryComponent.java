package com.ibm.websphere.serviceability.trove.data;

import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.DirManager;
import com.ibm.igaa.logic.FileManager;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class maintains data and methods to load / store Vector data for this
 * object and to query some properties of the vector.
 */
@SuppressWarnings({ "unchecked", "serial" })
public class SecondaryComponent {

	// Holds the component's objects in memory; excluded from serialization.
	private transient Vector v = null;
	// Index of the first object not yet written; objects below it are treated as stored.
	private int unwrittenIndex = 0;
	private String sessionName = null;
	private String componentName = null;
	private FileManager fm = null;
	private DiagLogger logger = DiagLogger.getInstance();
	private DirManager dm = DirManager.getInstance();

	/**
	 * Creates a new instance of SecondaryComponent.
	 */
	public SecondaryComponent (String sessName, String compName) {
		logger.entry("CWRAA0880I SecondaryComponent", "SecondaryComponent");
		this.sessionName = sessName;
		this.componentName = compName;

		try {
			this.v = new Vector();
			loadSessionComponent();
			// Set after loading so that reloaded objects are not written again; if loading throws,
			// it stays 0 and the next save writes everything in the vector.
			this.unwrittenIndex = v.size();

		} catch (Exception e) {
			logger.severe("CWRAA0881E SecondaryComponent: Unable to load [" + this.sessionName + ":" + this.componentName + "]");
			logger.severe("CWRAA0882E SecondaryComponent: exception [" + e.toString() + "], [" + e.getMessage() + "]");
		}

		logger.exit("CWRAA0883I SecondaryComponent", "SecondaryComponent");
	}

	/**
	 * Loads the stored objects of this component into the vector.
	 *
	 * @throws Exception
	 */
	private void loadSessionComponent() throws Exception {
		logger.entry("CWRAA0884I SecondaryComponent", "loadSessionComponent");
		try {
			this.fm = this.dm.openForRead(this.sessionName, this.componentName);
			
			if (this.fm != null) {
				Object obj;
				// Reads until the FileManager returns null; a null FileManager leaves the vector
				// empty.
				while ((obj = this.fm.read()) != null) {
					this.v.add(obj);
				}
				fm.closeForRead();
			}
		} catch (Exception e) {
			// Throwable.toString appends any message, so only a FileNotFoundException without a
			// message counts as a missing file; every other exception is rethrown.
			if (!e.toString().equals("java.io.FileNotFoundException")) {
				logger.severe("CWRAA0886E SecondaryComponent.loadSessionComponent: exception: [" + e.toString() + "], [" + e.getMessage() + "]");
				logger.severe("CWRAA0887E Exception string: [" + e.toString() + "]");
				if (this.fm != null && this.fm.isOpenForRead()) {
					this.fm.closeForRead();
				}
				throw e;
			}
			logger.info("CWRAA0885W SecondaryComponent.loadSessionComponent: FileNotFoundException: [" + this.componentName + "]");
		}

		logger.exit("CWRAA0888I SecondaryComponent", "loadSessionComponent");
	}

	/**
	 * Writes the objects not yet stored to the component's data store.
	 *
	 * @throws Exception
	 */
	public void saveSessionComponent() throws Exception {
		logger.entry("CWRAA0889I SecondaryComponent", "saveSessionComponent");
		ListIterator iter;
		int unwrittenIdx = 0;
		
		// The objects are marked written before the write; if it fails, the mark is set back so
		// that the next call retries them.
		if ((unwrittenIdx = numObjectsToWrite()) > -1) {
			try {
				this.fm = this.dm.openForWrite(this.sessionName, this.componentName);

				// When the FileManager is open for writing, only the unwritten objects are
				// appended; otherwise the whole vector is written.
				iter = this.fm.isOpenForWrite() ? this.v.listIterator(unwrittenIdx) : this.v.listIterator();
				
				fm.openForWrite(fm.getFilePath());
				while (iter.hasNext()) {
					fm.write(iter.next());
				}
				fm.flush();
			} catch (Exception e) {
				logger.severe("CWRAA0890E SecondaryComponent.saveSessionComponent: exception [" + e.toString() + "], [" + e.getMessage() + "]");
				this.unwrittenIndex = unwrittenIdx;
				throw e;
			}
		}

		logger.exit("CWRAA0891I SecondaryComponent", "saveSessionComponent");
	}

	/**
	 * Stores the complete SecondaryComponent.
	 * 
	 * @throws Exception
	 */
	public void saveAllSessionComponent() throws Exception {
		logger.entry("CWRAA0892I SecondaryComponent", "saveAllSessionComponent");
		ListIterator iter;
		try {
			this.fm = this.dm.openForWrite(this.sessionName, this.componentName);
			// Closes any open writer before reopening it by path, then writes every object; once
			// all are written, unwrittenIndex moves to the end.
			if (this.fm.isOpenForWrite())
				this.fm.closeForWrite();
			
			iter = this.v.listIterator();
			
			fm.openForWrite(fm.getFilePath());
			while (iter.hasNext()) {
				fm.write(iter.next());
			}
			fm.flush();
		} catch (Exception e) {
			logger.severe("CWRAA0893E SecondaryComponent.saveAllSessionComponent: exception [" + e.toString() + "], [" + e.getMessage() + "]");
			throw e;
		}
		this.unwrittenIndex = this.v.size();

		logger.exit("CWRAA0894I SecondaryComponent", "saveAllSessionComponent");
	}

	/**
	 * Returns the size of the vector.
	 *
	 * @return size of the vector.
	 */
	public int size() {
		logger.entry("CWRAA0895I SecondaryComponent", "size");
		int s = -1;

		try {
			// Returns -1 only if the vector is null.
			s = (this.v == null) ? -1 : this.v.size();
		} catch (Exception e) {
			logger.severe("CWRAA0896E SecondaryComponent.size: exception [" + e.toString() + "]");
		}

		logger.exit("CWRAA0897I SecondaryComponent", "size");
		return s;
	}

	/**
	 * Returns an Iterator to the vector associated with this object.
	 *
	 * @return an Iterator; null if an exception occurs.
	 */
	public Iterator iterator() {
		logger.entry("CWRAA0898I SecondaryComponent", "iterator");
		Iterator iter = null;

		try {
			// The iterator is fail-fast: adding an item before iteration ends makes the next call
			// throw ConcurrentModificationException.
			iter = this.v.iterator();
		} catch (Exception e) {
			logger.severe("CWRAA0899E SecondaryComponent.iterator: exception [" + e.toString() + "]");
		}

		logger.exit("CWRAA0900I SecondaryComponent", "iterator");
		return iter;
	}

	/**
	 * Adds the object to the end of the vector.
	 *
	 * @param o The object to be added.
	 *
	 * @throws Exception
	 */
	public void addItem(Object o) throws Exception {
		logger.entry("CWRAA0901I SecondaryComponent", "addItem");

		try {
			this.v.add(o);
		} catch (Exception e) {
			logger.severe("CWRAA0902E SecondaryComponent.addItem: exception [" + e.toString() + "]");
			throw e;
		}

		logger.exit("CWRAA0903I SecondaryComponent", "addItem");
	}

	/**
	 * Returns the object at the specified index.
	 *
	 * @param index The index of the object to be returned.
	 *
	 * @return the object at the index specified; null if an exception occurs.
	 */
	public Object getItem(int index) {
		logger.entry("CWRAA0904I SecondaryComponent", "getItem");
		Object obj = null;

		try {
			// An out-of-range index is logged and gives null, the same result as a stored null.
			obj = this.v.get(index);
		} catch (Exception e) {
			logger.severe("CWRAA0905E SecondaryComponent.getItem(" + Integer.toString(index) + "): exception [" + e.toString() + "]");
		}

		logger.exit("CWRAA0906I SecondaryComponent", "getItem");
		return obj;
	}
	
	// Returns the index of the first unwritten object, or -1 if nothing was added since the last call.
	private int numObjectsToWrite() {
		int t = this.unwrittenIndex;
		
		this.unwrittenIndex = this.v.size();
		
		// E.g. with 3 loaded objects and 2 added, the first call returns 3 and stores 5; a second
		// call with no additions returns -1.
		return (t == this.unwrittenIndex) ? -1 : t;
	}

}
