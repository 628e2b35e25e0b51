package com.ibm.igaa.ui;

import com.ibm.esupport.igaa.core.ISACaseManagerHelper;
import com.ibm.esupport.igaa.core.ISACheatsheetHelper;
import com.ibm.esupport.igaa.core.ISAFeedbackHelper;
import com.ibm.esupport.igaa.core.ISAGuidedTroubleshooterHelper;
import com.ibm.esupport.igaa.core.ISAHelper;
import com.ibm.esupport.igaa.core.ISASearchHelper;
import com.ibm.esupport.igaa.core.ISAServiceHelper;
import com.ibm.esupport.igaa.core.ISAToolHelper;
import com.ibm.esupport.igaa.core.ISAUpdateHelper;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.igaa.logic.DiagLogger;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles integration with ISA by scripting url's in the html pages to accept 
 * commands, parse them, and then call the approriate ISA API stubs.
 * 
 */
public class ISAHandler extends HttpServlet implements Servlet
{
  /**
   * Assigned in init(), which the container calls before any request reaches doGet.
   */
  private DiagLogger logger = null;

  /**
   * Handle GET requests.
   * 
   * @param req the HttpServletRequest
   * @param res the HttpServletResponse
   * @exception javax.servlet.ServletException wrapper for servlet request processing exception
   * @exception java.io.IOException
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    
    // id selects the helper, and cmd is an optional argument for it. No response body is written,
    // and unknown ids do nothing.
    String id = req.getParameter("id"); //$NON-NLS-1$
    String cmd = req.getParameter("cmd"); //$NON-NLS-1$

    logger.finest("ID: " + id + ", Command: " + cmd); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    // Guided Troubleshooter
    if ("GuidedTroubleshooter".equals(id)) //$NON-NLS-1$
    {
      ISAGuidedTroubleshooterHelper helper = new ISAGuidedTroubleshooterHelper();

      // The literal text "undefined" is treated like a missing command.
      if (cmd == null || "undefined".equals(cmd)) //$NON-NLS-1$
      {
        helper.openGuidedTroubleshooterView();
      }
      else
      {
        // A given cmd opens the Troubleshooter at that card.
        helper.openGuidedTroubleshooterView(cmd); // Support for opening the Troubleshooter to a specific card.
      }

    }
    // Cheatsheet
    else if ("Cheatsheet".equals(id)) //$NON-NLS-1$
    {
      ISACheatsheetHelper helper = new ISACheatsheetHelper();

      if (cmd == null || "undefined".equals(cmd)) //$NON-NLS-1$
      {
        helper.openCheatsheetView();
      }
      else
      {
        helper.openCheatsheetView(cmd);
      }

    }
    // Tool Launcher
    else if ("ToolLauncher".equals(id)) //$NON-NLS-1$
    {
      ISAToolHelper helper = new ISAToolHelper();
      // Both null and "open" open the launcher view. Any other value is passed on together with
      // the current case.
      if (cmd == null || "open".equals(cmd)) //$NON-NLS-1$
      {
        helper.openToolLauncherView();
      }
      else
      {

        // This is null if no case is stored in the session.
        ICase currentCase = (ICase) req.getSession().getAttribute(Constants.sessionIdSession);
        helper.openToolLaunchDialog(cmd, currentCase);
      }
    }
    // Search
    else if ("Search".equals(id)) //$NON-NLS-1$
    {
      ISASearchHelper helper = new ISASearchHelper();

      // Unlike the branches above, "undefined" is not treated as absent here and is passed on as
      // search text.
      if (cmd == null)
      {
        helper.openSearchView();
      }
      else
      {
        helper.openSearchView(cmd);
      }
    }
    // Service
    else if ("Service".equals(id)) //$NON-NLS-1$
    {
      ISAServiceHelper helper = new ISAServiceHelper();

      helper.openServicePerspective();
    }
    // Case Manager
    else if ("CaseManager".equals(id)) //$NON-NLS-1$
    {
      ISACaseManagerHelper helper = new ISACaseManagerHelper();

      // A null or unknown command matches no branch and does nothing.
      if ("open".equals(cmd)) //$NON-NLS-1$
      {
        helper.openCaseManagerView();
      }
      else if ("close".equals(cmd)) //$NON-NLS-1$
      {
        helper.closeCaseManagerView();
      }
      else if ("AddNote".equals(cmd)) //$NON-NLS-1$
      {
        helper.addCaseNote((ICase) req.getSession().getAttribute(Constants.sessionIdSession));
      }
      else if ("AddFile".equals(cmd)) //$NON-NLS-1$
      {
        helper.addCaseFile((ICase) req.getSession().getAttribute(Constants.sessionIdSession));
      }
      else if ("ExportCase".equals(cmd)) //$NON-NLS-1$
      {
        helper.exportCase((ICase) req.getSession().getAttribute(Constants.sessionIdSession));
      }
      else if ("ImportCase".equals(cmd)) //$NON-NLS-1$
      {
        // Import takes no case, unlike the other case commands.
        helper.importCase();
      }
      else if ("ResumeCase".equals(cmd)) //$NON-NLS-1$
      {
        // resume case is not handled here
      }
      else if ("DeleteCase".equals(cmd)) //$NON-NLS-1$
      {
        // delete case is not handled here
      }
    }
    // CaseManagerSidebar
    else if ("CaseManagerSidebar".equals(id)) //$NON-NLS-1$
    {
      // Opens the same perspective as the "Service" id.
      ISAServiceHelper helper = new ISAServiceHelper();

      helper.openServicePerspective();
    }
    // System Explorer
    else if ("SystemExplorer".equals(id)) //$NON-NLS-1$
    {
      ISACaseManagerHelper helper = new ISACaseManagerHelper();
      helper.openSystemExplorerView();
    }
    // Collector
    else if ("Collector".equals(id)) //$NON-NLS-1$
    {
      ISAServiceHelper helper = new ISAServiceHelper();
      helper.openCollectorView();
    }
    // Inventory
    else if ("Inventory".equals(id)) //$NON-NLS-1$
    {
      ISAServiceHelper helper = new ISAServiceHelper();
      helper.openInventoryView();
    }
    // File Upload
    else if ("FileUpload".equals(id)) //$NON-NLS-1$
    {
      ISAServiceHelper helper = new ISAServiceHelper();
      helper.openUploadView();
    }
    // Service Request
    else if ("ServiceRequest".equals(id)) //$NON-NLS-1$
    {
      ISAServiceHelper helper = new ISAServiceHelper();
      helper.openServiceRequestView();
    }
    // Feedback
    else if ("Feedback".equals(id)) //$NON-NLS-1$
    {
      ISAFeedbackHelper helper = new ISAFeedbackHelper();
      helper.openFeedbackDialog();
    }
    // XSR
    else if ("XSR".equals(id)) //$NON-NLS-1$
    {
      ISAServiceHelper helper = new ISAServiceHelper();
      helper.openXSRView();
    }
    // Find Updates
    else if ("FindUpdates".equals(id)) //$NON-NLS-1$
    {
      ISAUpdateHelper helper = new ISAUpdateHelper();
      helper.openFindUpdatesView();
    }
    // Find New Products
    else if ("FindNewProducts".equals(id)) //$NON-NLS-1$
    {
      ISAUpdateHelper helper = new ISAUpdateHelper();
      helper.openFindNewProductsView();
    }
    // Find New Tools
    else if ("FindNewTools".equals(id)) //$NON-NLS-1$
    {
      ISAUpdateHelper helper = new ISAUpdateHelper();
      helper.openFindNewToolsView();
    }
    // ISA Help
    else if ("Help".equals(id)) //$NON-NLS-1$
    {
      // Without a command no help is opened.
      if (cmd != null)
      {
        ISAHelper.openHelp(cmd);
      }
    }
  }

  /*
   * (non-Java-doc)
   * @see javax.servlet.GenericServlet#init()
   */
  public void init() throws ServletException
  {
    // The parent initialisation runs before the logger is fetched.
    super.init();
    logger = DiagLogger.getInstance();
  }
}
