package com.ibm.websphere.serviceability.trove.data;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class Session implements java.io.Serializable {
	private String name;
	
	/*
	 * The version of the content that the saved Trove session is associated with.
	 */
	private String contentVersion = null;
	
	/*
	 * The base name of the content bundle that the saved Trove session is associated with. 
	 */
	private String contentBundleName = null;
	
	/*
	 * Path to where the content for the saved Trove session resides.
	 */
	private String contentDirPath = null;
	
	/*
	 * Start page of the content for the saved Trove session.
	 */
	private String contentStartPage = null;
	
	private String source;
    private String symptoms;
    private String comment;
    private String dateProblemOccurred;
    private java.util.Date dateCreated;
    private java.util.Date dateLastSaved;
    /**
     * These three components are transient, so they are not saved. After a session is deserialized
     * they are null until they are set again.
     */
    private transient SecondaryComponent activities;
    private transient SecondaryComponent notes;
    private transient SecondaryComponent artifacts;
    private String lastPage;
    /**
     * The history is saved with the session, so every element put in it must be Serializable.
     * Otherwise saving throws NotSerializableException.
     */
    private LinkedList navigationHistory;
    private int navigationPointer;
    
    public String getName() {
    	return this.name;
    }
    
    /*
     * The version of the content that the saved Trove session is associated with.
     */
    public void setContentVersion(String contentVersion) {
    	this.contentVersion = contentVersion;
    }
    
    /*
     * The version of the content that the saved Trove session is associated with.
     */
    public String getContentVersion() {
    	return this.contentVersion;	
    }
    
    /*
     * The base name of the content bundle that the saved Trove session is associated with. 
     */
    public void setContentBundleName(String contentBundleName) {
    	this.contentBundleName = contentBundleName;
    }
    
    /*
     * The base name of the content bundle that the saved Trove session is associated with. 
     */
    public String getContentBundleName() {
    	return this.contentBundleName;
    }
    
    /**
     * @param contentLocation location where the content for the saved Trove session resides
     */
    public void setContentLocation(String contentLocation) {
    	// This writes the same field as setContentDirPath, so the location and dir-path accessors
    	// always return the same value.
    	this.contentDirPath = contentLocation;
    }
    
    /**
     * @return location where the content for the saved Trove session resides
     */
    public String getContentLocation() {
    	return this.contentDirPath;
    }
    
    /**
     * @param contentDirPath path to where the active content is
     */
    public void setContentDirPath(String contentDirPath) {
    	this.contentDirPath = contentDirPath;
    }

    /**
     * @return path to where the active content is
     */
	public String getContentDirPath() {
		return this.contentDirPath;
	}
	
    /**
     * @param contentStartPageName start page of the content for the saved Trove session
     */
	public void setContentStartPageName(String contentStartPageName) {
		this.contentStartPage = contentStartPageName;
	}

    /**
     * @return start page of the current active content
     */
	public String getContentStartPageName() {
		return this.contentStartPage;
	}
    
    /**
     * @return start page of the current active content
     */
    public String getContentStartPage() {
        return this.contentStartPage;
    }    
    
    /**
     * @param contentStartPageName start page of the content for the saved Trove session
     */
    public void setContentStartPage(String contentStartPageName) {
        // This shares the contentStartPage field with setContentStartPageName. Either setter
        // replaces the value the other one set.
        this.contentStartPage = contentStartPageName;
    }
	
    public void setName( String name ) {
    	this.name = name;
    }
    
    public Date getDateCreated() {
    	return dateCreated;
    }
    
    public Date getDateLastSaved() {
    	return dateLastSaved;
    }
    
    public void setDateCreated( Date d ) {
    	// The Date is kept by reference, so later changes to the caller's object show up here.
    	dateCreated = d;
    }
    
    public void setDateLastSaved( Date d ) {
    	dateLastSaved = d;
    }

	public String getComment() {
		return comment;
	}

	public String getDateProblemOccurred() {
		return dateProblemOccurred;
	}

	public String getSource() {
		return source;
	}

	public String getSymptoms() {
		return symptoms;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDateProblemOccurred(String dateProblemOccurred) {
		this.dateProblemOccurred = dateProblemOccurred;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSymptoms(String symptoms) {
		this.symptoms = symptoms;
	}

	public void setActivities(SecondaryComponent activities) {
		this.activities = activities;
	}

	public SecondaryComponent getActivities() {
		return activities;
	}

	public void setArtifacts(SecondaryComponent artifacts) {
		this.artifacts = artifacts;
	}

	public SecondaryComponent getArtifacts() {
		return artifacts;
	}

	public void setNotes(SecondaryComponent notes) {
		this.notes = notes;
	}

	public SecondaryComponent getNotes() {
		return notes;
	}
	
	public String getLastPage() {
		return lastPage;
	}
	
	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}
	
	/**
	 * Methods for managing the 'back' navigation history.
	 */
	public LinkedList getNavigationHistory() {
		// This returns the stored list itself, not a copy. Changes made through it change the
		// session's history.
		return navigationHistory;
	}
	
	public void setNavigationHistory(LinkedList navigationHistory) {
		this.navigationHistory = navigationHistory;
	}
	
	public int getNavigationPointer() {
		return navigationPointer;
	}
	
	/**
	 * The pointer is stored as given. It is not checked against the size of navigationHistory.
	 */
	public void setNavigationPointer(int navigationPointer) {
		this.navigationPointer = navigationPointer;
	}

	/**
	 * Saved sessions are read back by Java serialization. Changing this value makes previously
	 * saved sessions fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 4801389030388096825L;
}
