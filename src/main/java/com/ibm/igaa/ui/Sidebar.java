/*
 * Serves a cheatsheet as an XHTML page of collapsible dojo TitlePane panels. doGet takes the
 * cheatsheet name from parameter "c" (or the configured default), parses that cheatsheet's XML
 * file, collects intro/item titles and description texts into two index-paired vectors, builds the
 * page and writes it with no-cache headers. The parsed document, vectors, page name, context root
 * and static bundle are fields shared across these steps, so doGet is synchronized to keep
 * concurrent requests from mixing them. A cheatsheet that cannot be found or parsed produces a
 * 404.
 */
package com.ibm.igaa.ui;

import com.ibm.igaa.logic.ContentManager;
import com.ibm.igaa.logic.DiagLogger;
import com.ibm.igaa.logic.HostManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Sidebar extends HttpServlet implements Servlet{

	/**
	 * Null whenever the last parse failed; doGet checks this before extracting anything.
	 */
	private Document document;
	/**
	 * Index-paired lists that generateHTML reads by position: entry 0 is the intro, then items in
	 * document order. The pairing holds only while every intro/item has a title and every
	 * description yields an entry.
	 */
	private Vector labels;
	private Vector content;
	private String contextRoot="";//Viewer context root (eg. /iga)
	/**
	 * Reloaded on each request for the request's locale; generateHTML reads the Start, Back and
	 * Next link texts from it.
	 */
	private static ResourceBundle viewerBundle = null;
	private static ResourceBundle viewerInternalBundle = ResourceBundle.getBundle("com.ibm.igaa.ui.Viewer_Internal");
	/**
	 * Cheatsheet name used when the request has no "c" parameter.
	 */
	String defaultCS = (viewerInternalBundle.getString("sidebar.default.cheatsheet") != null)? viewerInternalBundle.getString("sidebar.default.cheatsheet") : "default";
	private String page=defaultCS; //The name of the cheatsheet to render.

	/**
	 * Parse the cheatsheet XML file for the current page into a DOM document.
	 */
	private void createCheatsheetDOMObject(){
		// Cleared first so that any exception below leaves null, which doGet turns into a 404.
		this.document = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		try {
			//Do not resolve external entities or DTDs.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builderFactory.setXIncludeAware(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			ContentManager cm = ContentManager.getInstance();
			cm.getCurrentContentVersion();
			// ContentManager maps the bare cheatsheet name, with no ".xml" suffix, to the file's
			// absolute path.
			String xmlPath = cm.getCheatsheetAbsolutePath(page);
			this.document = builder.parse(new File(xmlPath));
		} catch (SAXException e) {
			DiagLogger.getInstance().severe("CWRAA0082E SAXException ["+e.getMessage()+"]");
		} catch (ParserConfigurationException e) {
			DiagLogger.getInstance().severe("CWRAA0083E ParserConfigurationException ["+e.getMessage()+"]");
		} catch (IOException e) {
			DiagLogger.getInstance().severe("CWRAA0084E IOException ["+e.getMessage()+"]");
		} catch (Exception e) {
			DiagLogger.getInstance().severe("CWRAA0084E IOException ["+e.getMessage()+"]");
		}
	}

	/**
	 * Requires a non-null document. Only the first intro element's title is used. Titles are
	 * trimmed, and elements without a title attribute add nothing to labels.
	 */
	private void extractLabelsAndContent(){
		labels = new Vector();
		content = new Vector();
		NodeList workNodes = document.getElementsByTagName("intro");
		Node workNode = (workNodes != null)? workNodes.item(0) : null;
		String label;
		if ((workNode != null) && (workNode.getAttributes().getNamedItem("title") != null)){
				label = workNode.getAttributes().getNamedItem("title").getNodeValue();
				if (label != null){
					labels.add(label.trim());
				}
		}
		//If titles are there, they are an attribute of the <item> element.
		workNodes = document.getElementsByTagName("item");
		if (workNodes != null){
			for(int i=0;i<workNodes.getLength();i++){
				workNode = workNodes.item(i);
				if ((workNode != null) && (workNode.getAttributes().getNamedItem("title") != null)){
					label = workNode.getAttributes().getNamedItem("title").getNodeValue();
					if (label != null){
						labels.add(label.trim());
					}
				}
			}
		}


		//Now we do the same to extract associated descriptions (content)
		//These take the <description> element as a base but their data is the CDATA object
		//enclosed within (NextSibling of the first child of the description node).
		workNodes = document.getElementsByTagName("description");
		if (workNodes != null){
			for(int i=0;i<workNodes.getLength();i++){
				try{
					workNode = workNodes.item(i);
					if (workNode != null){
						// For example, in <description>, a newline, then <![CDATA[text]]>, the
						// first child is the whitespace text node and its sibling is the CDATA.
						// With a single child the sibling is null, the call throws, and the catch
						// adds a blank. An element sibling has a null value and adds nothing.
						String description = workNode.getFirstChild().getNextSibling().getNodeValue();
						if (description != null){
							content.add(description.trim());
						}
					}
				}catch(Exception e){
					DiagLogger.getInstance().finest("Unable to process description: "+e.getMessage());
					content.add("");//No CDATA found. Insert blank to avoid misaligning the content entries.
				}
			}
		}
	}

	/**
	 * Pane tp0 is open and holds labels[0] and content[0], with a Start link when there is a
	 * second label. The loop then emits closed panes tp1..tpN titled "n. label", each with Back
	 * and, except the last, Next. With 3 labels, i runs 2 then 1: tp1 gets Back and Next, tp2 only
	 * Back.
	 */
	private String generateHTML(){
		StringBuffer html = new StringBuffer();
		html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
		html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"");
		// Text direction follows the server's default locale, not the request locale.
		if (HostManager.isRTL(Locale.getDefault())){
			html.append(" dir=\"rtl\"");
		}
		html.append(">\n");
		html.append("<head>\n");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n");
		html.append("<link href=\""+contextRoot+"/theme/sidebar.css\" rel=\"stylesheet\" type=\"text/css\" />\n");
		html.append("<script src=\""+contextRoot+"/dojo/dojo.js\"></script>\n");
		html.append("<script language=\"JavaScript\" type=\"text/javascript\">dojo.require(\"dojo.widget.TitlePane\");</script>\n");
		html.append("<script src=\""+contextRoot+"/utils/sidebar.js\"></script>\n");
		html.append("<script src=\""+contextRoot+"/utils/isa.js\"></script>\n");
		html.append("</head>\n");
		html.append("<body>\n");
		int index=0;
		html.append("<div dojotype=\"TitlePane\" id=\"tp"+index+"\" label=\""+(labels.isEmpty()? "" : labels.get(0))+"\" labelnodeclass=\"label\" containernodeclass=\"content\">\n");
		// Guards against fewer content entries than labels; the pane is then left empty.
		html.append((index<content.size())? content.get(0) : "");
		html.append("<br/>\n");
		if (labels.size() > 1){
			html.append("<a href=\"#\" onclick=\"next('tp"+index+"','tp"+(index+1)+"')\">"+viewerBundle.getString("viewer.sidebar.start")+"</a>\n");
		}
		html.append("</div>\n");
		for (int i=labels.size()-1;i>0;i--){
			html.append("<div dojotype=\"TitlePane\" id=\"tp"+(++index)+"\" label=\""+index+". "+labels.get(index)+"\" labelnodeclass=\"label\" containernodeclass=\"content\" open=\"false\">\n");
			html.append((index<content.size())? content.get(index) : "");
			html.append("<br/>\n");
			html.append("<a href=\"#\" onclick=\"next('tp"+index+"','tp"+(index-1)+"')\">"+viewerBundle.getString("viewer.main.back")+"</a>\n");
			if (i>1){
				html.append("&nbsp;&nbsp;<a href=\"#\" onclick=\"next('tp"+index+"','tp"+(index+1)+"')\">"+viewerBundle.getString("viewer.main.next")+"</a>\n");
			}
			html.append("</div>\n");
		}
		html.append("</body></html>");
		return html.toString();
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {


		// Must run before generateHTML, which reads link texts from this bundle.
		viewerBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.Viewer",request.getLocale());
		page = (request.getParameter("c") != null)? request.getParameter("c") : defaultCS;
		page = page.trim();
		// Strips the suffix case-insensitively, e.g. "setup.XML" becomes "setup", because the
		// content manager expects the bare name.
		if (page != null && page.toLowerCase().endsWith(".xml")){
			page = page.substring(0,page.length()-4);
		}
		// Prefixes the stylesheet and script URLs so that they resolve under the application's own
		// path.
		contextRoot = request.getContextPath();
		String generatedHtml = null;
		//Generate HTML
		createCheatsheetDOMObject();
		// Checked before extraction, which would otherwise dereference the null document.
		if (document == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		extractLabelsAndContent();
		generatedHtml = generateHTML();

		//Write the response back.
		writeResponse(response,"text/html",generatedHtml);
	}

	/**
	 * Write a response to the servlet caller without unexpected headers or encoding.
	 * @param response HttpServletResponse response object on which to write.
	 * @param contentType URL-compliant content type string in which the answer will be formatted (text/html or text/xml)
	 * @param responseText string containing the actual response to the request.
	 */
	public void writeResponse(HttpServletResponse response,String contentType, String responseText){
		// Content type and UTF-8 encoding are set before getWriter, so the writer encodes the text
		// as UTF-8. An IOException from getting or writing the writer is dropped without logging.
		response.setContentType(contentType);
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "must-revalidate");
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		PrintWriter out;
		try {
			out = response.getWriter();
			out.write(responseText);
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET, including the "c" parameter lookup.
		doGet(request, response);
	}

}
