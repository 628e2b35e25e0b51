/*
 * Serves a guided, page-by-page workflow over saved "activity sessions", which are cases kept by
 * the case manager service, along with the notes, files, history and preferences that belong to
 * them. doGet routes on the box parameter, the Next, Back and Cancel buttons and the admin and
 * validate flags. doPost handles form actions such as notes, file artifacts, preferences, resume,
 * delete and export. All per-user state lives in HttpSession attributes, chiefly "currentSession"
 * (the ICase), "navigation" (the NavigationManager), "navAction", "pageOutput", "userLocale" and
 * the viewer bundles. Navigation requests render the next page into "pageOutput" and answer with
 * JSON, and a later box=gdml request writes that stored HTML. The static services are set up by
 * init(), and initializeHttpSession must have run before any handler that reads the session's
 * bundles or navigation manager.
 */
package com.ibm.igaa.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerHelper;
import com.ibm.esupport.managers.casemgr.CaseManagerLoader;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IEvent;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.impl.Case;
import com.ibm.esupport.managers.casemgr.impl.CaseArtifact;
import com.ibm.esupport.managers.casemgr.impl.CaseEvent;
import com.ibm.esupport.managers.casemgr.impl.Note;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.igaa.data.Host;
import com.ibm.igaa.data.Preferences;
import com.ibm.igaa.logic.Auditor;
import com.ibm.igaa.logic.ContentManager;
import com.ibm.igaa.logic.ContentProcessor;
import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.DirManager;
import com.ibm.igaa.logic.HostManager;
import com.ibm.igaa.logic.NavigationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * One servlet instance serves every user, so the static fields below are shared by all requests,
 * while anything specific to one user is kept in that user's HttpSession.
 */
public class Controller extends HttpServlet {
	
//  Auditor
	private static Auditor auditor=null;
//	DiagLogger
	private static DiagLogger 		 logger     =null;
//	A handle on the case service
	private static ICaseManagerService csm;
//	Content Manager
	private static ContentManager contentManager =null;
//	A handle on the message bundle
	private static ResourceBundle messageBundle=java.util.ResourceBundle.getBundle("com.ibm.igaa.properties.messages",java.util.Locale.getDefault());
//	A handle on the directory manager
	private static DirManager dirm=null;
	
//	Data directory on the file system
	public static String dataRealPath=null;
	
	/**
	 * The order of the checks below decides which handler wins: session creation first, then gdml,
	 * Next, Back, Cancel, admin, name validation, the box views, and finally a session reset with
	 * a redirect. Creating or updating a case does not return, so the same Next request carries on
	 * into handleNextButton and its JSON gains "createdSession" or "updatedSession".
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException  
	{
		final String logHead 			= 	"Controller.doGet: ";
		logger.entry("Controller","doGet()");
		
//		Force input to be UTF-8
		try 
		{
			// The encoding must be set before the first getParameter call, because the container
			// decodes the parameters only once.
			request.setCharacterEncoding("UTF-8");
		} 
		catch (java.io.UnsupportedEncodingException e1) 
		{
			logger.severe(messageBundle.getString("CWRAA0601E")); 
		} 
		
//		Get the required parameters
		String box				=	request.getParameter("box");
		String validate 		= 	request.getParameter("validate");
		String admin            =   request.getParameter("admin");
		String pageId 			= 	request.getParameter("pageId");
		String source 			= 	request.getParameter("source");
		String cancelButton		=   request.getParameter("CancelButton");
		String nextButton		=	request.getParameter("NextButton");
		String backButton		=	request.getParameter("BackButton");
		
//		Get the IHttpSession and sessions
		HttpSession httpSession           =  request.getSession();
		// Logs the HTTP session id together with the requested box for tracing.
		logger.info(MessageFormat.format(messageBundle.getString("CWRAA0602I"), httpSession.getId(), box));
		
//		Disable the server side HTTP session timeout
		if (httpSession.getMaxInactiveInterval() > 0) {
			// A negative interval means the container never expires this session, so the user's
			// case and navigation stay alive for as long as the browser keeps the session cookie.
			httpSession.setMaxInactiveInterval(-1);
		}
		
//		Get the current case
		ICase  curCase=(ICase)        httpSession.getAttribute("currentSession");
		
//		Get our navigation manager
		NavigationManager    nm=(NavigationManager)httpSession.getAttribute("navigation");

//		JSON string used to communicate with the browser.
//		Depending on the request it receives:
//		curCase.getDisplayName()  --> The name of the current case
//		curCase.getLastModified() --> Time/date stamp for when the current case was last saved
//		nm.getPointer()           --> The current workflow pointer
		
		StringBuffer  JSONupdate=new StringBuffer("{");
		
//		Handle next and back buttons
//		Here also handle the first pass when we create a Case...
		if ( ("sessions-new".equals(box)) && ((nextButton!=null)&&(nextButton.length()>0)) && (backButton==null))
		{
			// A Next press on the new-session form creates the case on the first pass; on later
			// passes the existing case's metadata is rewritten from the same form.
			if (curCase==null)
			{
				try 
				{
					// On success the new case is stored in the session and "createdSession" is
					// appended with its trailing comma, so generateNavResponse can add more keys
					// after it.
					handleCaseCreate(request,JSONupdate);
				} 
				catch (com.ibm.esupport.managers.casemgr.CaseException e) 
				{
					// If creation fails, the JSON is answered without moving navigation or
					// rendering a page, so the browser stays on the form.
					logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0607E"), e.toString()));
					generateNavResponse(request,response,JSONupdate);
					return;
				}	
			}
			else
			{
				// Overwrites the case's form-derived properties and saves the case; the navigation
				// step that follows runs unchanged.
				handleUpdateCase(request,response);
				JSONupdate.append("\"updatedSession\":\"success\",");
			}
			
		}
		
		// Writes the page HTML that an earlier Next or Back stored in the session, or renders the
		// current page if nothing is stored.
		if ("gdml".equals(box))
		{
			generatePageHTML(request,response);
			logger.exit("Controller","doGet()");
			return;
		}
		else
		{
			if ( (nextButton!=null) && (nextButton.length()>0))
			{
				// Any non-empty NextButton value counts as a Next press, including the one that
				// has just created or updated a case.
				handleNextButton(request,response,nm,JSONupdate);
				logger.exit("Controller","doGet()");
				return;
			}
			else
			{	
				if ( (backButton!=null) && (backButton.length()>0))
				{
					// Back is checked only after Next, so a request carrying both buttons is
					// treated as Next.
					handleBackButton(request,response,nm,JSONupdate);
					logger.exit("Controller","doGet()");					
					return;
				}
				else
				{
//					If cancel button is pressed, the cancelButton string tells which kind of cancel was requested
					if (cancelButton!=null)
					{
						// Any CancelButton value, even an empty one, ends the session; its text
						// decides whether the case is saved.
						handleCasePause(cancelButton,JSONupdate,request,response);
						return;
					}
					else
					{					
						if ( (admin!=null) && (admin.length()>0))
						{
							// Runs the admin command and returns without writing a response body.
							handleAdminCommands(admin);
							return;
						}
						else
						{
							// Answers with <response>fail</response> when the name is taken and
							// <response>success</response> when it is free.
							if ("session-new".equals(validate)) {
								generateSessionNameValidation(response,request.getParameter("session-name"));
								return;
							}
							
							// Both the saved-sessions view and the resume view use the same
							// listing; the box value is echoed as the <owner> element.
							if (("sessions".equals(box)) || ("resumeCases".equals(box))) {
								generateSessionListHTML( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
					
							// Returns the user locale and whether localized content exists, as
							// JSON.
							if ("locale".equals(box))
							{
								generateLocale(request,response);
								return;
							}
							
							if ("box_files".equals(box))
							{
								generateSessionFilesHTML(request,response);
								logger.exit("Controller","doGet()");
								return;							
							}
								
							if ("box_information".equals(box))
							{
								generateSessionInformation( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
								
							if ("notes".equals(box)) {
								generateSessionNotes( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
								
							if ("trail".equals(box)) {
								generateSessionTrail( request, response );
								logger.exit("Controller","doGet()");
								return;
							}					
							
							if ("locale".equals(box))
							{
								generateLocale( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
							
							if ("box_files".equals(box))
							{
								generateSessionFilesHTML( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
							
							if ("box_information".equals(box)) 
							{
								generateSessionInformation( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
								 
							if ("notes".equals(box)) {
								generateSessionNotes( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
								 
							if ("trail".equals(box)) {
								generateSessionTrail( request, response );
								logger.exit("Controller","doGet()");
								return;
							}
							
							if ("glossary".equals(box)) {
								generateGlossaryHTML(request,response);
								logger.exit("Controller","doGet()");
								return;
							}
								
							
							// Any request that matches none of the cases above rebuilds the
							// session state (locale, bundles, a fresh NavigationManager,
							// preferences) before redirecting to the home page. This is how a
							// first visit gets its session set up.
							initializeHttpSession( request );
							
//							Redirect the page and return
							
							logger.fine(logHead + " Redirecting to home page...");
							// The query string is built one parameter at a time: the first one
							// gets "?" and the next gets "&". For example, pageId=P1 and source=S
							// give /index.jsp?pageId=P1&source=S; the values are appended as
							// received.
							String redirect = "/index.jsp";
							if ( pageId != null )
							{
								redirect += (redirect.indexOf("?") > -1) ? "&" : "?";
								redirect += "pageId=" + pageId;
							}
							if ( source != null )
							{
								redirect += (redirect.indexOf("?") > -1) ? "&" : "?";
								redirect += "source=" + source;
							}
							// The context path is prefixed so the redirect stays inside this web
							// application wherever it is deployed.
							response.sendRedirect( request.getContextPath() + redirect );
							logger.exit("Controller","doGet()");
		
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Copies the form fields into the current case's properties, with audit entries that record
	 * the properties before and after, then persists the case through the case service.
	 */
	public void handleUpdateCase (HttpServletRequest request, HttpServletResponse response)
	throws IOException
	{
			logger.entry("Controller", "handleUpdateCase");
			final String     logHead      =      "Controller.handleUpdateCase: ";
			HttpSession httpSession       =      request.getSession();
			
			logger.info(logHead + "HTTP Session ID: [" + httpSession.getId() + "]");
			ICase curCase = (ICase) httpSession.getAttribute("currentSession");
//			Update the case meta data (properties) with the data from the form

		
			if ( curCase!=null)
			{
				// Records the old property set first, so the audit trail shows both sides of the
				// change.
				auditor.log(logHead + "User requested to update case metadata from[" + curCase.getProperties() + "]");
				logger.info("Updating case: [" + curCase.getDisplayName() + "]");
				setCaseProperties( request, curCase);
				auditor.log(logHead + "User finished updating case metadata to[" + curCase.getProperties() + "]");
			}
			// Persists the case so the new metadata survives a restart and shows up in the
			// saved-session list.
			csm.saveCase( curCase );
			logger.exit("Controller", "handleUpdateCase");			
	}
	
	/**
	 * Order matters here: audit the tool launch, move navigation forward, render the new page into
	 * the session, save the case with its new position, then send JSON. The stored page is fetched
	 * by a later gdml request.
	 */
	private void handleNextButton(HttpServletRequest request, HttpServletResponse response, NavigationManager nm, StringBuffer JSONupdate)
	throws IOException
	{
//		Log whether the tool was launched on a tools page
		checkToolLaunch(request);
				
		// Moves the navigation manager forward; generatePageHTML reads the new current page from
		// it just afterwards.
		nm.updateNavigation( request, "next");
		// Passing true stores the HTML in "pageOutput" instead of writing it, because this
		// response must carry only the JSON.
		generatePageHTML(request,response,true);
			
		// Saving after the navigation update stores the new case-last-page and case-nav-pointer in
		// the case.
		saveActivitySession(request);
		generateNavResponse(request,response,JSONupdate);
	}
	
	/**
	 * Mirrors handleNextButton with a "back" step, but without the tools-page audit.
	 */
	private void handleBackButton(HttpServletRequest request, HttpServletResponse response, NavigationManager nm, StringBuffer JSONupdate)
	throws IOException
	{
		logger.fine("Normal Back"); 
		nm.updateNavigation(request, "back");
		generatePageHTML(request, response, true);
		
		saveActivitySession(request);
		generateNavResponse(request,response,JSONupdate);
	}
	
//	Writes the JSON response after the back or next buttons are hit
	private void generateNavResponse(HttpServletRequest request, HttpServletResponse response, StringBuffer JSONupdate)
	{
		// Adds the case name and last-saved time when a case exists, then closes the object with
		// the navigation pointer, for example
		// {"updatedSession":"success","currentActivitySession":"My
		// case","sessionLastsaved":"…","navPointer":"3"}.
		HttpSession httpSession = request.getSession();
		java.util.Locale locale = (java.util.Locale)httpSession.getAttribute("userLocale");		
		ICase            curCase=(ICase)        httpSession.getAttribute("currentSession");		
		NavigationManager    nm=(NavigationManager)httpSession.getAttribute("navigation");

		if (curCase!=null)
		{
			// Short date and medium time, formatted in the locale stored for this session.
			DateFormat df =DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM,locale);
			String lastSaved=null;
			// getLastModified is reached through the Case implementation class, so the current
			// case must be that class.
			java.util.Date d = ((Case)curCase).getLastModified();
			if (d!=null)
			{
				lastSaved=df.format(d);
			}
			// The display name is escaped because it is user input; the formatted date is written
			// as is, and when no modification time exists the text null is written inside the
			// quotes.
			JSONupdate.append( "\"currentActivitySession\":\""+escapeJSON(curCase.getDisplayName())+"\",");
			JSONupdate.append( "\"sessionLastsaved\":\""+lastSaved+"\",");
		}
		
//		Add navPointer to JSON
		JSONupdate.append( "\"navPointer\":\""+nm.getPointer()+"\"}");
		
		
		// writeResponse adds the no-cache headers, so the browser always asks again for navigation
		// state.
		writeResponse( response, "text/json", JSONupdate.toString());

	}

	
	
	
	/**
	 * Acts only when the request carries a toolsPage parameter, and then audits whether anything
	 * is stored under "toolLaunched" in the session. It has no effect on navigation.
	 */
	private void checkToolLaunch(HttpServletRequest request)
	{
		final String logHead 			= 	"Controller.checkToolLaunch: ";

		HttpSession httpSession=request.getSession();
		String toolsPageIndicator=request.getParameter("toolsPage");
		if (toolsPageIndicator != null)
		{
			String toolLaunched=(String)httpSession.getAttribute("toolLaunched");
			if (toolLaunched!=null)
			{
				auditor.log(logHead+"User has launched the tool on a tools page before moving to the next page");
			}
			else
			{
				auditor.log(logHead+"User has not launched the tool on a tools page before moving to the next page");
			}
		}
	}
	
//	Handle the cancel button
	private void handleCasePause(String cancelButton, StringBuffer JSONupdate, HttpServletRequest request, HttpServletResponse response)
	throws IOException
	{
		// The case and the viewer bundle are read before the session is invalidated, because an
		// invalidated session can no longer be asked for attributes.
		HttpSession httpSession=request.getSession();
		ICase       curCase=(ICase)        httpSession.getAttribute("currentSession");

		ResourceBundle viewerBundle       =(ResourceBundle)httpSession.getAttribute("viewerResourceBundle");
		// The localized "stop session" label is the one cancel value that leads to a save.
		String stopSession=viewerBundle.getString("viewer.main.stopsession");

//		Kill the Http session
		httpSession.invalidate();
		 
			// After invalidation, this method keeps working only with the values read above.
			logger.fine("Controller.doGet: cancelType ["+cancelButton+"]");
			
			// Compares with a Collator for the request locale, so the match follows locale
			// collation rules rather than exact character equality. Any other cancel value is only
			// logged, with a separate message for the literal "Stop And Delete"; the code here
			// deletes nothing.
			if (Collator.getInstance(request.getLocale()).compare(cancelButton, stopSession)==0)
			{
				if (curCase==null)
				{
					logger.warning(messageBundle.getString("CWRAA0603W"));
				}
				else
				{ 						
						// Saves the case so it can be resumed later from the saved-session list.
						csm.saveCase(curCase);
				}
			}
			else
			{
				if (cancelButton.equals("Stop And Delete"))
				{
					logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0604E"),cancelButton)); 								
				}
				else
				{
					logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0605E"),cancelButton));	
				}
			}
//		Reinitialize the Http session
		initializeHttpSession( request );	
		
//		Navigation is back to zero; the response must contain "disconnect"
		JSONupdate.append( "\"navPointer\":\""+"0"+"\",");
		// The JSON started as "{" with no other keys, because the cancel branch is reached only
		// when no Next value triggered creation. The reply is therefore
		// {"navPointer":"0","disconnect":"disconnect"}.
		JSONupdate.append( "\"disconnect\":\""+"disconnect"+"\"}");
		// The session that initializeHttpSession used is a new one, since getSession on a request
		// whose session was invalidated creates a fresh session.
		writeResponse(response, "text/json", JSONupdate.toString());
		return;
		
	}
	
	
	/**
	 * Every generated body goes through here. The three Cache-Control values are added separately
	 * so all of them are sent, and an Expires date of zero lies in the past, so browsers and
	 * proxies do not reuse old answers.
	 */
	public void writeResponse(HttpServletResponse response, String type, String out) {
		response.setContentType( type );
		// The encoding is set before getWriter is obtained, which the servlet API needs for the
		// writer to emit UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Pragma","no-cache");
		response.addHeader("Cache-Control", "must-revalidate");
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		try {
			// A failed write is only logged, so callers never learn that the response did not
			// reach the client.
			response.getWriter().write( out );
		} catch (IOException e) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0606E"), e.getMessage()));
		}
	}

	
	/**
	 * Builds or rebuilds the per-user state: content registration, locale, the three resource
	 * bundles, the saved-session list, a new NavigationManager, default preferences and a flush of
	 * the audit records. It does not remove "currentSession", so an existing case object stays in
	 * the session.
	 */
	private void initializeHttpSession( HttpServletRequest request )
	{
		logger.entry("Controller", "initializeHttpSession()");			
		final String logHead 			= 	"Controller.initializeHttpSession: ";
		
		HttpSession   httpSession=request.getSession();

		// The request locale is only a starting value; on the normal path it is replaced by the
		// JVM default just below.
		java.util.Locale locale=request.getLocale();
		
		try 
		{
			// The plugin version is recorded only when the viewer plugin is present in the
			// runtime.
			Bundle bundle = Platform.getBundle("com.ibm.igaa.viewer");
			if (bundle == null) {
				logger.fine(logHead + "Not running in ISA environment, no plugin content found.");
			}
			else
				httpSession.setAttribute(Constants.troveIGAAVersion, bundle.getVersion().toString());
			
			// From here on the session uses the server's default locale. If an exception occurs
			// before this point, the browser's locale from the request stays in use.
			locale=java.util.Locale.getDefault();
			httpSession.setAttribute("isaVersion","5");
			httpSession.setAttribute(Constants.userBrowserVersion, request.getHeader("User-Agent"));
			httpSession.setAttribute(Constants.userOS, System.getProperty("os.name"));
		}
		catch (Exception e) 
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0607E"), e.getMessage()));
		}
		
		logger.info(MessageFormat.format(messageBundle.getString("CWRAA0608I"), locale));
		try 
		{
			// Content registration failures are logged by type and swallowed, so the bundles and
			// navigation below are still set up.
			registerContent(locale); 
		} 
		catch (java.lang.IllegalArgumentException e) 
		{
			logger.info(MessageFormat.format(messageBundle.getString("CWRAA0609I"),"IllegalArgumentException"));			
		} 
		catch (java.lang.NullPointerException e) 
		{
			logger.info(MessageFormat.format(messageBundle.getString("CWRAA0609I"),"NullPointerException"));
		} 
		catch (java.io.FileNotFoundException e)
		{
			logger.info(MessageFormat.format(messageBundle.getString("CWRAA0610I"),e.toString(),locale)); 
		} 
		catch (Exception e) 
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0611E"), e.toString()));
		} 
		
		logger.fine(logHead+"User Locale: "+locale);				
		
//		Put our locale in the http session
		httpSession.setAttribute("userLocale",locale);
		
//		Create the resource bundles for the current session
		java.util.ResourceBundle viewerBundle = java.util.ResourceBundle.getBundle("com.ibm.igaa.properties.Viewer",locale);
		logger.fine(logHead+" ResourceBundle created: viewer bundle");
		// Stored for the cancel handler and the notes, trail, list and page renderers, which all
		// read labels from it.
		httpSession.setAttribute("viewerResourceBundle", viewerBundle);
//		Client resource bundle
		java.util.ResourceBundle clientBundle = java.util.ResourceBundle.getBundle("com.ibm.igaa.properties.Client",locale);
		logger.fine(logHead+"ResourceBundle created: client bundle");		
		httpSession.setAttribute("clientResourceBundle", clientBundle);

		// The internal bundle is loaded without a locale argument, so it follows the JVM default
		// locale.
		java.util.ResourceBundle clientInternal = java.util.ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal");
		logger.fine(logHead+"ResourceBundle created: viewer internal bundle");
		httpSession.setAttribute("viewerInternalResourceBundle",clientInternal);		
		
		// A list already cached in the session is reused; the case service is asked only when
		// there is none.
		List sessions = (List)httpSession.getAttribute("sessions");
		if ( sessions == null )
			sessions = csm.listCases();
		
		NavigationManager nm=new NavigationManager();
		// Built-in page names are used when the content manager offers no default start page.
		nm.setStartPage(contentManager.getDefaultPluginPage() == null ? "WelcomePage" : contentManager.getDefaultPluginPage());
		nm.setStartPageNonIgaaCase(contentManager.getDefaultNonIGAACaseStartPage() == null ? "testISACaseManager" : contentManager.getDefaultNonIGAACaseStartPage());
		httpSession.setAttribute("navigation",nm);
		
		// With "next" set, the first page rendered after this is recorded as a history event by
		// generatePageHTML.
		httpSession.setAttribute("navAction","next");

		Preferences options = new Preferences();
		
		request.getCookies();
		// The preferences are reset to the defaults each time, and the SEVERE trace level is
		// applied to the shared static logger, which affects logging for every user.
		options.setContentLevel(Constants.defaultContentLevel);
		options.setTraceLevel ("SEVERE");
		logger.setTraceLevel (options.getTraceLevel());
		// Flushes the audit records gathered for this session so far.
		auditor.writeRecords(httpSession);		
		
		httpSession.setAttribute("options",	options);
		httpSession.setAttribute( "sessions", sessions );
		logger.exit("Controller","initializeHttpSession()");
		
	}
	
	
	/**
	 * The action branches do not return, apart from "preference", so the box checks and the common
	 * tail still run after them. That tail records the navigation manager's current page as the
	 * pageId request attribute and flushes the audit records.
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException
	{
		logger.entry("Controller", "doPost");			
		final String     logHead      =      "Controller.doPost: ";
		
//		Forces input character encoding
		try 
		{
			// As in doGet, the encoding has to be fixed before any parameter is read.
			request.setCharacterEncoding("UTF-8");
		} 
		catch (java.io.UnsupportedEncodingException e1) 
		{
			logger.severe(messageBundle.getString("CWRAA0612E"));
		} 
		
		HttpSession  httpSession    =    request.getSession();
		NavigationManager     nm    = (NavigationManager)httpSession.getAttribute("navigation");
		ICase          curCase    = (ICase)        httpSession.getAttribute("currentSession");
		
		logger.fine(logHead+"HTTP session id: ["+httpSession.getId()+"]");
		// The case name is audited as null when no case is active yet.
		auditor.log(curCase, logHead+"Activity session id: ["+((curCase==null)?null:curCase.getDisplayName())+"]");
		
		String box        = request.getParameter( "box" );
		String action     = request.getParameter( "action" );           

		// Preferences write their own small HTML reply, so this path returns right away.
		if (    ("preference".equals(action)) )
		{
			auditor.log(httpSession, logHead+"Setting option level");			
			savePreferences(request,response);	
			
			auditor.writeRecords(httpSession);
			return;
		}
		
		
		// The new note is saved with the case before the notes XML is rebuilt, so the list
		// includes it.
		if (    ("addNote".equals(action)) )
		{
			auditor.log(httpSession, logHead+"Adding a note");			
			addNote(request);
			saveActivitySession(request);
			generateSessionNotes( request, response );
		}
		// Edits the note object in place and then re-renders the notes list.
		if (    ("editNote".equals(action)) )
		{
			auditor.log(httpSession, logHead+"Editing a note");			
			changeNote(request);
			generateSessionNotes( request, response );
		}
		// Imports and saves cases from the given path; this branch writes no response body.
		if (    ("importSession".equals(action)) )
		{
			auditor.log(httpSession, logHead+"Importing an activity session");			
			importCase(request);
		}
		// Adds a file to a new folder of the current case, saves the case and returns the
		// refreshed file listing.
		if (    ("addFileArtifact".equals(action)) )
		{
			auditor.log(httpSession, logHead+"Adding a file");			
			addArtifactToCase(request);
			saveActivitySession(request);
			generateSessionFilesHTML( request, response );
		}
						
		if (    (box != null) )
		{
			// Deletes each checked note and answers with the updated notes XML.
			if ("notes".equals(box))
			{
				auditor.log(httpSession, logHead+"Deleting notes");			
				deleteNotes(request);
				generateSessionNotes( request, response );
			}
		
			if ("sessions".equals(box))
			{
				// Loads the chosen case first, so that the JSON information and the stored page
				// both reflect the resumed case and its navigation.
				if ( request.getParameter("resume") != null )
				{
					auditor.log(httpSession, logHead+"Loading a saved activity session");			
					loadActivitySession(request);
					generateSessionInformation(request, response );
					// The page is stored for a later gdml request because this response already
					// carries the session information JSON.
					generatePageHTML( request, response , true );
					return;
				}
			
				// Delete and export are not exclusive: one request carrying both parameters runs
				// both.
				if ( request.getParameter("delete") != null )
				{
					auditor.log(httpSession, logHead+"Deleting a saved activity session");			
					deleteActivitySession( request );
				}
				
				if ( request.getParameter("export") != null )
				{
					auditor.log(httpSession, logHead+"Collecting diagnostics for an activity session");
					// The returned path is null when no export succeeded; it is sent back only for
					// a local export, and as an empty body when null.
					String file = collectActivitySession( request );
					String exportLocation = request.getParameter( "caseExportLocation" );
					if ( exportLocation!=null && "localCaseExport".equals(exportLocation) )
					{
						writeResponse( response, "text/plain", file == null ? "" : file );
					}
				}
			}
		
			// Same handling as the "preference" action, reached through the box parameter instead.
			if ("options".equals(box))
			{
				auditor.log(httpSession, logHead+"Setting option level");			
				savePreferences(request,response);				

				auditor.writeRecords(httpSession);
				return;
			}
		
			// Keeps the three feedback fields as session attributes and sends the browser to the
			// feedback preview page.
			if ("feedback".equals(box))
			{
				auditor.log(httpSession, logHead+"Saving feedback information");			
				String email  = request.getParameter( "email" );
				String name = request.getParameter( "name" );
				String comment = request.getParameter( "comment" );
				
				httpSession.setAttribute("email",   email);
				httpSession.setAttribute("name",name);
				httpSession.setAttribute("comment",comment);
				auditor.writeRecords(httpSession);

				response.sendRedirect( request.getContextPath() + "/dialog_feedback_preview.jsp" );				
				return;
			}
			
			// Writes the matching lines of one case file, wrapped in <response>.
			if ("search-files".equals(box)) {
				generateSearchOutput( request, response );
			}
			
			// A CaseException from deleting a folder is logged at fine level, and no response is
			// written in that case.
			if ("files".equals(box)) { 
				try {
					deleteCaseArtifact(request);
					generateSessionFilesHTML(request,response);
				} catch (com.ibm.esupport.managers.casemgr.CaseException e) {
					logger.fine(logHead+" Error deleting artifact(s)");
				}                            
			} 
		}
		else
		{
			logger.fine("box parameter is null");
		}
		
		// The navigation manager's current page becomes the pageId request attribute.
		String lastPage          = nm.getCurrentPage();
		request.setAttribute("pageId", lastPage);
		logger.fine(logHead+"Last page: ["+lastPage+"]");					
		
		auditor.writeRecords(httpSession);		
		logger.exit("Controller", "doPost");			
		return;
	}
	
	
	/**
	 * Steps run in dependency order: the data directory, then the logger built from it, then the
	 * directory system properties, which are set before CaseManagerLoader.load runs. After that
	 * come the trace level, the directory manager, the case service, the auditor and the content
	 * registration. A failure at any step leaves the later static fields null.
	 */
	public void init()
	throws ServletException
	{
		super.init();
		try {
			dataRealPath = determineDataDirectory();
			logger = DiagLogger.getInstance(dataRealPath);
			logger.entry("Controller", "init()");
			// Outside the ISA host, cases and artifacts are stored under the servlet's data
			// directory.
			if (HostManager.getHost().getValue() != Host.ISA_int)
			{
				System.setProperty("com.ibm.esupport.managers.caseDirectory",dataRealPath);
				System.setProperty("com.ibm.esupport.managers.artifactDirectory",dataRealPath);
			}
			ResourceBundle ri=null;
			try {
				// A missing internal bundle or log.level key only logs a warning, and the logger
				// keeps its default level.
				ri = java.util.ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal");
			//set the trace level
				String lvl = ri.getString("log.level");
				if(lvl!=null){
					logger.setTraceLevel(lvl);
				}
			} catch (MissingResourceException e) {
				logger.warning(messageBundle.getString("CWRAA0613W"));
			}

			dirm = DirManager.getInstance(dataRealPath);
			CaseManagerLoader.load();
			csm = CaseManagerService.getCaseManagerService();
			auditor=Auditor.getInstance();

			contentManager = ContentManager.getInstance();
			registerContent(java.util.Locale.getDefault());
		} catch (IllegalArgumentException e) {
			logger.fine("Not running in ISA environment, limiting functionality.");
		} catch (NullPointerException e) {
			logger.fine("Not running in ISA environment, limiting functionality. NPE");			
		} catch (Exception e) {
			logger.severe(messageBundle.getString("CWRAA0611E"));			
		}
		finally 
		{
			// The logger may still be null if determining the data directory or creating the
			// logger failed.
			if (logger != null) 
			{
				logger.exit("Controller", "init()");
			}
		}
	}
	
	/**
	 * Only the command value "1" is recognized; it deletes all stored sessions through the
	 * directory manager. Any other value does nothing.
	 */
	private void handleAdminCommands(String action)
	{
		if ("1".equals(action)) {
			try {
				dirm.deleteSessions();
				auditor.log("Deleting all activity sessions");
			} catch (Exception exc) {
				logger.fine("Controller.executeAdminCommands: exception ["+exc.toString()+"]");
				logger.severe(messageBundle.getString("CWRAA0614E"));
			}
		}
	}
	
	
	/**
	 * Creates the case, makes it the session's current case and adds "createdSession":"success" to
	 * the JSON. A CaseException is passed on to doGet, which answers with the navigation JSON
	 * only.
	 */
	private void handleCaseCreate(HttpServletRequest request, StringBuffer JSONupdate)
	throws IOException, CaseException
	{
			final String     logHead      =      "Controller.handleCaseCreate: ";
			HttpSession httpSession       =      request.getSession();

			auditor.log(httpSession, logHead+"Creating activity session");			        
			httpSession.setAttribute("currentSession",createActivitySession( request ));

//			Update our JSON which this function does by adding this value
			JSONupdate.append("\"createdSession\":\"success\"," );			
	}
	
	
	/**
	 * Each of the three fields is optional, and a missing one leaves that preference unchanged.
	 * quickview-enabled "0" means shown and any other number means hidden; for example "1" hides
	 * them. Text that is not a number is logged, and "true" is still audited.
	 */
	private void savePreferences(HttpServletRequest request, HttpServletResponse response)
	throws IOException {
		logger.entry("Controller", "savePreferences");		
		HttpSession session = request.getSession();
		
		Preferences pref = (Preferences)session.getAttribute("options");
		// Without stored options, the defaults match those written by initializeHttpSession, with
		// quick views shown.
		if ( pref == null )
		{
			pref = new Preferences();
			pref.setContentLevel(Constants.defaultContentLevel);
			pref.setTraceLevel ("SEVERE");
			pref.setQuickviewsShown(true);
		}
		boolean showQuickViews=true;
		try 
		{
			String showQuickviewsValue= request.getParameter("quickview-enabled");	
			if (showQuickviewsValue!=null)
			{
//				0 means visible, anything else means not visible
				showQuickViews= (Integer.parseInt(showQuickviewsValue) ==0); 
				pref.setQuickviewsShown(showQuickViews);
				auditor.log( session, "QuickView Visibility: "+showQuickViews);
			}
		} catch (NumberFormatException e) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0615E"), e.getMessage()));
		}
		auditor.log( session, "Quickviews Shown: "+showQuickViews);
		
		// The audited level is the default unless content-level parses; for example
		// content-level=3 stores 3 and passes it to saveLevel below.
		int level = Constants.defaultContentLevel;
		try {
			String levelValue= request.getParameter("content-level");
			if (levelValue!=null)
			{
				level = Integer.parseInt(levelValue);
				pref.setContentLevel(level);
			}
		} catch (NumberFormatException e) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0616E"), e.getMessage()));
		}
		auditor.log( session, "Preferences Level: "+java.lang.Integer.toString(level));
		
		String traceLevel = "SEVERE";
		try {
			// When trace-level is absent, the local value becomes null, so the audit line reads
			// "Trace Level: null" and neither the preferences nor the logger change.
			traceLevel= request.getParameter("trace-level");
			if (traceLevel!=null)
			{
				pref.setTraceLevel(traceLevel);
				// The trace level goes to the shared static logger, which affects logging for all
				// users.
				logger.setTraceLevel(traceLevel);
			}
		} catch (Exception e) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0617E"), e.toString()));
		}
		auditor.log( session, "Trace Level: "+traceLevel);
		
		session.setAttribute( "options", pref );
		
		// The reply is a tiny page that calls saveLevel from utils/common.js with the numeric
		// level and then closes the window it was loaded in.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<html><head><script src=\"utils/common.js\"></script></head><body><script>");
		out.println ("saveLevel("+level+",'IBM-Trove-Content-Level');");
		out.println("window.close();");
		out.println("</script></body></html>");
		out.flush();
		out.close();
		logger.exit("Controller", "savePreferences");		
		return;
	}
	
	/**
	 * Only logs the current case's details and puts the chosen page id into the pageId request
	 * attribute; it does not render anything.
	 */
	private void loadNextPage( HttpServletRequest request, String nextPage)
	{
		logger.entry("Controller","loadNextPage");		
		final String     logHead      =      "Controller.loadNextPage: ";
		HttpSession httpSession       =      request.getSession();

		ICase   curCase   = (ICase)        httpSession.getAttribute("currentSession");
		logger.fine(logHead+"HttpSession ID ["+httpSession.getId()+"]");
		logger.fine("Case Name: [" + ((curCase == null) ? null : curCase.getDisplayName()) + "]");
		logger.fine("Case Last Page: [" + ((curCase == null) ? null : curCase.getProperties().getProperty("case-last-page")) + "]");  

		logger.fine(logHead+"adding page choice to http session: ["+nextPage+"]");		                          
		request.setAttribute("pageId", nextPage);

		logger.exit("Controller","loadNextPage");		
	}

	/**
	 * Creates a note on the current case from note-title and note-text through the case service. A
	 * CaseException is logged at fine level, and the caller still saves and re-renders.
	 */
	private void addNote( HttpServletRequest request)
	{
		logger.entry("Controller","addNote");		
		final String     logHead      =      "Controller.addNote: ";
		HttpSession httpSession       =      request.getSession();

		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		        
		ICase   curCase   = (ICase)        httpSession.getAttribute("currentSession");

		try 
		{
			com.ibm.esupport.managers.casemgr.INote newNote = csm.createNewNote(curCase, request.getParameter("note-title"), request.getParameter("note-text"));
			auditor.log(httpSession, logHead+"Adding note: ["+newNote.getText()+"]");		                 
			logger.fine(logHead+"Creating new note");
		} 
		catch (CaseException e) 
		{
			logger.fine(logHead+" exception ["+(e.toString())+"]");
		}
		logger.exit("Controller","addNote");		
	}	
	
	/**
	 * note-id is URL-decoded as UTF-8 and then looked up in CaseObjectDirectory, so the posted id
	 * may be percent-encoded. An unknown id is logged as an error and nothing changes.
	 */
	private void changeNote( HttpServletRequest request)
	{
		logger.entry("Controller","changeNote");		
		final String     logHead      =      "Controller.changeNote: ";
		HttpSession httpSession       =  request.getSession();

		logger.info(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");

		String tmpId =null;
		try
		{
			tmpId = java.net.URLDecoder.decode(request.getParameter("note-id"), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e) 
		{
			logger.severe(logHead +" exception ["+(e.toString())+"]");
		}
		
		String nText = request.getParameter("note-text");
		String nTitle = request.getParameter("note-title");
		
		if (tmpId != null)
		{
			com.ibm.esupport.managers.casemgr.INote note = (com.ibm.esupport.managers.casemgr.INote) com.ibm.esupport.managers.casemgr.CaseObjectDirectory.getCaseObjectFromID(tmpId);
			
			if ( note != null )
			{
				// Text and title are replaced on the object that the directory returned.
				note.setText(nText, true);
				note.setDisplayName(nTitle);
			}
			else
			{
				logger.severe(messageBundle.getString("CWRAA0620E"));
			} 
		}
		logger.exit("Controller","changeNote");		
	}	
	
	/**
	 * Each checked id is looked up in CaseObjectDirectory. Unknown ids are skipped, and a failed
	 * deletion is logged while the loop goes on to the next id.
	 */
	private void deleteNotes( HttpServletRequest request )
	{
		logger.entry("Controller","deleteNotes");		
		final String     logHead      =      "Controller.deleteNotes: ";
		HttpSession httpSession       =  request.getSession();

		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		String[] ids = request.getParameterValues("notes-checkboxes");
		
		// The null check sits in the loop condition, so a form with no ticked boxes does nothing.
		for (int i=0; ids != null && i < ids.length; i++)
		{
			com.ibm.esupport.managers.casemgr.INote note = (com.ibm.esupport.managers.casemgr.INote)com.ibm.esupport.managers.casemgr.CaseObjectDirectory.getCaseObjectFromID(ids[i]);
			if (note != null)
			{
				try {
					csm.deleteCaseItem(note);
				} catch (com.ibm.esupport.managers.casemgr.CaseException e) {
					logger.severe(logHead + " exception ["+(e.toString())+"]");
				}				             
			}
		}	
		logger.exit("Controller","deleteNotes");		
	}
	
	/**
	 * The name is trimmed and then has its character references decoded, for example "  Caf&#233;
	 * " becomes "Café". The new case gets the form's properties, is published in the session, and
	 * starts a history in the navigation manager, which must already be in the session from
	 * initializeHttpSession.
	 */
	private ICase createActivitySession( HttpServletRequest request )
	throws IOException, com.ibm.esupport.managers.casemgr.CaseException
	{
		logger.entry("Controller","createActivitySession");		
		final String     logHead      =        "Controller.createActivitySession: ";
		HttpSession httpSession       =                 request.getSession();
		logger.fine("CWRAA0681I "+logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		String sessionName = request.getParameter("session-name");
	
		sessionName=NCR2UnicodeString(sessionName.trim());
		
		com.ibm.esupport.managers.casemgr.ICase ic = csm.createNewCase(sessionName);
		
//		Add properties from the initialize box    		
		setCaseProperties( request, ic );
		
		// The case's history, artifacts and notes lists are also cached as separate session
		// attributes.
		httpSession.setAttribute("sessionName", ic.getDisplayName());
		httpSession.setAttribute("currentSession", ic);
		httpSession.setAttribute("activities", ic.getCaseHistory());
		httpSession.setAttribute("artifacts", ic.getArtifacts());
		httpSession.setAttribute("notes", ic.getNotes());		        
				
		NavigationManager nm = (NavigationManager)httpSession.getAttribute("navigation");
		nm.createCaseHistory(ic, true );

		logger.exit("Controller","createActivitySession");		
		return ic;
	}
	
	/**
	 * Fills the case's properties from the form and the content manager and logs them. Every call,
	 * including the update made by handleUpdateCase, stamps session-date-created with the current
	 * time as a decimal count of milliseconds.
	 */
	private ICase setCaseProperties(HttpServletRequest request, com.ibm.esupport.managers.casemgr.ICase ic)
	throws IOException
	{
		logger.entry("Controller","setCaseProperties");		
		final String     logHead      =        "Controller.setCaseProperties: ";
		Calendar c=Calendar.getInstance(request.getLocale());
		java.util.Properties props     = ic.getProperties();
		
		// Free-text fields are stored with their character references turned back into characters.
		props.setProperty("session-source",	NCR2UnicodeString(request.getParameter("session-source")));
		props.setProperty("session-symptom",NCR2UnicodeString(request.getParameter("session-symptoms")));
		props.setProperty("session-comment",NCR2UnicodeString(request.getParameter("session-comment")));
		props.setProperty("session-date-created",java.lang.Long.toString(c.getTimeInMillis()));
		
		props.setProperty("session-timestamp",NCR2UnicodeString(request.getParameter("session-timestamp")));
		
		// The content version, bundle, directory and start page are recorded with the case.
		// getPreProcessedPage later passes these properties to the content manager to pick page
		// content.
		props.setProperty("content-version", contentManager.getCurrentContentVersion());
		props.setProperty("content-bundle-name", contentManager.getCurrentBundleName());
		props.setProperty("content-dir", contentManager.getCurrentContentDir());
		props.setProperty("content-start-page", contentManager.getCurrentStartPage());
		
		// Builds one multi-line log entry, so the whole metadata set shows up together in the log.
		String logMessage=logHead;
		logMessage=logMessage+"\n\tName: "+       	ic.getDisplayName();
		logMessage=logMessage+"\n\tSource: "+     	props.getProperty("session-source");
		logMessage=logMessage+"\n\tSymptons: "+   	props.getProperty("session-symptom");
		logMessage=logMessage+"\n\tComment: "+    	props.getProperty("session-comment");
		logMessage=logMessage+"\n\tDate Created: "+props.getProperty("session-date-created");
		logMessage=logMessage+"\n\tDate Last Saved: "+		ic.getLastUpdateTime();
		logMessage=logMessage+"\n\tDate Problem Occurred: "+props.getProperty("session-timestamp");				                           					
		logger.info(logMessage);

		logger.exit("Controller","setCaseProperties");		                            	
		return ic;
	}
		
	/**
	 * Builds an "igaa.event.navigation" event that is marked active and carries the page id and
	 * title. When the title is null or empty, the viewer bundle's warning text is used instead.
	 * generatePageHTML adds the event to the navigation manager, and generateSessionTrail reads
	 * its active flag and title.
	 */
	private com.ibm.esupport.managers.casemgr.IEvent createActivity( HttpServletRequest request, final String nextPage, final String title )
	{
		final String     logHead      =     "Controller.createActivity: ";

		HttpSession  httpSession       =      request.getSession();
		java.util.ResourceBundle viewerBundle       =(java.util.ResourceBundle)httpSession.getAttribute("viewerResourceBundle");
		IEvent event          =   new CaseEvent("igaa.event.navigation", "IGAA", title);
		Properties props      =   event.getProperties();
		props.setProperty("igaa.event.navigation.active", "true");
		props.setProperty("igaa.event.navigation.page.id", nextPage);
		
		if ( (title != null) && (title.length() > 0) )
		{
			props.setProperty("igaa.event.navigation.title", title);
		}
		else
		{
			props.setProperty("igaa.event.navigation.title", viewerBundle.getString("viewer.activity.title.warning"));
		}
		logger.info(logHead+"page title: ["+title+"]");
		logger.info(logHead+"next page chosen: ["+nextPage+"]");
		
		auditor.log( httpSession, logHead+"(audit) History Item Name: ["+props.getProperty("igaa.event.navigation.title")+"]");			                          
		logger.fine(logHead+"History Item Name: ["+props.getProperty("igaa.event.navigation.title")+"]");			                          		                                 					 
		
		return event;
	}
	
	
//	Replaces numeric character references (&#NN; or &#xNN;) with the characters they stand for
	private String NCR2UnicodeString(String input)
	{
		// Scans for each "&#", copies the text before it, and decodes the part up to the next ";"
		// as a decimal number, or as hex after a leading x. Example: "a&#65;b&#x42;" gives "aAB".
		// An empty or non-numeric reference such as "&#;" or "&#X41;" becomes '?', text with no
		// closing ";" is copied unchanged, and the cast to char keeps only the low 16 bits of the
		// value.
		StringBuffer unicodeStringBfr = new StringBuffer();

		int startIndex = 0;

		for (int index = 0; index < input.length(); index++) {

			int tempStartIndex;
			// After a decoded reference, the loop's increment has already moved index past the
			// ";", so scanning resumes right after it.
			startIndex = index;

			index = input.indexOf("&#", startIndex);
			if (index == -1) {
				unicodeStringBfr.append(input.substring(startIndex, input.length()));
				break;
			}

			unicodeStringBfr.append(input.substring(startIndex, index));
			tempStartIndex = index;

			index = input.indexOf(";", tempStartIndex);
			if (index == -1) {
				unicodeStringBfr.append(input.substring(tempStartIndex, input.length()));
				break;
			}

			String tmpString = input.substring(tempStartIndex + 2, index);

			try {
				int base = 10;
				// The x test is made on the trimmed text, but the hex digits are parsed from the
				// untrimmed text.
				if ((tmpString.trim()).startsWith("x")) {
					base = 16;
					tmpString = tmpString.substring(1, tmpString.length());
				}
				int codedValue = Integer.parseInt(tmpString, base);
				unicodeStringBfr.append((char) codedValue);
			}
			catch (NumberFormatException nfe) {
				unicodeStringBfr.append('?');
			}

		}
				
		String unicodeString = new String(unicodeStringBfr);	
		
		return unicodeString;
	}	
	
	
	/**
	 * Stores the current page and navigation pointer in the case, for example case-nav-pointer
	 * "4", and saves it. A NullPointerException, such as one caused by a missing navigation
	 * manager, is logged, and the audit records are still flushed. With no current case nothing is
	 * saved or flushed.
	 */
	private void saveActivitySession( HttpServletRequest request )
	throws IOException
	{		
		logger.entry("Controller", "saveActivitySession");		
		final String     logHead      =      "Controller.saveActivitySession: ";
		HttpSession  httpSession      =      request.getSession();
		NavigationManager nm          =      (NavigationManager)httpSession.getAttribute("navigation");
		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");		                          

		ICase curCase   =      (ICase)        httpSession.getAttribute("currentSession");   			                                                                                              
		if (curCase != null) 
		{ 
			
			try 
			{
				Properties curProps=curCase.getProperties();
//				Store away where we left off at
				curProps.setProperty("case-last-page",nm.getCurrentPage());
				curProps.setProperty("case-nav-pointer",String.valueOf(nm.getPointer()));
				logger.info(logHead+"Last page: ["+nm.getCurrentPage()+"]");
				csm.saveCase(curCase);		
			} 
			catch (NullPointerException e3) 
			{
				logger.severe(messageBundle.getString("CWRAA0621E"));
			}
			finally 
			{
				auditor.writeRecords(httpSession);
			}
		}
		logger.exit("Controller", "saveActivitySession");		
	}
	
	
	
	/**
	 * Takes the first persist-checkboxes value as the case name, loads the case and registers the
	 * content plugins it was created with for the user's locale. Only then does it replace the
	 * session's case and move navigation to "resume". If loading or registration fails, it logs
	 * and returns with the session unchanged.
	 */
	private void loadActivitySession(HttpServletRequest request) {
		logger.entry("Controller", "loadActivitySession");		
		final String     logHead      =      "Controller.loadActivitySession: ";
		HttpSession httpSession       =      request.getSession();
		java.util.Locale    locale    =      (java.util.Locale)httpSession.getAttribute("userLocale");
		NavigationManager nm = (NavigationManager)httpSession.getAttribute("navigation");
		if (csm==null)
		{
			csm=CaseManagerService.getCaseManagerService();
		}
		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		
		String sessionName = request.getParameter("persist-checkboxes");
		if (sessionName != null && sessionName.length() >= 1)
		{ 
			logger.fine(logHead+"Loading session: ["+sessionName+"]");
			com.ibm.esupport.managers.casemgr.ICase curCase = null;
			
			try 
			{
				curCase = csm.getCase(sessionName);   //Get the case
				// Content is registered before the case becomes current, so pages rendered right
				// after resuming come from the content the case recorded.
				contentManager.registerPriorContentPlugins(curCase, locale); //Register the content
			}
			catch (Exception e) 
			{
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0622E"), e.toString()));
				return;
			} 		                            	             

			auditor.log( curCase, logHead+"Successfully loaded session: ["+sessionName+"]");

			httpSession.setAttribute("sessionName", curCase.getDisplayName());		          
			httpSession.setAttribute("currentSession", curCase);
			logger.fine(logHead+"Session Name: ["+curCase.getDisplayName()+"]");	
			logger.fine(logHead+"Last page: ["+nm.getCurrentPage()+"]");
			httpSession.setAttribute("artifacts",curCase.getArtifacts());					
			httpSession.setAttribute("notes",curCase.getNotes());	
//			Now update our navigation manager so the correct path gets displayed!
			nm.updateNavigation(request, "resume");
			logger.exit("Controller", "loadActivitySession");		
			return;
		} 
		logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0622E"), sessionName));
	} 
	
	/**
	 * Folder names from groups-checkboxes are deleted by case name, and each artifacts-checkboxes
	 * value is a "group:-:file" key resolved by getCaseArtifact. Failures on single artifacts are
	 * logged and skipped, and the case is saved at the end.
	 */
	private void deleteCaseArtifact( HttpServletRequest request )
	throws com.ibm.esupport.managers.casemgr.CaseException
	{
		logger.entry("Controller","deleteFiles");		
		final String     logHead      =      "Controller.deleteFiles: ";
		HttpSession httpSession       =  request.getSession();

		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		ICase   curCase   =      (ICase)        httpSession.getAttribute("currentSession");

		String[]groups = request.getParameterValues("groups-checkboxes");
		String[]items  = request.getParameterValues("artifacts-checkboxes");		

		if (groups != null)
		{
			for (int i=0; i < groups.length; i++)
			{
				// A CaseException here stops the remaining deletions and skips the save; doPost
				// catches it.
				csm.deleteCaseItem(curCase.getDisplayName(), groups[i]);
			}
		}
			
		if (items != null)
		{
			for (int i=0; i < items.length; i++)
			{
				CaseArtifact            ia = (CaseArtifact)getCaseArtifact( items[i], curCase );    //Get the case object
				if (ia != null)
				{
					
					try
					{
						csm.delete(ia, (com.ibm.esupport.managers.artifact.IArtifactContainer)ia.getParent());
						
					}
					catch (Exception e)
					{
						logger.severe(logHead+"[Error deleting artifact "+ia.getDisplayName()+"]");
					}
				}
				else
				{
					logger.severe(logHead+"[did not find group artifact combination "+items[i]+"]");
				}
					
			} //for each delete
			
		} //items to delete
		csm.saveCase( curCase );    //Persist the case

		logger.exit("Controller","deleteFiles");		
	}
	
	
//   	Deleted a saved activity session
	private void deleteActivitySession(HttpServletRequest request)
	{
		// Local logger and auditor instances from getInstance shadow the static fields inside this
		// method.
		DiagLogger logger = DiagLogger.getInstance();
		logger.entry("Controller", "deleteActivitySession");		
		Auditor     auditor = Auditor.getInstance();
		final String     logHead      =      "Controller.deleteActivitySession: ";
		HttpSession
		httpSession       =                 request.getSession();
		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		String[] sessionNames = request.getParameterValues("persist-checkboxes");
		if (sessionNames != null)
		{
			if (sessionNames.length>=1)
			{
				// Each listed case is deleted on its own; a failed or empty entry is logged and
				// the loop continues.
				for (int i=0; i < sessionNames.length; i++)
				{
					String sessionName = sessionNames[i];
					if (sessionName != null && sessionName.length() >= 1)
					{ 
						logger.fine(logHead+"Deleting session: ["+sessionName+"]");		                                   
						try
						{
							csm.deleteCase(sessionName);
						}
						catch (Exception e)
						{
							logger.severe(messageBundle.getString("CWRAA0624E"));		
						}
						logger.fine(logHead+"Deleted session: ["+sessionName+"]");		                                   
					}
					else
					{
						logger.severe(messageBundle.getString("CWRAA0624E"));		
					}
				}
				logger.exit("Controller","deleteActivitySession");		
				return;
			}
		}
		logger.severe(messageBundle.getString("CWRAA0624E"));	
	}
	

	/**
	 * Exports each selected case to a jar under the case root's "out" directory and returns the
	 * path of the last export. A failed export sets the path to null, but a later success sets it
	 * again. For example, with A and B selected, a failure on B returns null, while a failure on A
	 * alone returns B's path. An empty name returns null at once.
	 */
	private String collectActivitySession(HttpServletRequest request)
	{
		DiagLogger logger = DiagLogger.getInstance();
		logger.entry("Controller", "collectActivitySession");		
		Auditor     auditor = Auditor.getInstance();
		final String     logHead      =      "Controller.collectActivitySession: ";
		HttpSession
		httpSession       =          request.getSession();
		logger.fine(logHead+"HTTP Session ID: ["+httpSession.getId()+"]");
		String[] sessionNames = request.getParameterValues("persist-checkboxes");
		
		String exportPath = null;
		
		if (sessionNames != null)
		{
			if (sessionNames.length>=1)
			{
				for (int i=0; i < sessionNames.length; i++)
				{
					String sessionName = sessionNames[i];
					if (sessionName != null && sessionName.length() >= 1)
					{ 
						ICase curCase = null;
				
						logger.fine(logHead+"Collecting diagnostics for session: ["+sessionName+"]");		                                   
						try
						{
							curCase = csm.getCase(sessionName);
							// The target path is checked to lie inside the output directory before
							// any export happens.
							exportPath = setExportLocation(sessionName);
							csm.exportCase(curCase, new java.io.File(exportPath));
						}
						catch (Exception e)
						{
							logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0628E"), e.toString()));
							exportPath = null;
						}
						logger.fine(logHead+"collectActivitySession : ["+sessionName+"]");
					}
					else
					{
						logger.severe( MessageFormat.format(messageBundle.getString("CWRAA0625E"), sessionName) );
						return null;
					}
				}

				logger.exit("Controller","collectActivitySession");
				return exportPath;
			}
		}
		logger.severe(messageBundle.getString("CWRAA0627E"));
		return null;
	}
	
	/**
	 * Treats the "import" parameter as a file path, imports the cases it holds and saves each one.
	 * The first exception ends the loop, so the cases after it are not saved.
	 */
	private void importCase(HttpServletRequest request)
	{
		DiagLogger logger = DiagLogger.getInstance();
		logger.entry("Controller", "importActivitySession");		
		Auditor     auditor = Auditor.getInstance();
		final String     logHead      =      "Controller.importActivitySession: ";
		request.getSession();
		String importName = request.getParameter("import");
		try {
			Iterator sessions = csm.importCases(new java.io.File(importName)).iterator();
			while (sessions.hasNext())
			{
				csm.saveCase((ICase)sessions.next());
			}
		} catch (Exception exc)
		{
			logger.severe(logHead+"Error collecting session data: ["+importName+"]"+( exc.toString()));
		}
		
		logger.exit("Controller", "collectActivitySession: ["+importName+"]");
		
	}
		         
	/**
	 * Creates a folder named by artifact-new-group on the current case and attaches the file at
	 * the artifact-file path to it. The display name is the last path element, for example
	 * "logs/app.log" is shown as "app.log". Without a group name nothing is added.
	 */
	private void addArtifactToCase( HttpServletRequest request )
	{
		DiagLogger    logger = DiagLogger.getInstance();
		logger.entry("Controller", "addArtifactToCase");
		        
		final String     logHead      = "Controller.addArtifactToCase: ";
		
		ICase curCase = (ICase)request.getSession().getAttribute("currentSession");          
		String artName   = request.getParameter("artifact-new-group");
		String artFile   = request.getParameter("artifact-file");
		
		if (artName != null)                                          
		{                                         
			try 
			{                                           
				IFolder ic = csm.createNewFolder(artName, curCase);
                                        
				CaseArtifact ia = new com.ibm.esupport.managers.casemgr.impl.CaseArtifact();
				java.io.File f = new java.io.File(artFile);                                          
                                        
				ia.setLocalFile(f);
				ia.setDisplayName(f.getName());
				csm.associateArtifact(ia, ic);
			} 
			catch (CaseException e) 
			{
				logger.severe(logHead+"Error adding artifact to session: ["+curCase.getDisplayName()+"]"+((e.toString())));
			}                        

		}                   
		logger.exit("Controller", "addArtifactToCase: ["+curCase.getDisplayName()+"]");		          
		return;
	}


	// registers the plugin content for the given locale
	private void registerContent(Locale locale)
	throws IOException, IllegalArgumentException, java.lang.NullPointerException, java.io.FileNotFoundException, Exception
	{
		// Delegates to the content manager singleton together with this servlet's context; the
		// declared exceptions let each caller log each failure kind in its own way.
		ContentManager cm=ContentManager.getInstance();
		cm.registerContent( getServletContext(), locale );
		
		
	}
	
	/**
	 * Inside the ISA runtime the viewer plugin's OSGi state location is used. Otherwise the web
	 * application's "/data" folder is used, which the container may report as null when the
	 * application is not expanded on disk.
	 */
	private String determineDataDirectory() {
		String dataRealPath = null;
		org.osgi.framework.Bundle isa;
		isa = null;
		try {
			// Platform.getBundle can fail when there is no Eclipse runtime; isa then stays null
			// and the web path is used.
			isa = Platform.getBundle("com.ibm.igaa.viewer");
		} catch (Exception e) {
			System.err.print("Not running in ISA environment, reducing functionality.");                        
		}
		if (isa != null) {
			dataRealPath = Platform.getStateLocation(isa).toFile().getAbsolutePath();
		}
		else 
		{
			dataRealPath = this.getServletContext().getRealPath("/data");
		}
		return dataRealPath;
	}

	/**
	 * Writes the current case's details as one JSON object: name, problem source, problem
	 * detected, created, last saved, symptoms, comments and navigation pointer. With no current
	 * case the body is empty. Free-text values are escaped, and missing ones become empty strings.
	 */
	public void generateSessionInformation( HttpServletRequest request, HttpServletResponse response ){
		HttpSession      httpSession      = request.getSession();
		Locale           locale           = (Locale)httpSession.getAttribute("userLocale");
		DateFormat       df               = null;
		String           lastSaved        = null;
		StringBuffer     bfr              = new StringBuffer();
		ICase            curCase          = (ICase)httpSession.getAttribute("currentSession");     

		if (curCase != null){
			df =             DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM,locale);
			Properties props = curCase.getProperties();
			// The creation time is stored as a millisecond string and formatted here; an
			// unparsable value becomes an empty field.
			String created   = getFormattedDate(df, props.getProperty("session-date-created"));	
			if (((Case)curCase).getLastModified() != null){
				lastSaved    = df.format(((Case)curCase).getLastModified());
			}
			
			bfr.append("{\"sessionName\":\"");
			bfr.append(curCase.getDisplayName() != null ? escapeJSON(curCase.getDisplayName()) : "");
			bfr.append("\",");
			bfr.append("\"problemSource\":");                
			bfr.append("\"");               
			bfr.append(				
					(props.getProperty("session-source") != null ? 
					escapeJSON(props.getProperty("session-source")) 
					: ""
				));
			bfr.append("\",");
			bfr.append("\"problemDetected\":");
			bfr.append("\"");
			bfr.append(				
					(props.getProperty("session-timestamp") != null ? 
					escapeJSON(props.getProperty("session-timestamp")) 
					: ""
				));			
			bfr.append("\",");
			bfr.append("\"sessionCreated\":");                
			bfr.append("\"");               
			bfr.append(created != null ? created : "");
			bfr.append("\",");                
			bfr.append("\"sessionLastsaved\":");
			bfr.append("\"");
			bfr.append(lastSaved != null ? lastSaved : "");
			bfr.append("\",");                
			bfr.append("\"initialSymptoms\":");                
			bfr.append("\"");               
			bfr.append( (props.getProperty("session-symptom") != null ? 
					escapeJSON(props.getProperty("session-symptom")) 
					: ""
				));	                
			bfr.append("\",");
			bfr.append("\"initialComments\":");                
			bfr.append("\"");               
			bfr.append(
				(props.getProperty("session-comment") != null ? 
				escapeJSON(props.getProperty("session-comment"))
				: ""
			));

//			Add the navigation pointer
			bfr.append("\",");
			bfr.append("\"navPointer\":");                
			bfr.append("\"");               
			// The pointer is the one saveActivitySession stored; for a case never saved that way,
			// the text null appears inside the quotes.
			bfr.append(props.getProperty("case-nav-pointer"));
			
			
			
			bfr.append("\"");
			bfr.append("}");
		}
		writeResponse( response, "text/json", bfr.toString());
	}
	
	

	/**
	 * Parses a millisecond count and formats it. A null or non-numeric value logs an error and
	 * returns null.
	 */
	private String getFormattedDate (DateFormat df, String value) {
		String formattedDate = null;
		try{
			long v = Long.parseLong(value);
			formattedDate = df.format(new Date(v));
		}
		catch (Exception e){
			logger.severe("Unable to parse date created attribute");
		}
		return formattedDate;
	}

//	Escapes a value for a JSON string: quotes, backslashes and control characters
	private static String escapeJSON(String value) {
		StringBuffer bfr = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				bfr.append('\\').append(c);
			}
			else if (c < ' ') {
				bfr.append(String.format("\\u%04x", (int) c));
			}
			else {
				bfr.append(c);
			}
		}
		return bfr.toString();
	}

//	Escapes a value for an XML attribute
	private static String escapeXML(String value) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		// For example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;; apostrophes are left as they are,
		// which is fine inside double-quoted attributes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
    
//    Lists the artifacts of the current case, grouped by folder

public void generateSessionFilesHTML(HttpServletRequest request, HttpServletResponse response) 
{
	// Builds <groups><group name="…"><artifact …></artifact></group></groups> for the current
	// case's folders and artifacts and sends it as text/html. With no case or no folders the body
	// is empty.
	HttpSession  httpSession    =               request.getSession();
	ICase          curCase      = (ICase)        httpSession.getAttribute("currentSession");   
	boolean color = false;

	java.util.List artifacts = null;
	java.util.List folders  = null;
	
	Properties artProperties=null;
	
	StringBuffer strB = new StringBuffer();

		CaseArtifact item=null;
		if ( curCase!= null )
		{
			folders = curCase.getFolders();
			if ( folders != null )
			{
				Iterator itA = null;
				int cnt = 0;
				IFolder group = null;
				itA = folders.iterator();
				strB.append( "<groups>" );
				while (itA.hasNext())
				{
					group = (IFolder)itA.next();
					strB.append( "<group name=\"" );
					strB.append( group.getDisplayName() );
					strB.append( "\">" );
					artifacts = group.getArtifacts();
					if ( artifacts != null )
					{
						java.util.ListIterator itB = artifacts.listIterator();
						while ( itB.hasNext() )
						{
							item = (CaseArtifact)itB.next();
							artProperties = item.getProperties();
							cnt++; 
							color = !color;
							try
							{
								strB.append( "<artifact" );
								// Names, sources, errors and group names are URL-decoded, and
								// URLDecoder also turns '+' into a space, so a stored "a+b" is
								// shown as "a b".
								strB.append( " name=\"" + java.net.URLDecoder.decode(item.getDisplayName(),"UTF-8") + "\"" );
								strB.append( " source=\"" + java.net.URLDecoder.decode(artProperties.getProperty("case.artifact.source"),"UTF-8") + "\"" );
								strB.append( " error=\"" +  java.net.URLDecoder.decode(artProperties.getProperty("case.artifact.error"),"UTF-8") + "\""  );
								// The size is the local file's length in bytes, and File.length
								// reports 0 for a file that does not exist.
								strB.append( " size=\"" + item.getLocalFile().length() + "\"" );
								strB.append( " checksum=\"" + artProperties.getProperty("case.artifact.checksum") + "\"" ); 
								strB.append( " group=\"" + java.net.URLDecoder.decode(group.getDisplayName(),"UTF-8") + "\"" );
							}
							catch (java.io.UnsupportedEncodingException e)
							{
								// If decoding fails, the tag is still closed with whatever
								// attributes were written so far.
								e.printStackTrace();
							}
							strB.append( ">" );
							strB.append( "</artifact>" );
						}
					} 
					strB.append( "</group>" );
				}
				strB.append( "</groups>" );
			}
		}
		writeResponse(response, "text/html", strB.toString());
	}
	


	
	/**
	 * Writes the current case's notes as XML. Each note's date attribute is a localized label plus
	 * its full date and long time, and its name is the note ID that changeNote and deleteNotes
	 * resolve through CaseObjectDirectory. Title and text are URL-encoded, for example "a b<c"
	 * becomes "a+b%3Cc", so markup characters cannot break the XML.
	 */
	public void generateSessionNotes(HttpServletRequest request, HttpServletResponse response) 
	{
		logger.entry("Controller", "generateSessionNotes");		
		final String     logHead      =      "Controller.generateSessionNotes: ";
		HttpSession    httpSession    =                 request.getSession();
		ResourceBundle viewerBundle   =  (java.util.ResourceBundle)httpSession.getAttribute("viewerResourceBundle");
		DateFormat       df =  DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG,(java.util.Locale)httpSession.getAttribute("userLocale"));
		StringBuffer            strB  =                   new StringBuffer();
		ICase               curCase   =       (ICase)        httpSession.getAttribute("currentSession");     
		List              notes = null; 
		Note        note =null;
		
		if (curCase==null) 
		{
			// A missing case is treated as an empty list, so the description paragraph is shown.
			notes=new java.util.ArrayList<Note>();
		}
		else
		{
			notes  = curCase.getNotes(); 
		}
			
		if ( (notes != null) && (notes.size() > 0) )
		{
			strB.append("<notes>");
			for (java.util.Iterator iter=notes.iterator();iter.hasNext();)
			{
				note=(Note)iter.next();
				
				try 
				{
					strB.append( "<note date=\"" + viewerBundle.getString("viewer.sessionnotes.notetitle") + df.format(note.getLastModified()) + "\"" + " name=\"" + note.getID() + "\" " + "title=\""+ java.net.URLEncoder.encode(((note.getDisplayName() == null ? "" : note.getDisplayName()) ),"UTF-8"));
					strB.append( "\">" );
					strB.append( java.net.URLEncoder.encode(note.getText(),"UTF-8") );
					strB.append( "</note>" );
				} 
				catch (UnsupportedEncodingException e) 
				{
					logger.fine(logHead+" exception ["+(e.toString())+"]");					
				}
			}
			strB.append("</notes>");
		}
		else
		{

			 // With no notes, the body is an HTML paragraph rather than a <notes> element.
			 strB.append( "<p>" + viewerBundle.getString("viewer.sessionnotes.description") + "</p>" );				
		}

		writeResponse(response, "text/xml", strB.toString());
		logger.exit("Controller", "generateSessionNotes");		
	}

	
	/**
	 * Renders the navigation events as HTML divs, newest first, because each div is inserted at
	 * the front. Only active events advance the counter that is compared with the pointer. For
	 * example, with events active, inactive, active and a pointer of 1, the third event gets
	 * history_pointer, and the output order is third, second, first.
	 */
	public void generateSessionTrail(HttpServletRequest request, HttpServletResponse response) 
	{
		final String         logHead      = "Controller.generateSessionTrail: ";
		HttpSession        httpSession    =  request.getSession();
		StringBuffer               strB   =  new StringBuffer();
		java.util.ResourceBundle viewerBundle       =(java.util.ResourceBundle)httpSession.getAttribute("viewerResourceBundle");
		Locale               locale     =  (Locale)httpSession.getAttribute("userLocale");
		DateFormat           df         =  DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, locale);
		NumberFormat         nf         =  NumberFormat.getNumberInstance(locale);
		NavigationManager    nm         =  (NavigationManager)httpSession.getAttribute("navigation");

		List                 events     =  nm.getNavigationEvents();
		logger.info(logHead+"case history vector = "+events);

		if ( events != null && events.size() > 0 )
		{
			int size      =  events.size();
			int pointer   =  nm.getPointer();
			int counter   =  0;

			logger.info(logHead+"case history vector size = "+size);
			
			for (int i=0; i < size; i++)
			{
				IEvent event=(IEvent)events.get(i);
				Properties props = event.getProperties();
				// Boolean.valueOf treats a missing flag as false, so such events get the inactive
				// style.
				boolean isActiveEvent = Boolean.valueOf(props.getProperty("igaa.event.navigation.active")).booleanValue();
				StringBuffer divBfr = new StringBuffer();
				divBfr.append( "<div class=\"" );
				divBfr.append( (isActiveEvent) ? "history_item" : "history_item_inactive" );
				if ( isActiveEvent && (pointer == counter) )
				{ 
					divBfr.append(" history_pointer");
				}
				divBfr.append( "\" title=\"" + df.format(event.getDate()) + "\">" );
				// Numbering uses the locale's number format and the bundle's period notation, and
				// it counts all events, inactive ones included.
				divBfr.append( nf.format(i+1) + viewerBundle.getString("viewer.period.notation") + " ");
				divBfr.append(  props.getProperty("igaa.event.navigation.title") ); 
				if ( isActiveEvent ){
					counter++;
				}
				divBfr.append( "</div>" );
				strB.insert(0, divBfr);
			}
		}
		else 
		{
			strB.append( "<p>" + viewerBundle.getString("viewer.sessionhistory.description") + "</p>" );				
		}

		writeResponse( response, "text/html", strB.toString());
	}
	
	
	
	
	
	/**
	 * Asks the case service for a fresh list each time instead of using the "sessions" list cached
	 * in the session. Text attributes are XML-escaped. The created and last-saved values go out as
	 * raw millisecond counts.
	 */
	public void generateSessionListHTML( HttpServletRequest request, HttpServletResponse response )
	{
		HttpSession        httpSession    =  request.getSession();
		List          sessions=(List)csm.listCases();
		java.util.ResourceBundle viewerBundle       =(java.util.ResourceBundle)httpSession.getAttribute("viewerResourceBundle");

		String type=request.getParameter("box");
		StringBuffer strBfr = new StringBuffer("<sessions>"  + "<owner>" + type + "</owner>");
		
		if (sessions != null && sessions.size() > 0)
		{
				for (java.util.Iterator i=sessions.iterator();i.hasNext();)
				{  
					com.ibm.esupport.managers.casemgr.ICase ic=(com.ibm.esupport.managers.casemgr.ICase)i.next();
					Properties props = ic.getProperties();
										
					strBfr.append( "<session session_name=\"" + escapeXML(ic.getDisplayName()) + "\"");
					strBfr.append(" problem_source=\"" + escapeXML(props.getProperty("session-source", ""))  + "\"");
					strBfr.append(" problem_detected=\"" + escapeXML(props.getProperty("session-timestamp", ""))  + "\"");	
					strBfr.append(" session_created=\"" + props.getProperty("session-date-created", "")  + "\"");
					strBfr.append(" session_lastsaved=\"" + ic.getLastUpdateTime().getTime()  + "\"");					
					strBfr.append(" initial_symptoms=\"" + escapeXML(props.getProperty("session-symptom", ""))  + "\"") ;
					strBfr.append(" initial_comments=\"" + escapeXML(props.getProperty("session-comment", ""))  + "\">");
					
					strBfr.append("</session>");
					
				}
		}  
		else 
		{
			// With no saved cases, a description paragraph is placed inside the <sessions>
			// element.
			strBfr.append( "<p>" + viewerBundle.getString("viewer.savedsessions.description") + "</p>" );
		}
		strBfr.append("</sessions>");
		
		writeResponse(response, "text/xml", strBfr.toString());

	}

	
	/**
	 * The page id comes from the pageId parameter, or else from the navigation manager's current
	 * page. The page is pre-processed, turned into HTML with the XSL folder and the user's locale,
	 * and post-processed. A "next" action records it as a history event, while back, next_history
	 * or resume re-select the choice that leads to the page left. The action is then cleared, so
	 * only the first render after a navigation step does either.
	 */
	public void generatePageHTML(HttpServletRequest request, HttpServletResponse response, boolean isBackwardPage)
	{
		
		final String           logHead      =   "Controller.generatePageHTML: ";
		HttpSession            httpSession  =            request.getSession();		
		NavigationManager      nm           =  (NavigationManager)httpSession.getAttribute("navigation");
		java.util.ResourceBundle viewerBundle       =(java.util.ResourceBundle)httpSession.getAttribute("viewerResourceBundle");
		String                 nextPage     =  (request.getParameter("pageId") == null ? nm.getCurrentPage() : request.getParameter("pageId"));
		logger.fine(logHead+"next page = "+ nextPage);		
		
//		Get the content processor.
		ContentProcessor cp = ContentProcessor.getContentProcessor(viewerBundle);	

//		Get the page and message through the content processor
		String scratch = getPreProcessedPage( nextPage, request, cp);
				
//		If you can't find the page, you should definitely NOT execute the code that follows!
		if (scratch==null) 
		{	
				// A page that cannot be loaded gets a 404, and the method stops before any
				// transformation.
				try 
				{
//					Tell the user there is no data out there!!!
					response.sendError(HttpServletResponse.SC_NOT_FOUND);					
					return;
				} 
				catch (IOException e) 
				{
					logger.severe("Unable to send error response");
				}
				
		}
		
		String pageTitle = cp.getTitle( scratch );
		logger.fine(logHead+"page title = " + pageTitle);		
		
		// The title is also kept in the session under "pageTitle".
		httpSession.setAttribute("pageTitle", pageTitle); 

		scratch = cp.transformGDMLtoHTML( scratch, getServletContext().getRealPath("/xsl"), (Locale)httpSession.getAttribute("userLocale"));
		scratch = cp.postProcess(scratch);
		
		String navAction = (String)httpSession.getAttribute("navAction");
		logger.fine(logHead+"navigation action = "+navAction);
		
		if ((navAction != null) && ("next".equals(navAction)))  
		{
				nm.add( createActivity( request, nextPage, pageTitle) );
		}
		else
		{
			
			if	  ((navAction != null) &&
				   ( ("back".equals(navAction)) || ("next_history".equals(navAction)) || ("resume".equals(navAction))  )
				 )  
			{
			
//				Re-select the choice that leads to the page we came from
				String navLastPage = (String)httpSession.getAttribute("navLastPage");
		
				// Re-selection is attempted only when the page has an unselected choice and an
				// input whose value is the page the user came from.
				if (scratch.indexOf("choice_unselected") > -1 &&  (scratch.indexOf("value=\"" + navLastPage + "\"") > -1)) 
				{
						// All selections are cleared first, then only the first input matching
						// that value is marked checked.
						scratch=scratch.replaceAll("choice_selected", "choice_unselected");			
						scratch=scratch.replaceAll("checked=\"true\"", "");										
						scratch=scratch.replaceFirst("value=\"" + navLastPage + "\"", "value=\""+navLastPage+"\" checked=\"true\"");
						// The choice id is taken from the ten characters before the matching
						// value: the text after the last '-' up to the next quote. For example, if
						// those characters are choice-3 followed by a quote and a space, the id is
						// 3, and id="choice-3" is switched to the selected class.
						int tempInt      = scratch.indexOf( "value=\"" + navLastPage + "\"" );
						String tempStr   = scratch.substring( tempInt-10, tempInt);
			
						tempInt          = tempStr.lastIndexOf("-") + 1;
						tempStr          = tempStr.substring( tempInt, tempStr.indexOf("\"", tempInt) );				                                                                                          

						scratch=scratch.replaceFirst( "id=\"choice-" + tempStr + "\" class=\"choice_unselected\"", "id=\"choice-"+ tempStr + "\" class=\"choice_selected\"");
					}
				}				
			}

//				Reset the navigation action string back to nothing
		httpSession.setAttribute("navAction", null);
			
		// Navigation requests keep the HTML for a later gdml request, while direct page requests
		// write it at once.
		if (isBackwardPage)
		{
			httpSession.setAttribute("pageOutput", scratch );
		}
		else
		{
			writeResponse( response, "text/html", scratch );
		}

	}
	
	
	/**
	 * Serves a stored page at most once, clearing it as it is written; with nothing stored, the
	 * page is rendered and written right away.
	 */
	public void generatePageHTML(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession httpSession = request.getSession();
		
		String tmpHTML = (String)httpSession.getAttribute("pageOutput");
		
		if (tmpHTML != null)
		{
			httpSession.setAttribute("pageOutput", null);
			writeResponse( response, "text/html", tmpHTML );
		}
		else
		{
			generatePageHTML(request, response, false);
		}
	}
	
	
//	Is there already another session with the same ID?
	private String generateSessionNameValidation(HttpServletResponse response,String sessionName) 
	{
		// The status is "fail" when a case with the name exists and "success" when the lookup
		// returns null. It stays empty when the name is empty or the lookup throws, which gives
		// <response></response>.
		logger.entry("Controller", "generateSessionNameValidation");		
		String status="";
		
		if (sessionName != null && sessionName.length() > 0) 
		{
			try 
			{
				ICase t=csm.getCase(sessionName);
				if (t!=null) 
				{
					status="fail";
				}
				else 
				{
					status="success";
				}
			} 
			catch (Exception e) 
			{
				logger.severe( MessageFormat.format( messageBundle.getString("CWRAA0630E"), e.getMessage())); 
			}
		}
		
		writeResponse(response, "text/plain", "<response>"
			+ status
			+ "</response>");
		logger.exit("Controller", "generateSessionNameValidation");		
		return status;
	}
	
	
	
	
	/**
	 * Finds the content version from the case's properties, or from null when there is no case,
	 * and resolves the page's file for that version and locale. If that fails, the default plugin
	 * page is used and written to the case's case-last-page in memory, to be persisted at the next
	 * save. The file is then pre-processed.
	 */
	private String getPreProcessedPage( String nextPage, HttpServletRequest request, ContentProcessor cp)
	{
	
		final String           logHead      =  "Controller.getPreProcessedPage: ";

		HttpSession httpSession    = request.getSession();
		String  nextPageAbsolutePath="";
		
		com.ibm.esupport.managers.casemgr.ICase curCase  = (com.ibm.esupport.managers.casemgr.ICase)httpSession.getAttribute("currentSession");
		
		logger.finer(logHead+"Nextpage to load from content : ["+nextPage+"]");		                          
		Properties contentProperties = (curCase == null) ? null : curCase.getProperties();
		String version=contentManager.getContentAndVersionInformation(contentProperties, nextPage);
		logger.info(logHead+"Content Version ["+version+"]");
		java.util.Locale  locale   = (java.util.Locale)httpSession.getAttribute("userLocale");
		try
		{
//			Pass in 2 points of difference: pageID as well as version
			nextPageAbsolutePath = contentManager.getPageAbsolutePath(nextPage, version, locale); 
		}
		catch (Exception e) 
		{		
			// After this fallback, the logged page and the resolved path refer to the default
			// page, not the one requested.
			nextPage=contentManager.getDefaultPluginPage(); //Fall back to the default page
			if (curCase != null)  
			{
				contentProperties.setProperty("case-last-page", nextPage);
			}
			
			try
			{
				nextPageAbsolutePath=contentManager.getPageAbsolutePath(nextPage, version, locale); 
			}
			catch (Exception f) 
			{
				logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0631E"), f.getMessage()));		
			}	
		}
		logger.fine(logHead+"Next Page: "+nextPage);								
		logger.fine(logHead+"Page Path: "+nextPageAbsolutePath);								

		return cp.preProcess(new java.io.File(nextPageAbsolutePath));
				
	}
	
	/**
	 * Returns {"userLocale":"…"} and adds "localizedContentExists":"Yes" when the session's map
	 * holds a value other than "NO" for the locale's string form. For example, a map holding "YES"
	 * under fr_FR with locale fr_FR adds the flag.
	 */
	public void generateLocale(HttpServletRequest request, HttpServletResponse response)
	{
		logger.entry("Controller", "generateLocale");		
		HttpSession       httpSession   = request.getSession();
		java.util.Locale          locale = (java.util.Locale)httpSession.getAttribute("userLocale");
		java.util.HashMap    localizedTokens = (java.util.HashMap)httpSession.getAttribute("localizedContentExists");
		
		String ret= "{\"userLocale\":\""+locale+"\"";
		String localizedContentExists="NO";
		if (localizedTokens!=null)
		{
				localizedContentExists=(String)localizedTokens.get(locale.toString());
		}
		logger.fine("Controller: generateLocale: content exists ["+localizedContentExists+"] for locale ["+locale+"]");

		ret=ret+((localizedContentExists == null || "NO".equals(localizedContentExists))? "}":",\"localizedContentExists\":\"Yes\"}");
		writeResponse(response, "text/json", ret); 
		logger.exit("Controller", "generateLocale");		
		return; 
	}
	
	/**
	 * Looks up the glossary text for the locale parameter in a map stored in the servlet context;
	 * if there is no map or no entry, the body is empty.
	 */
	public void generateGlossaryHTML(HttpServletRequest request, HttpServletResponse response)
	{
		logger.entry("Controller", "generateGlossary");		

		String locale = request.getParameter("locale"); 
		String glossary = "";
		
		java.util.HashMap glossaries = (java.util.HashMap)(getServletContext().getAttribute("glossary"));
		if (glossaries != null) 
		{
			glossary = (String)glossaries.get(locale);
		}
		writeResponse(response, "text/html", (glossary == null) ? "" : glossary);
		logger.exit("Controller", "generateGlossary");		
		return;
	}
	
	/**
	 * Reads the whole file as UTF-8 in 1024-character chunks; try-with-resources closes the reader
	 * even when a read fails.
	 */
	private String readTextFile(File f) throws IOException 
	{
		StringBuffer strB  = new StringBuffer( 1024 );
		try (BufferedReader bfr = new BufferedReader( new InputStreamReader( new java.io.FileInputStream(f), "UTF-8") ))
		{
			char[] cbuf = new char[1024]; 
			int read;
			while( (read = bfr.read( cbuf )) > -1 )
			{
				strB.append(cbuf, 0, read);
			}
		}
		return strB.toString();
	}
	

	
	public void generateSearchOutput( HttpServletRequest request, HttpServletResponse response ) 
	{
		logger.entry("Controller", "generateSearchOutput");		
		final String           logHead  =      "Controller.generateSearchOutput: ";	
		String             searchText   =      request.getParameter("search-text");
		String              artifactKey =      request.getParameter("file-name");
		ICase curCase = (ICase)request.getSession().getAttribute("currentSession");     
		
//		This is the actual text that gets returned to the screen
 		StringBuffer        strB  =            null; 

 		strB = new StringBuffer();
 		if ( (curCase != null) && (searchText != null) && (searchText.trim().length() != 0) )
 		{
			CaseArtifact     item = (CaseArtifact)getCaseArtifact(artifactKey, curCase);
			
			if ( item != null )
			{
				java.io.File        f = item.getLocalFile();                                               
	                                        
//				Search the file line by line, returning at most 10 matches
				try 
				{
					Pattern pattern=java.util.regex.Pattern.compile("^.*"+Pattern.quote(searchText)+".*$");		
					String  entireLogFile=(readTextFile(f));	              
					// The file is split on "\n", so line numbers count from 1 in the order of the
					// file's lines.
					String[] lines=entireLogFile.split("\n");
					int cnt = 0;
					for (int i=0; ((i<lines.length) && (cnt < 10)); i++) 
					{                
						Matcher m = pattern.matcher(lines[i]);
						// Each match spans the whole line, so find succeeds at most once per line
						// and the limit of ten is exact.
						while (m.find()) {                    
							cnt++;
							strB.append( "<p><b>" + cnt + ":" + (i+1) + " - </b>" + m.group() + "</p>" );
						}                                        
					}                                        
				} 
				catch (IOException e) 
				{
					logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0632E"), searchText));
				}         
			} 
			else 
			{
				logger.fine(logHead+"artifact not found");								
			}
		}
		
		writeResponse( response, "text/html", "<response>" + strB.toString() + "</response>");	

	}	
	
	/**
	 * Splits the key at the first ":-:" into a folder name and a file name, for example
	 * "logs:-:app.log" gives folder "logs" and file "app.log". An empty folder part, an unknown
	 * folder or an unknown file gives null.
	 */
	public static IArtifact getCaseArtifact(String identifier, ICase curCase) 
	{
		CaseArtifact artifact = null;
		int seperatorIndex = identifier.indexOf(":-:");
		    
		if (seperatorIndex > 0) 
		{
			String fileName = identifier.substring(seperatorIndex + 3);
			String groupName = identifier.substring(0, seperatorIndex);

			IFolder group = curCase.getFolder(groupName);
 
			if (group != null) 
			{
				artifact = (CaseArtifact)CaseManagerHelper.getArtifactFromContainer(fileName,group);
			}
		}
		return artifact;
	}
	
	/**
	 * Builds <case root>/out/<name>@<date>.jar, creating the out directory if needed. Spaces in
	 * the case name become '$', and in Date.toString's text spaces become '_' and colons '-'.
	 * Errors are logged and rethrown, so collectActivitySession sets its path to null.
	 */
	private String setExportLocation(String caseName)  throws Exception
	{
		logger.entry("Controller", "setExportLocation");

		final String     logHead      =      "Controller.setExportLocation:";

		String exportPath = null;
		try
		{
			String sDateTime = new Date().toString().replace(' ', '_').replace(':', '-');
			caseName = caseName.replace(' ', '$');
			String directoryPath = CaseManagerHelper.getCaseRootDirectory()+File.separator+"out";
			File fileDir = new File(directoryPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			directoryPath = directoryPath+File.separator+caseName+"@"+sDateTime+".jar";	
			File exportFile = new File(directoryPath);
			String canonicalDir = fileDir.getCanonicalPath();
			// The trailing separator stops a sibling directory such as "out2" from passing the
			// prefix check.
			if (!canonicalDir.endsWith(File.separator)) {
				canonicalDir = canonicalDir + File.separator;
			}
			// The canonical path has to stay under the output directory; a case name such as
			// "../x" resolves outside it and is refused.
			if (!exportFile.getCanonicalPath().startsWith(canonicalDir)) {
				throw new IOException("Export path is outside the output directory: [" + caseName + "]");
			}
			exportPath=directoryPath;		  
		}
		catch (Exception e)
		{
			logger.severe(logHead+" exception ["+(e.toString())+"]"); 
			throw e;								   			
		}
		logger.exit("Controller", "setExportLocation"); 
		return exportPath;		
	}
	
}
