/*
 * Serializable record of one session: descriptive text, creation and last-save dates, navigation
 * state, and the version, bundle name, directory and start page of its content. The three
 * SecondaryComponent references are transient, so default serialization skips them, and a
 * deserialized Session holds null for each until the setters supply them. writeObject puts
 * serialVersionUID as a long ahead of the default fields, and readObject consumes it first. The
 * two must stay in step, and any stream read here needs that leading long.
 */
package com.ibm.igaa.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class Session implements Serializable
{
	// MasterLog/Session Info
	private String name;
	private String source;
	private String symptoms;

	private String comment;
	private String dateProblemOccurred;
	/**
	 * Both dates are stored and returned by reference, so a caller that changes a returned Date
	 * changes this session.
	 */
	private java.util.Date dateCreated;
	private java.util.Date dateLastSaved;

	private transient SecondaryComponent activities;
	private transient SecondaryComponent notes;
	private transient SecondaryComponent artifacts;

	// The last page the user viewed 
	private String lastPage;
	// The history of pages visited by user
	private LinkedList navigationHistory;
	// The pointer to the current position in navigation history list
	private int navigationPointer;
	private String contentVersion = null;
	private String contentBundleName = null;
	private String contentDirPath = null;
	private String contentStartPage = null;
	
	public void setContentVersion(String contentVersion)
	{
		this.contentVersion  = contentVersion;
	}
	
	public String getContentVersion()
	{
		return contentVersion;
	}

	public void setContentBundleName(String contentBundleName)
	{
		this.contentBundleName  = contentBundleName;
	}

	public String getContentBundleName()
	{
		return contentBundleName;
	}

	/**
	 * Stores the content directory path, which getContentLocation returns from the same field.
	 */
	public void setContentLocation(String contentDirPath)
	{
		this.contentDirPath = contentDirPath;
	}
	
	public String getContentLocation()
	{
		return contentDirPath;
	}

	public void setContentStartPageName(String contentStartPageName)
	{
		this.contentStartPage = contentStartPageName;
	}

	public String getContentStartPageName()
	{
		return contentStartPage;
	}

	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public java.util.Date getDateCreated()
	{
		return dateCreated;
	}

	public java.util.Date getDateLastSaved()
	{
		return dateLastSaved;
	}

	public void setDateCreated(java.util.Date dCreated)
	{
		dateCreated = dCreated;
	}

	public void setDateLastSaved(java.util.Date dLast)
	{
		dateLastSaved = dLast;
	}

	public String getComment()
	{
		return comment;
	}

	public String getDateProblemOccurred()
	{
		return dateProblemOccurred;
	}

	public String getSource()
	{
		return source;
	}

	public String getSymptoms()
	{
		return symptoms;
	}

	public void setComment(String newComment)
	{
		comment = newComment;
	}

	public void setDateProblemOccurred(String newDateProblemOccurred)
	{
		this.dateProblemOccurred = newDateProblemOccurred;
	}

	public void setSource(String newSource)
	{
		source = newSource;
	}

	public void setSymptoms(String newSymptoms)
	{
		this.symptoms = newSymptoms;
	}

	public void setActivities(SecondaryComponent activities)
	{
		this.activities = activities;
	}

	public SecondaryComponent getActivities()
	{
		return activities;
	}

	public void setArtifacts(SecondaryComponent artifacts)
	{
		this.artifacts = artifacts;
	}

	public SecondaryComponent getArtifacts()
	{
		return artifacts;
	}

	public void setNotes(SecondaryComponent notes)
	{
		this.notes = notes;
	}

	public SecondaryComponent getNotes()
	{
		return notes;
	}

	public String getLastPage()
	{
		return lastPage;
	}

	public void setLastPage(String lastPage)
	{
		this.lastPage = lastPage;
	}

	public LinkedList getNavigationHistory()
	{
		return navigationHistory;
	}

	public void setNavigationHistory(LinkedList navigationHistory)
	{
		this.navigationHistory = navigationHistory;
	}

	public int getNavigationPointer()
	{
		return navigationPointer;
	}

	public void setNavigationPointer(int navigationPointer)
	{
		this.navigationPointer = navigationPointer;
	}

	/**
	 * Skips the serial version written by writeObject, then reads the default fields.
	 * 
	 * @param s
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
	{
		// The long is read and discarded, not checked against serialVersionUID. Without this read,
		// defaultReadObject would start inside that long and fail.
		s.readLong();
		s.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		s.writeLong(serialVersionUID);
		s.defaultWriteObject();
	}
	
	/**
	 * Fixes the class's serialization identity, so compatible field changes keep older streams
	 * readable. The same value is also the long written first by writeObject.
	 */
	private static final long serialVersionUID = 3043330640294424006L;

}
