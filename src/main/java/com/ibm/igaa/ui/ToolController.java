package com.ibm.igaa.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.igaa.logic.Auditor;
import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.DirManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for all tool control operations.
 * 
 */
public class ToolController extends HttpServlet {

	private DirManager dm = null;	 
	private DiagLogger logger = null;

	/**
	 * doGet method
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		//Set encoding of request object (before getting any parameters)
		try {
			request.setCharacterEncoding("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			logger.severe("CWRAA0770E Unsupported Encoding Exception");
		}
		
		request.getSession();
		
		//Get Action Parameter
		String action = request.getParameter("action");
		logger.fine("CWRAA0771I Action: "+action);	
		
		//Download
		if ("ViewFile".equals(action) == false && "Download".equals(action)){
			generateSaveOpenWith(request,response);
		}
		
		//View file
		if ("ViewFile".equals(action)){
			generateSaveOpenWith(request,response);
		}	
	}
	
	/**
	 * Look up an artifact of the current case by its full path or by its group:-:filename key.
	 */
	private File findSessionArtifact(HttpServletRequest request, String fq) {
		ICase currentCase = (ICase)request.getSession().getAttribute("currentSession");
		if (currentCase != null && fq != null){
			IArtifact byKey = Controller.getCaseArtifact(fq, currentCase);
			if (byKey != null){
				return byKey.getLocalFile();
			}
			File requested = new File(fq).getAbsoluteFile();
			for(Iterator it=currentCase.getArtifacts().iterator();it.hasNext();){
				File af = ((IArtifact)it.next()).getLocalFile();
				if (af != null && requested.equals(af.getAbsoluteFile())){
					return af;
				}
			}
		}
		return null;
	}

	/**
	 * Generate Save or open with for single file selected.
	 *
	 */
	public void generateSaveOpenWith(String filename,HttpServletResponse response) {
		if (filename != null){
			File f = new File(filename);
			BufferedInputStream bufferIn = null;
			BufferedOutputStream bufferOut = null;
			// Perform the actual file transfer
			try {
				// Set the response headers
				response.setContentType("application/x-download");
				response.setHeader("Content-Disposition", "attachment; filename="+f.getName());
				
				//Prepare the buffers
				FileInputStream filein = new FileInputStream(f);
				bufferIn = new BufferedInputStream (filein);
				
				bufferOut = new BufferedOutputStream(response.getOutputStream());
	
				// Copy the file to the response
				byte[] buf = new byte[2048];
				int len;
				while (-1 != (len = bufferIn.read (buf, 0, buf.length))) {
					bufferOut.write (buf, 0, len);
				}
	
			} catch (IOException ioe) {
				logger.severe("CWRAA0786E IOException ["+ioe.getMessage()+"]");
				if (!response.isCommitted()) {
					response.reset();
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				}
			} finally {
				//Closing the streams.
				try{
					if (bufferIn!=null) {bufferIn.close();}
					if (bufferOut!=null) {bufferOut.close();}
				} catch (IOException closeException) {
					logger.severe("CWRAA0787E IOException ["+closeException.getMessage()+"]");
				}
			}
		}
	}
	
	/**
	 * Generate Save or open with for single file selected.
	 *
	 */
	public void generateSaveOpenWith(HttpServletRequest request,HttpServletResponse response) {
		String fq = request.getParameter("File");			//Filename is an encoded small variant of the full path (group:-:filename)
		File f = findSessionArtifact(request, fq);
		if (f != null){
			generateSaveOpenWith(f.getAbsolutePath(),response);
		}
	}
	
	/**
	 * doPost method
	 */	
	public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		
		//Set encoding of request object (before getting any parameters)
		try {
			request.setCharacterEncoding("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			logger.severe("CWRAA0772E Unsupported Encoding Exception");
		}
		
		//Get Tool Name and Selected Artifacts
		String error = null;
		String toolName = request.getParameter("toolName");
		logger.info("CWRAA0773I Tool Name: " + toolName);	
		
		//Parse array of artifacts
		String artifacts[]= request.getParameterValues("artifact");

		request.getSession().setAttribute("toolLaunched",toolName);

		//Determine tool name
		if ("MDD4J".equals(toolName)) {
			logger.info("CWRAA0774I Starting MDD4J Tool...");
			error = launchMDD4JTechPreview(artifacts);
		}
		if ("PMAT".equals(toolName)) {
			logger.info("CWRAA0775I Starting PMAT Tool...");
			error = launchPMAT(artifacts);
		}
		if ("MDD4J_V1".equals(toolName)) {
			logger.info("CWRAA0776I Starting MDD4J V1 Tool...");
			error = launchMDD4J(artifacts);
		}
		if ("THREADANALYZER".equals(toolName)) {
			logger.info("CWRAA0777I Starting ThreadAnalyzer Tool...");
			error = launchTHREADANALYZER(artifacts);
		}

		response.setContentType("text/html");
		PrintWriter pw = response.getWriter();
		if (error==null){
			error="<html><body><script>window.close()</script></body></html>";
		}
		pw.println(error);
		pw.close();
	}
	/**
	 * init
	 */
	public void init() throws ServletException {
		super.init();	 
		logger = DiagLogger.getInstance();
	}	

	private String launchMDD4J(String[] allArtifacts){
	    return launchISATool(ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal").getString(Constants.mdd4jV1ToolID), null, allArtifacts);
	}

	private String launchMDD4JTechPreview(String[] allArtifacts){
	    return launchISATool(ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal").getString(Constants.mdd4jTechPreviewToolID), null, allArtifacts);
	}

	private String launchPMAT(String[] allArtifacts){
	    return launchISATool(ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal").getString(Constants.pmatTechPreviewToolID), null, allArtifacts);
	}

	private String launchTHREADANALYZER(String[] allArtifacts){
	    return launchISATool(ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal").getString(Constants.threadanalyzerTechPreviewToolID), null, allArtifacts);
	}

	/**
	 * Build a page that points the opener's tool window to the given URL, with the
	 * selected artifacts appended as URL-encoded file parameters, then closes itself.
	 * @param urlPath URL of the tool
	 * @param toolControl optional script to run before closing the window
	 * @param selectedArtifacts artifacts to pass to the tool
	 */
	private String launchISATool(String urlPath,String toolControl,String[] selectedArtifacts){
		StringBuffer output = new StringBuffer();
		output.append("<html><body>");
		output.append("<script type='text/javascript'>\n");
		output.append("window.opener.toolWin.location.href='" + urlPath);
		if (selectedArtifacts != null){
			for (int i=0;i<selectedArtifacts.length;i++){
				try {
					String encodedArtifact = URLEncoder.encode(selectedArtifacts[i],"UTF-8");
					logger.info("CWRAA0778I Encoded Artifact "+i+": "+encodedArtifact);
					output.append("&file" + (i+1) +"=" );
					output.append(encodedArtifact);
				} catch (UnsupportedEncodingException e) {
					//This should never happen.
					logger.severe("CWRAA0779E Support for UTF-8 not present.");
				}
			}
		}
		output.append("';\n");
		if (toolControl != null){
			output.append("function runControl() {\n");
			output.append(toolControl);
			output.append("window.close();\n");
			output.append("}\n");
			output.append("window.setTimeout('runControl()',3000);\n");
		}else{
			output.append("window.close();\n");
		}
		output.append("</script>");
		output.append("</body></html>");
		
		logger.finest("CWRAA0780I "+output.toString());
		return output.toString();
	}

	/**
	 * Launch the given tool.
	 *
	 *@param script The command to be run when launching the tool.
	 *
	 */
	private void launchExternalTool(String script) {
 		logger.info("CWRAA0781I Launching Tool: " + script);
      	logger.entry("CWRAA0782I ToolController", "invokeTool");
 
        // Initialize audit class
        Auditor.getInstance();
         
         try {             	  
             Process p = Runtime.getRuntime().exec(script);
             ProcessReader pr = new ProcessReader(p.getErrorStream(),System.err);
             ProcessReader po = new ProcessReader(p.getInputStream(),System.out);
             
             pr.start();
             po.start();
             
         } catch (Exception e) {
        	 logger.severe("CWRAA0783E ToolController.invokeTool: Error invoking: "+script+" : " + e.toString() + ", : " + e.toString());					
         }              
        logger.exit("CWRAA0784I ToolController", "invokeTool");
     }
	
	/**
	 * Parse array of selected artifacts. Currently returns an empty Vector.
	 * @param selectedArtifacts
	 * @return
	 */
	private Vector getSelectedArtifacts(String[] selectedArtifacts) {
		logger.info("CWRAA0785I Parsing Artifacts");
				
		Vector binVector = new Vector();
		
		for (int i=0; i<selectedArtifacts.length;i++) {
		}
						
		return binVector;
	}
	
	 /**
     * Thread to get output or error stream
     */
    private class ProcessReader extends Thread {
    	
    	InputStream is;
    	PrintStream out;
    	private boolean stopped = false;
    	
    	ProcessReader(InputStream is,PrintStream out) {
    		this.is = is;
    		this.out = out;
    	}
    	
    	public void setStopped(boolean stopped) {
    		this.stopped = stopped;
    	}
    	
    	public void run() {
    		try {
    			InputStreamReader isr = new InputStreamReader(is);
    			BufferedReader br = new BufferedReader(isr);
    			String line = null;
    			while (!stopped) {
    				line = br.readLine();
    				if (line == null) break;
    				out.println(line);	
    			}
    		} catch (IOException ioe) {
    			logger.severe("CWRAA0790E IOException ["+ioe.getMessage()+"]");
    		}
    	}
    }
}
