/*
 * Copies an object's bean-style properties to and from a properties file by reflection.
 * exportFields reads each non-transient declared field through its matching getter, stores the
 * text form, and writes the file. importFields loads the file and passes each value, converted to
 * the field's type, to the matching setter. Both directions share one Properties instance, so keys
 * loaded or exported earlier stay in it and a later export writes them again. Dates use
 * DATE_FORMAT both ways, which gives one-second precision.
 */
package com.ibm.websphere.serviceability.trove.data;

import com.ibm.igaa.logic.DiagLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

public class FieldExporter {

	private static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss";
	private Properties prop = new Properties();
	private String fileName;

	public FieldExporter(String fileName) {
		this.fileName = fileName;
	}

	public void exportFields(Object o) {
		Class cls = o.getClass();
		// create internal properties file

		Field[] flds = cls.getDeclaredFields();

		// process each field into the property file.
		for (int i = 0; i < flds.length; i++) {
			String fieldName = flds[i].getName();
			boolean add = true;
			// Are we dealing with a transient variable
			if (flds[i].toString().indexOf("transient") != -1)
				add = false;
			if (add) {
				// find the appropriate get method and populate the
				// property file then write the file to disk.
				String getName = "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
				try {
					Method m = cls.getMethod(getName, null);
					Object obj = m.invoke(o, null);
					if (obj instanceof Date) {
						prop.put(fieldName, new SimpleDateFormat(DATE_FORMAT).format(obj));
					} else if (obj != null) {
						prop.put(fieldName, obj.toString());
					}
				} catch (SecurityException e) {
				} catch (NoSuchMethodException e) {

				} catch (IllegalArgumentException e) {
					DiagLogger.getInstance().severe("CWRAA0840 IllegalArgumentException [" + e.getMessage() + "]");
				} catch (IllegalAccessException e) {
					DiagLogger.getInstance().severe("CWRAA0841 IllegalAccessException [" + e.getMessage() + "]");
				} catch (InvocationTargetException e) {
					DiagLogger.getInstance().severe("CWRAA0842 InvocationTargetException [" + e.getMessage() + "]");
				}
			}
		}
		writeProperties(fileName);
	}

	private void writeProperties(String fileName) {
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			// Properties.store also writes a timestamp comment line ahead of the entries.
			prop.store(fos, null);
		} catch (FileNotFoundException e) {
			DiagLogger.getInstance().severe("CWRAA0843 FileNotFoundException [" + e.getMessage() + "]");
		} catch (IOException e) {
			DiagLogger.getInstance().severe("CWRAA0844 IOException [" + e.getMessage() + "]");
		}
	}

	/**
	 * Reads data from external properties file and populates fields to object
	 * 
	 * @param o
	 *            Object to be populated
	 * @return the populated object
	 */
	public Object importFields(Object o) {
		Class c = o.getClass();
		LinkedList tmpLL = null;
		readProperties(fileName);

		// Run thru property file and find matching field and set method
		for (Iterator ito = prop.keySet().iterator(); ito.hasNext();) {
			String fldName = (String) ito.next();
			String setMethod = "set" + Character.toUpperCase(fldName.charAt(0)) + fldName.substring(1);
			String objVal = prop.getProperty(fldName);

			try {
				// A key is skipped silently when the object's class has no field of that exact
				// name, or no public setter taking the field's type.
				Field f = c.getDeclaredField(fldName);
				Method m = o.getClass().getMethod(setMethod, f.getType());
				// Handle primative types and special case of LinkedList
				if (f.getType().equals(int.class)) {
					// A value that is not a valid integer throws NumberFormatException, a subclass
					// of IllegalArgumentException, so it is logged and the key is skipped.
					Integer tmpInt = new Integer(objVal);
					m.invoke(o, tmpInt);
				} else if (f.getType().equals(LinkedList.class)) {
					tmpLL = new LinkedList();
					// Reverses the list's text form: [a, b] loses its brackets, splits on commas
					// into a and space-b, and each part is trimmed, so the elements come back as
					// strings.
					objVal = objVal.replaceAll("[\\[\\]]", "");
					String[] arrStr = objVal.split(",");
			        for(int i=0;i<arrStr.length;i++){
			            tmpLL.add(arrStr[i].trim());
			        }
			        m.invoke(o, tmpLL);
				} else if (f.getType().equals(Date.class)) {
					// handle date field with 1 second precision
					Date tempDate = null;
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					
					try {
						tempDate = sdf.parse(objVal);
					} catch (ParseException e) {
						// A date that cannot be parsed is replaced by the current time instead of
						// failing.
						tempDate = new Date(System.currentTimeMillis());
					}
					m.invoke(o, tempDate);
				} else if (f.getType().equals(File.class)) {
					File tmpFile = new File(objVal);
					m.invoke(o, tmpFile);
				} else if (f.getType().equals(long.class)) {
					Long tmpLong = new Long(objVal);
					m.invoke(o, tmpLong);
				} else if (f.getType().equals(boolean.class)) {				
					// Only the text true, in any letter case, gives true; anything else gives
					// false.
					Boolean tmpBool = new Boolean(objVal);
					m.invoke(o,tmpBool);
				} else {
					// String, and other objects handled here
					m.invoke(o, objVal);
				}
			}
			// if method does not match in sub object still populate
			catch (SecurityException e) {
				DiagLogger.getInstance().severe("CWRAA0848 SecurityException [" + e.getMessage() + "]");
			} catch (NoSuchFieldException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
				DiagLogger.getInstance().severe("CWRAA0845 IllegalArgumentException [" + e.getMessage() + "]");
			} catch (InvocationTargetException e) {
				DiagLogger.getInstance().severe("CWRAA0846 InvocationTargetException [" + e.getMessage() + "]");
			} catch (IllegalAccessException e) {
				DiagLogger.getInstance().severe("CWRAA0847 IllegalAccessException [" + e.getMessage() + "]");
			}
		}
		return o;
	}

	private void readProperties(String fileName) {
		// A missing or unreadable file is ignored and prop keeps whatever it held, so the import
		// still runs over those keys.
		try (FileInputStream in = new FileInputStream(fileName)) {
			prop.load(in);
		} catch (IOException e) {
		}
	}

}
