package com.ibm.igaa.logic;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseHistory;
import com.ibm.esupport.managers.casemgr.IEvent;
import com.ibm.esupport.managers.casemgr.impl.CaseEvent;
import com.ibm.icu.text.MessageFormat;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * navList holds the visited navigation events, and navPointer indexes the page being shown, or is
 * -1 when the list is empty. currentActivity holds a chosen page that add() has not yet recorded.
 */
public class NavigationManager {

  private static ResourceBundle res_msg = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());
  private DiagLogger logger = DiagLogger.getInstance();
  private boolean isHistoryAppended = false;
  private LinkedList navList = null;
  private int navPointer = -1;
  private ICaseHistory activities = null;
  private IEvent currentActivity;
  private String startPage = null;
  private String startPageNonIgaaCase = null;

  //Constructor
  public NavigationManager(){
    this.navList = new LinkedList();
    this.navPointer = -1;
    // The "historyAppend" key must exist, or construction fails. Only the exact value "true"
    // enables append mode, where abandoned history is marked inactive instead of removed.
    ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal");
    String hisAppendStr = bundle.getString("historyAppend");
    if("true".equals(hisAppendStr)){
      this.isHistoryAppended = true;
    }
  }

  /**
   * Set the value of startPage.  Might be null.
   *
   * @param startPage the start page
   */
  public void setStartPage(String startPage) {
    this.startPage = startPage;
  }

  /**
   * Get the current page we are on.  It can be the startpage, or derived from the last entry in the nav history.
   *
   * @return the start page
   */
  public String getCurrentPage() {
    // A pending activity takes priority, then the entry at the pointer. The start page is used
    // only when neither exists.
    if (this.currentActivity!= null) {
      return this.currentActivity.getProperties().getProperty("igaa.event.navigation.page.id");
    } else {
      if (this.navPointer > -1) {
        return ((IEvent)this.navList.get(this.navPointer)).getProperties().getProperty("igaa.event.navigation.page.id");
      }
    }
    return this.startPage;
  }

  /**
   * Assumes the pointer sits on the last entry. A failure to add to the case history is only
   * logged, so the list and the case history can then differ.
   */
  public void add(IEvent activity){
	this.navList.add(activity);
	if(this.activities != null) {
	  try {
        this.activities.getEvents().add(activity);
	  }
	  catch (Exception e) {
        logger.severe(MessageFormat.format(res_msg.getString("CWRAA0667E"), activity.getMessage()));
	  }
	}
    this.navPointer++;
    this.currentActivity = null;
  }

  public synchronized void setCurrentActivity(IEvent activity) {
	this.currentActivity = activity;
  }

  public synchronized IEvent getCurrentActivity() {
	return this.currentActivity;
  }

  public void createHistory(){
    this.navList = new LinkedList();
    this.navPointer = -1;
  }

 public void createHistory(IEvent activity){
   this.createHistory();
   this.add(activity);
 }

  /**
   * Create navigation history from the IGAA case.
   * @param vo the case
   * @param updateHistory whether to keep the last page of the current history
   */
 public void createCaseHistory(ICase vo, boolean updateHistory){
   this.activities = vo.getCaseHistory();
   if (updateHistory) {
     // Keeps only the current last entry as the new one-item history. getLast() throws
     // NoSuchElementException on an empty list.
     this.createHistory((IEvent) this.navList.getLast());
   } else {
     this.createHistory();
   }
 }

 public int getPointer() {
	 return this.navPointer;
 }

 public LinkedList getHistory(){
  return this.navList;
 }

 public List getNavigationEvents() {
   if(this.activities == null) {
	   return null;
   }
   return this.activities.getEventsByType("igaa.event.navigation");
 }

  /**
   * @param caseHistory the case history
   * @param navigationList the navigation events
   * @param navigationPointer the saved navigation pointer
   */
 public void loadNavigation(ICaseHistory caseHistory, LinkedList navigationList, String navigationPointer){
   this.activities = caseHistory;
   this.navList = navigationList;
   // The pointer is saved as text, so a non-numeric value throws NumberFormatException.
   this.navPointer = Integer.parseInt(navigationPointer);
   try {
     this.setCurrentActivity((IEvent)this.navList.get(this.navPointer));
   }
   catch(IndexOutOfBoundsException e)
   {
	   logger.warning(MessageFormat.format(res_msg.getString("CWRAA0670W"), "Navigation Pointer = " + this.navPointer + "\nError Information = " + e.getMessage()));

	   // Fall back to the first activity in the history.
	   this.setCurrentActivity((IEvent)this.navList.get(0));
   }
 }

	/**
	 * Update the navigation history based on the choice and navigation action.
	 * @param request the request carrying the choice
	 * @param navAction the navigation action
	 * @return the page to show next.
	 */
	public String updateNavigation(HttpServletRequest request, String navAction) {
		String prefix = "NavigationManager.updateNavigation: ";
		HttpSession session = request.getSession();
		String choice = request.getParameter("choice");
		String nextPage = null;
		String lastPage = null;
		ICase vo = (ICase) session.getAttribute("currentSession");

		logger.finer(prefix + "navigation history size = " + (this.navList!=null?this.navList.size():0));
		logger.finer(prefix + "navigation pointer = " + this.navPointer);
		logger.finer(prefix + "jump type = " + navAction);
		// lastPage records the page being left. The pointer never drops below 0, so "back" on the
		// first page stays on it.
		if ("back".equals(navAction)) {
			lastPage = ((IEvent)this.navList.get(this.navPointer)).getProperties().getProperty("igaa.event.navigation.page.id");
			logger.finer(prefix + "last page viewed = " + lastPage);
			if (this.navPointer > 0) {
				this.navPointer = this.navPointer - 1;
			} else {
				this.navPointer = 0;
			}
			nextPage = ((IEvent)this.navList.get(this.navPointer)).getProperties().getProperty("igaa.event.navigation.page.id");
			this.currentActivity = null;
			logger.finer(prefix + "nav pointer page = " + nextPage);
		} else if ("next".equals(navAction)){
			if(this.navPointer < (this.navList.size() - 1)) {
				IEvent activity = (IEvent)this.navList.get(this.navPointer + 1);
				// Picking the same page as the next history entry moves forward through history
				// without dropping anything.
				if ((choice != null) && (choice.equals(activity.getProperties().getProperty("igaa.event.navigation.page.id")))) {
					logger.fine("Resume same path");
					navAction = navAction + "_history"; // this will send a value that we'll associate with a title
					nextPage = choice;
					this.navPointer = this.navPointer + 1;
					if (this.navPointer + 1 < this.navList.size()) {
						lastPage = ((IEvent)this.navList.get(this.navPointer + 1)).getProperties().getProperty("igaa.event.navigation.page.id");
					}
					this.currentActivity = null;
				} else {
					logger.fine("Resume New Path");
					if(this.activities!= null) {
						if(this.isHistoryAppended) {
							List events = this.getNavigationEvents();
							int pageCountNew = 0;
							int count = 0;
							// Finds the index just past the current page's active event, counting
							// inactive events between. For example, with all events active and
							// pointer 2, the loop stops at count 3, and events from index 3 on are
							// marked inactive, keeping entries 0 to 2.
							while(pageCountNew <= this.navPointer) {
								IEvent event = (IEvent) events.get(count);
								if("true".equals(event.getProperties().getProperty("igaa.event.navigation.active"))) {
									pageCountNew++;
								}
								count++;
							}
							this.updateEvents(count, events, "false");
						 }
						else {
						   this.removeEvents(this.navPointer + 1);
						}
					}
					// Forward history is dropped, keeping entries 0 through navPointer. The new
					// page stays pending until add() appends it and advances the pointer.
					this.navList = new LinkedList(this.navList.subList(0, this.navPointer + 1));
					IEvent activityDef = new CaseEvent("igaa.event.navigation");
					activityDef.getProperties().setProperty("igaa.event.navigation.page.id", choice);
					this.setCurrentActivity(activityDef);
					nextPage = choice;
				}
			} else if (((choice != null) && (choice.length() > 0)) || (request.getAttribute("NonIGAACaseStartPage") != null)) {
				logger.fine("Normal Next");
				nextPage = (choice == null ? this.startPageNonIgaaCase: choice);
				logger.finer(prefix + "page choice = " + nextPage);
				IEvent activityDef = new CaseEvent("igaa.event.navigation");
				activityDef.getProperties().setProperty("igaa.event.navigation.page.id", nextPage);
				this.setCurrentActivity(activityDef);
			} else {
				logger.warning(res_msg.getString("CWRAA0668W"));
			}
		} else if ("resume".equals(navAction)) {
			String savedPointer = vo.getProperties().getProperty("case-nav-pointer");
			if (savedPointer == null) {
				// We don't have a pointer and button was clicked to continue with the case, so the case should start as a new request.
				this.createCaseHistory(vo, false);
				request.setAttribute("NonIGAACaseStartPage", "NonIGAACaseStartPage");
				navAction = "next";
				session.setAttribute("navAction", navAction);
				return updateNavigation(request, navAction);
			} else {
				List allEvents = vo.getCaseHistory().getEventsByType("igaa.event.navigation");
				LinkedList events = this.getActiveNavigationEvents(allEvents);
				this.loadNavigation(vo.getCaseHistory(), events, savedPointer);
			}
			if (this.navPointer + 1 < this.navList.size()) {
				lastPage = ((IEvent)this.navList.get(this.navPointer + 1)).getProperties().getProperty("igaa.event.navigation.page.id");
			}

		} else {
			// Numeric actions pass with navigation unchanged. Any other unknown action is only
			// logged.
			try {
				Integer.parseInt(navAction);
			} catch (NumberFormatException e) {
				logger.severe(MessageFormat.format(res_msg.getString("CWRAA0669E"), navAction));
			}
		}
		// Stored on every path, so the session always reflects this request's action and last
		// page.
		session.setAttribute("navAction",navAction);
		session.setAttribute("navLastPage", lastPage);
		logger.finer(prefix + "navigation list size updated = " + this.navList.size());
		logger.finer(prefix + "navigation pointer updated = " + this.navPointer);
		return(nextPage);
	}

 private void updateEvents(int fromIndex, List events, String status) {
   if(fromIndex < events.size()) {
	   List list = events.subList(fromIndex, events.size());
	   Iterator iter = list.iterator();

       while(iter.hasNext()){
         IEvent ie = (IEvent)iter.next();
         ie.getProperties().setProperty("igaa.event.navigation.active", status);
       }
   }
 }

 /**
  * Only events of type "igaa.event.navigation" are removed; other case events stay. The index
  * advances only when nothing was removed, because removal shifts the next element into place.
  */
 private void removeEvents(int keptCount){
   List events = activities.getEvents();
   int count = 0;
   int i = 0;
   while(count < events.size()) {
     if("igaa.event.navigation".equals(((IEvent)events.get(i)).getType())) {
      count++;   // Event is present, so increment count.
     }
     i++;
     if(count == keptCount) {
       break;
     }
   }
   while(i< events.size()) {
     if("igaa.event.navigation".equals(((IEvent)events.get(i)).getType())) {
       events.remove(i);
     }
     else   // The pointer is incremented only when the event was not removed.
     i++;
   }
 }

 /**
  * Only the exact property value "true" counts as active. Events with the property missing are
  * left out.
  */
 private LinkedList getActiveNavigationEvents(List events) {
   IEvent event ;
   LinkedList activeEventLinkedList = new LinkedList();
   for(Iterator iter = events.iterator(); iter.hasNext(); )
   {
	 event = (IEvent)iter.next();
     if("true".equals(event.getProperties().getProperty("igaa.event.navigation.active"))) {
       activeEventLinkedList.add(event);
     }
   }
   return activeEventLinkedList;
 }

  public String getStartPageNonIgaaCase() {
    return startPageNonIgaaCase;
  }

  public void setStartPageNonIgaaCase(String startPageNonIgaaCase) {
    this.startPageNonIgaaCase = startPageNonIgaaCase;
  }
}
