/*
 * Turns content documents into page HTML in three stages. preProcess swaps placeholder words in
 * the source for uicontrol elements and masks every ampersand, an XSL transform renders the
 * document, and postProcess swaps each uicontrol element for localized HTML built once in the
 * constructor and restores the ampersands. One instance is cached per resource bundle in a static
 * map, so every caller with the same bundle shares its HTML strings. It also shares the autoPDPath
 * value that preProcess sets and postProcess reads, which ties those two calls to the same
 * instance and that order. transformGDMLtoHTML runs only the transform step, picking a stylesheet
 * by document kind and locale, while the glossary and title helpers stand apart from this
 * pipeline.
 */
package com.ibm.igaa.logic;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.data.ContentConfig;
import com.ibm.igaa.data.Host;
import com.ibm.igaa.data.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 *
 * Convert Content format to HTML using XSL transforms
 *
 */
public class ContentProcessor {
	/**
	 * Base names of the two main-content stylesheets; getXSLLocalizedFile adds a locale suffix and
	 * FILE_EXTENSION_XSL, e.g. box_main_content2 with en_US becomes box_main_content2_en_US.xsl.
	 */
	private static final String BOX_MAIN_CONTENT2_XSL = "box_main_content2";
	private static final String FILE_EXTENSION_XSL = ".xsl";
	/**
	 * Chosen by transformGDMLtoHTML when the document contains a gdmlstep element; every other
	 * document uses the box_main_content2 base name.
	 */
	private static final String BOX_MAIN_CONTENT_GDML2_XSL = "box_main_content_gdml2";
	/**
	 * Inline stylesheet for transformGlossarytoHTML: it writes one dl and, for each entry element
	 * anywhere in the input, a dt holding its term attribute and a dd holding the entry's text.
	 */
	private static final String GLOSSARY_XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
		+ "<xsl:output method=\"html\"/><xsl:template match=\"/\"><dl><xsl:for-each select=\"//entry\">"
		+ "<dt><xsl:value-of select=\"@term\"/></dt><dd><xsl:value-of select=\".\"/></dd></xsl:for-each></dl></xsl:template></xsl:stylesheet>";
	/**
	 * Static bundle that supplies the localized log messages by key; it is separate from the
	 * bundle passed to the constructor, which supplies the page text.
	 */
	private static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.igaa.properties.messages", Locale.getDefault());
	private DiagLogger logger = DiagLogger.getInstance();
	/**
	 * Set by preProcess when a document holds the collect-general placeholder, and read by a later
	 * postProcess on the same instance to fill the AUTOPDPATH slot; it stays null until then and
	 * keeps its last value between documents.
	 */
	private String autoPDPath = null;
	/**
	 * Cache of processors keyed by "default" or by the bundle's hash code as a string;
	 * getContentProcessor fills it lazily and nothing here removes entries.
	 */
	private static HashMap mapContentProcessor = new HashMap();

	private ContentManager cm = ContentManager.getInstance();

	/**
	 * Replaced in preProcess directly by the product name, with no intermediate uicontrol tag.
	 */
	private final static String IGAA_NAME =  "UICONTROL_IGAA_NAME";
	private String IGAA_NAME_HTML;

	/**
	 * Marker that postProcess swaps for the localized hover-help text of expandable sections.
	 */
	private final static String IGAA_SECTION_HOVER_HELP =  "REPLACE_HOVER_HELP";
	private String IGAA_SECTION_HOVER_HELP_STR;

	/**
	 * Each feature below has up to three strings. The ID is the placeholder word written in source
	 * documents. The TAG is the uicontrol element preProcess puts in its place. The HTML is what
	 * postProcess puts in place of the TAG. Non-final HTML fields are built from the bundle in the
	 * constructor.
	 */
	private final static String SESSION_START_ID = "UICONTROL_START_SESSION_FORM";
	private final static String SESSION_START_TAG = "<uicontrol form=\"StartSession\"/>";
	private String SESSION_START_HTML;

	private final static String DISABLE_NEXT_BUTTON_ID = "UICONTROL_DISABLE_NEXT_BUTTON_SCRIPT";
	private final static String DISABLE_NEXT_BUTTON_TAG = "<uicontrol script=\"DisableNextButton\"/>";
	/**
	 * Static because it holds no localized text; the script calls disableNextButton 250 ms after
	 * it runs.
	 */
	private final static String DISABLE_NEXT_BUTTON_HTML = "<script>\nsetTimeout(\"disableNextButton()\", 250);\n</script>\n";

	private final static String ISA_SEARCH_ID = "UICONTROL_LAUNCH_SEARCH_FORM";
	private final static String ISA_SEARCH_TAG = "<uicontrol form=\"LaunchSearch\"/>";
	private String ISA_SEARCH_HTML;

	private final static String ISA_APAR_SEARCH_ID = "UICONTROL_APAR_SEARCH_FORM";
	private final static String ISA_APAR_SEARCH_TAG = "<uicontrol form=\"APARSearch\"/>";
	private String ISA_APAR_SEARCH_HTML;

	private final static String ISA_ADV_SEARCH_ID = "UICONTROL_ADV_SEARCH_BUTTON";
	private final static String ISA_ADV_SEARCH_TAG = "<uicontrol button=\"AdvancedSearch\"/>";
	private String ISA_ADV_SEARCH_HTML;

	private final static String ISA_UPDATE_MGR_ID = "UICONTROL_UPDATE_MANAGER_BUTTON";
	private final static String ISA_UPDATE_MGR_TAG = "<uicontrol button=\"UpdateManager\"/>";
	private String ISA_UPDATE_MGR_HTML;

	private final static String ISA_UPDATE_NEW_PRODUCTS_ID = "UICONTROL_UPDATE_NEW_PRODUCTS_BUTTON";
	private final static String ISA_UPDATE_NEW_PRODUCTS_TAG = "<uicontrol button=\"UpdateManagerNewProducts\"/>";
	private String ISA_UPDATE_NEW_PRODUCTS_HTML;

	private final static String ISA_UPDATE_NEW_TOOLS_ID = "UICONTROL_UPDATE_NEW_TOOLS_BUTTON";
	private final static String ISA_UPDATE_NEW_TOOLS_TAG = "<uicontrol button=\"UpdateManagerNewTools\"/>";
	private String ISA_UPDATE_NEW_TOOLS_HTML;

	private final static String ISA_SERVICE_TAG = "<uicontrol button=\"Service\"/>";
	private final static String ISA_SERVICE_ID = "UICONTROL_SERVICE_BUTTON";
	private String ISA_SERVICE_HTML;

	private final static String ISA_SERVICE_COLLECT_GENERAL_TAG = "<uicontrol button=\"CollectGeneral\"/>";
	private final static String ISA_SERVICE_COLLECT_GENERAL_ID = "UICONTROL_COLLECT_GENERAL_BUTTON";
	private String ISA_SERVICE_COLLECT_GENERAL_HTML;

	private final static String IGAA_TUTORIAL_ID = "UICONTROL_TUTORIAL_BUTTON";
	private final static String IGAA_TUTORIAL_TAG = "<uicontrol button=\"LaunchTutorial\"/>";
	private String IGAA_TUTORIAL_HTML;

	private final static String SESSION_FILE_SHOWME_ID = "UICONTROL_FILES_SHOWME_SCRIPT";
	private final static String SESSION_FILE_SHOWME_TAG = "<uicontrol script=\"FileShowMe\"/>";
	private String SESSION_FILE_SHOWME_HTML;

	private final static String SESSION_NOTES_SHOWME_ID = "UICONTROL_NOTES_SHOWME_SCRIPT";
	private final static String SESSION_NOTES_SHOWME_TAG = "<uicontrol script=\"NotesShowMe\"/>";
	private String SESSION_NOTES_SHOWME_HTML;

	private final static String SESSIONS_SHOWME_TAG = "<uicontrol script=\"SessionsShowMe\"/>";
	private final static String SESSIONS_SHOWME_ID = "UICONTROL_SESSIONS_SHOWME_SCRIPT";
	private String SESSIONS_SHOWME_HTML;

	private final static String SESSION_FILE_IMPORT_ID = "UICONTROL_ADD_FILE_BUTTON";
	private final static String SESSION_FILE_IMPORT_TAG = "<uicontrol button=\"AddFile\"/>";
	private String SESSION_FILE_IMPORT_HTML;

	private final static String FEEDBACK_ID = "UICONTROL_FEEDBACK_BUTTON";
	private final static String FEEDBACK_TAG = "<uicontrol button=\"FeedBack\"/>";
	private String FEEDBACK_HTML;

	private final static String EXPORT_SESSION_ID = "UICONTROL_EXPORT_BUTTON";
	private final static String EXPORT_SESSION_TAG = "<uicontrol button=\"Export\"/>";
	private String EXPORT_SESSION_HTML;

	private final static String LAUNCH_TOOL_PMAT_ID = "UICONTROL_PMAT_TOOL";
	private final static String LAUNCH_TOOL_PMAT_TAG = "<uicontrol tool=\"PMAT\"/>";
	private String LAUNCH_TOOL_PMAT_HTML;

	private final static String LAUNCH_TOOL_MDD4J_TP_ID = "UICONTROL_MDD4J_TP_TOOL";
	private final static String LAUNCH_TOOL_MDD4J_TP_TAG = "<uicontrol tool=\"MDD4J_TP\"/>";
	private String LAUNCH_TOOL_MDD4J_TP_HTML;

	private final static String LAUNCH_TOOL_MDD4J_ID = "UICONTROL_MDD4J_TOOL";
	private final static String LAUNCH_TOOL_MDD4J_TAG = "<uicontrol tool=\"MDD4J\"/>";
	private String LAUNCH_TOOL_MDD4J_HTML;

	private final static String LAUNCH_TOOL_MDD4J_V1_ID = "UICONTROL_MDD4J_V1_TOOL";
	private final static String LAUNCH_TOOL_MDD4J_V1_TAG = "<uicontrol tool=\"MDD4J_V1\"/>";
	private String LAUNCH_TOOL_MDD4J_V1_HTML;

	private final static String LAUNCH_TOOL_MDD4J_BETA_ID = "UICONTROL_MDD4J_BETA_TOOL";
	private final static String LAUNCH_TOOL_MDD4J_BETA_TAG = "<uicontrol tool=\"MDD4J_BETA\"/>";
	private String LAUNCH_TOOL_MDD4J_BETA_HTML;

	private final static String LAUNCH_TOOL_THREADANALYZER_ID = "UICONTROL_THREADANALYZER_TOOL";
	private final static String LAUNCH_TOOL_THREADANALYZER_TAG = "<uicontrol tool=\"THREADANALYZER\"/>";
	private String LAUNCH_TOOL_THREADANALYZER_HTML;

	private final static String LAUNCH_TOOL_TMDA_ID = "UICONTROL_TMDA_TOOL";
	private final static String LAUNCH_TOOL_TMDA_TAG = "<uicontrol tool=\"TMDA\"/>";
	private String LAUNCH_TOOL_TMDA_HTML;

	private final static String LAUNCH_TOOL_GCMV_ID = "UICONTROL_GCMV_TOOL";
	private final static String LAUNCH_TOOL_GCMV_TAG = "<uicontrol tool=\"GCMV\"/>";
	private String LAUNCH_TOOL_GCMV_HTML;

	private final static String LAUNCH_RESUME_CASE_ID = "UICONTROL_RESUME_CASE_BUTTON";
	private final static String LAUNCH_RESUME_CASE_TAG = "<uicontrol button=\"Resume\"/>";
	private String LAUNCH_RESUME_CASE_HTML;

	private final static String CHECK_PMAT_INSTALLED_ID = "UICONTROL_IS_PMAT_INSTALLED";
	private final static String CHECK_PMAT_INSTALLED_TAG = "<uicontrol toolInstalled=\"com.ibm.trove.tool.pmat\"/>";
	/**
	 * The tool-check HTML is a hidden form input that names the tool id and has no localized text,
	 * so these strings are static constants.
	 */
	private final static String CHECK_PMAT_INSTALLED_HTML = "<input type=\"hidden\" name=\"checkToolInstalled\" value=\"com.ibm.trove.tool.pmat\" />";

	private final static String CHECK_MDD4J_INSTALLED_ID = "UICONTROL_IS_MDD4J_INSTALLED";
	private final static String CHECK_MDD4J_INSTALLED_TAG = "<uicontrol toolInstalled=\"com.ibm.trove.tool.mdd4j\"/>";
	private final static String CHECK_MDD4J_INSTALLED_HTML = "<input type=\"hidden\" name=\"checkToolInstalled\" value=\"com.ibm.trove.tool.mdd4j\" />";

	private final static String CHECK_MDD4J_V1_INSTALLED_ID = "UICONTROL_IS_MDD4J_V1_INSTALLED";
	private final static String CHECK_MDD4J_V1_INSTALLED_TAG = "<uicontrol toolInstalled=\"com.ibm.websphere.mdd4j\"/>";
	private final static String CHECK_MDD4J_V1_INSTALLED_HTML = "<input type=\"hidden\" name=\"checkToolInstalled\" value=\"com.ibm.websphere.mdd4j\" />";

	private final static String CHECK_THREADANALYZER_INSTALLED_ID = "UICONTROL_IS_THREADANALYZER_INSTALLED";
	private final static String CHECK_THREADANALYZER_INSTALLED_TAG = "<uicontrol toolInstalled=\"com.ibm.trove.tool.threadanalyzer\"/>";
	private final static String CHECK_THREADANALYZER_INSTALLED_HTML = "<input type=\"hidden\" name=\"checkToolInstalled\" value=\"com.ibm.trove.tool.threadanalyzer\" />";

	private final static String IGAA_PRODUCT_CONTENT_LIST_ID = "UICONTROL_LIST_PRODUCT_CONTENT";
	private final static String IGAA_PRODUCT_CONTENT_LIST_TAG = "<uicontrol content=\"List\"/>";
	/**
	 * These start as empty strings rather than null, so a processor built from a null bundle still
	 * has values here while the other HTML fields stay null.
	 */
	private String IGAA_PRODUCT_CONTENT_LIST_HTML = "";
	private String IGAA_PRODUCT_CONTENT_LIST_HTML_NONE = "";

	/**
	 * The HTML fields belong to this processor, each rendering the text of its own bundle. A null
	 * bundle returns at once and leaves them unset.
	 */
	private ContentProcessor (ResourceBundle bundle) {
		// A null bundle comes from getContentProcessor's "default" key; every bundle-based field
		// except the two content-list strings is then left null.
		if (bundle == null) {
			return;
		}

		// Vendor string passed to the collect-general script: "isav3" by default, or "isav31" when
		// the host version starts with "3.1", e.g. "3.1.2".
		String isaVenderStr = "isav3";

		// Throwable is caught, not only Exception, so any failure to read the host version, Errors
		// included, leaves the default vendor string in place.
		try {
			String isaVersion = HostManager.getVersion();
			if (isaVersion != null && isaVersion.startsWith("3.1")) {
				isaVenderStr = isaVenderStr + "1";
			}
			logger.fine("ContentProcessor: setting ISA version string to [" + isaVenderStr + "]");
		} catch (Throwable te) {
			logger.fine("Not running on ISA environment. Therefore can not get ISA updater link");
		}

		// setting up UI control strings
		if(HostManager.getHost().getValue()== Host.ISA_int) {
			// On the Host.ISA_int host the product name comes from the bundle; on any other host a
			// fixed English name is used.
			IGAA_NAME_HTML = bundle.getString("viewer.igaa.title.name");
		}else{
			IGAA_NAME_HTML = "IBM Guided Activity Assistant";
		}

		// either a formatted timestamp or a dojo locale id, depending on the host
		String locale = null;
		// On ISA, the timestamp is formatted here on the server, so the form shows the
		// time this processor was built, not the time the page is shown. Otherwise a dojo locale
		// id is built, e.g. en_US becomes "en-us", and the browser formats the current date.
		if(HostManager.getHost().getValue()== Host.ISA_int) {
			locale = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT ,Locale.getDefault()).format(new Date());
		} else {
			locale = Locale.getDefault().toString().toLowerCase().replace('_', '-');
		}

		// Start-session form: a required name field plus source, timestamp, symptoms and comment
		// fields, and a hidden box input. The script appended below fills the timestamp field and
		// schedules the field and button updates.
		SESSION_START_HTML  = "<table><tr><td>"+bundle.getString("viewer.session.required")+"</td></tr>"+
		"<tr><td><label for=\"session-name\">* "+bundle.getString("viewer.session.name")+":</label></td>"+
		"<td><input type=\"TEXT\" name=\"session-name\" id=\"session-name\" autocomplete=\"OFF\" size=\"40\" onkeypress=\"return validateStartSessionFormField(event);\" onkeyup=\"updateNavButtons('session-name');\"/></td></tr>\n"+
		"<tr><td><label for=\"session-source\">"+bundle.getString("viewer.session.problemsource")+":</label></td>"+
		"<td><input type=\"TEXT\" name=\"session-source\" id=\"session-source\" autocomplete=\"OFF\" maxlength=\"40\" size=\"40\" onkeypress=\"return updateSubmitButton(event);\"/></td></tr>\n"+
		"<tr><td><label for=\"session-timestamp\">"+bundle.getString("viewer.session.datetime")+":</label></td>"+
		"<td><input type=\"TEXT\" id=\"session-timestamp\" name=\"session-timestamp\" autocomplete=\"OFF\" maxlength=\"45\" size=\"45\" onkeypress=\"return updateSubmitButton(event);\"/></td></tr>\n"+
		"<tr><td><label for=\"session-symptoms\">"+bundle.getString("viewer.session.initialsymptoms")+":</label></td>"+
		"<td><input type=\"TEXT\" name=\"session-symptoms\"  id=\"session-symptoms\" autocomplete=\"OFF\" maxlength=\"80\" size=\"50\" onkeypress=\"return updateSubmitButton(event);\"/></td></tr>\n"+
		"<tr><td><label for=\"session-comment\">"+bundle.getString("viewer.session.initialcomments")+":</label></td>"+
		"<td><input type=\"TEXT\" name=\"session-comment\" id=\"session-comment\" autocomplete=\"OFF\" maxlength=\"80\" size=\"50\" onkeypress=\"return updateSubmitButton(event);\"/></td></tr>\n"+
		"</table>\n"+
		"<input id=\"sessions-new\" type=\"hidden\" name=\"box\" value=\"sessions-new\"/>\n"+
		"<script>\n";
		// On this host the timestamp is written into the script as a fixed string, whereas the
		// other branch passes only the locale id to dojo.date.format in the browser.
		if(HostManager.getHost().getValue()== Host.ISA_int) {
			SESSION_START_HTML+=  "document.getElementById('session-timestamp').value = '"+locale+"'\n";
		} else {
			SESSION_START_HTML+="var date = new Date();"+
			"var tempdate= dojo.date.format(date,{ formatLength:'short', locale:'"+locale+"'});"+
			"document.getElementById('session-timestamp').value =tempdate;\n";
		}
		// Both updates are deferred with setTimeout: the navigation-button update at 250 ms and
		// the form-field update at 500 ms after the script runs.
		SESSION_START_HTML+= "setTimeout(\"updateStartSessionFormFields()\", 500);\n"+
		"setTimeout(\"updateNavButtons('session-name')\", 250);\n"+
		"</script>\n";

		// Text field plus a button that calls openSearchQuery with the id of that field.
		ISA_SEARCH_HTML = "<input type=\"TEST\" name=\"query\" id=\"query\" size=\"50\" />\n"+
		"<input type=\"button\" value=\""+bundle.getString("viewer.search.search")+"\" onclick=\"openSearchQuery('query');\"/>";

		// The APAR and advanced search controls reuse this markup, so all three tags render
		// identically.
		ISA_APAR_SEARCH_HTML = ISA_SEARCH_HTML;
		ISA_ADV_SEARCH_HTML = ISA_SEARCH_HTML;

		// The three update buttons share one label from viewer.update.manager and differ only in
		// the script function they call.
		ISA_UPDATE_MGR_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.update.manager")+"\" onclick=\"openFindUpdates();\"/>";

		ISA_UPDATE_NEW_PRODUCTS_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.update.manager")+"\" onclick=\"openFindNewProducts();\"/>";

		ISA_UPDATE_NEW_TOOLS_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.update.manager")+"\" onclick=\"openFindNewTools();\"/>";

		ISA_SERVICE_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.isa.service")+"\" onclick=\"openService();\"/>";

		//for collect general data
		ISA_SERVICE_COLLECT_GENERAL_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.collect.system.information")+"\"" +
		"onclick=\"openISAServiceGeneralDataCollection('AUTOPDPATH', '"+isaVenderStr+"');\"/>";

		// The tutorial label is a message pattern whose first argument receives the product name,
		// so IGAA_NAME_HTML must already be set at this point.
		IGAA_TUTORIAL_HTML = "<input type=\"button\" value=\""+MessageFormat.format(bundle.getString("viewer.launch.igaa.tutorial"), new Object[] {IGAA_NAME_HTML})+"\" " +
		"onclick=\"openTutorial(); return false;\" />";

		// The three show-me links share the viewer.show label; the file and sessions links expand
		// a named body element, and the notes link calls addCaseNote.
		SESSION_FILE_SHOWME_HTML = "(<a href=\"javascript:expandView('box_files_body')\">"+bundle.getString("viewer.show")+"</a>)";

		SESSION_NOTES_SHOWME_HTML = "(<a href=\"#\" onclick=\"addCaseNote()\">"+bundle.getString("viewer.show")+"</a>)";

		SESSIONS_SHOWME_HTML = "(<a href=\"javascript:expandView('box_persist_body')\">"+bundle.getString("viewer.show")+"</a>)";

		SESSION_FILE_IMPORT_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.sessionfiles.add.uicontrol")+"\" " +
		"onclick=\"addCaseFile()\"/>";

		FEEDBACK_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.feedback.uicontrol")+"\" " +
		"onclick=\"openFeedback(); return false;\" />";

		EXPORT_SESSION_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.session.export.uicontrol")+"\" " +
		"onclick=\"exportCase(); return false;\" />";

		// Each tool launcher pairs a hammer icon with a button that opens the tool dialog for a
		// tool id. The MDD4J variants share one label and one element id and differ only in that
		// id, with MDD4J and MDD4J_V1 naming the same one.
		LAUNCH_TOOL_PMAT_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.pmat.uicontrol")+"\" id=\"launchPMAT\" onclick=\"openToolDialog('com.ibm.trove.tool.pmat'); return false;\"/>";

		LAUNCH_TOOL_MDD4J_TP_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.mdd4j.uicontrol")+"\" id=\"launchMDD4J\" onclick=\"openToolDialog('com.ibm.trove.tool.mdd4j'); return false;\"/>";

		LAUNCH_TOOL_MDD4J_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.mdd4j.uicontrol")+"\" id=\"launchMDD4J\" onclick=\"openToolDialog('com.ibm.websphere.mdd4j'); return false;\"/>";

		LAUNCH_TOOL_MDD4J_V1_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.mdd4j.uicontrol")+"\" id=\"launchMDD4J\" onclick=\"openToolDialog('com.ibm.websphere.mdd4j'); return false;\"/>";

		LAUNCH_TOOL_MDD4J_BETA_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.mdd4j.uicontrol")+"\" id=\"launchMDD4J\" onclick=\"openToolDialog('com.ibm.websphere.mdd4j.beta'); return false;\"/>";

		LAUNCH_TOOL_THREADANALYZER_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.threadanalyzer.uicontrol")+"\" id=\"launchTHREADANALYZER\" onclick=\"openToolDialog('com.ibm.trove.tool.threadanalyzer'); return false;\"/>";

		LAUNCH_TOOL_TMDA_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.tmda.uicontrol")+"\" id=\"launchTMDA\" " +
		"onclick=\"openToolDialog('com.ibm.esupport.tool.tmda'); return false;\"/>";

		LAUNCH_TOOL_GCMV_HTML = "<img src=\"images/hammer.gif\" class=\"tool_icon\" />" +
		"<input type=\"button\" value=\""+bundle.getString("viewer.launch.gcmv.uicontrol")+"\" id=\"launchGCMV\" " +
		"onclick=\"openToolDialog('com.ibm.java.diagnostics.visualizer.isa.adaptor'); return false;\"/>";

		LAUNCH_RESUME_CASE_HTML = "<input type=\"button\" value=\""+bundle.getString("viewer.session.resume.uicontrol")+"\" " +
		"onclick=\"launchResumeCaseDialog();\" />";

		// Read before the content list is built, because each list label embeds this text as its
		// title attribute.
		IGAA_SECTION_HOVER_HELP_STR = bundle.getString("viewer.expandable.section.help");

		// one selectable choice per visible registered content, numbered from 2
		ContentConfig[] contentConfigs = cm.getVisibleRegisteredContentConfigs();
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii< contentConfigs.length; ii++) {
			// Numbering from 2 matches the choice-2 block that postProcess swaps for this list;
			// e.g. three configs give choice-2, choice-3 and choice-4, each radio carrying its
			// config's start page as its value.
			int count = ii+2;
			sb.append("<div id=\"choice-"+count+"\" class=\"choice_unselected\">");
			sb.append("<input type=\"radio\" name=\"choice\" id=\"choice-radio-"+count+"\" value=\""+contentConfigs[ii].getStartPage()+"\" onclick=\"displayAsSelected(this, "+count+")\"/>");
			sb.append("<label for=\"choice-radio-"+count+"\" class=\"choice_title\" onclick=\"toggleChoiceDisplay('choice-title-"+count+"','choice-expander-"+count+"', 'choice-body-"+count+"')\" title=\""+IGAA_SECTION_HOVER_HELP_STR+"\" id=\"choice-title-"+count+"\">");
			sb.append(contentConfigs[ii].getContentName());
			sb.append("</label></div>");
		}
		// With no visible configs this is empty; postProcess checks the count again at call time
		// and uses the NONE text when it is zero.
		IGAA_PRODUCT_CONTENT_LIST_HTML = sb.toString();
		IGAA_PRODUCT_CONTENT_LIST_HTML_NONE = bundle.getString("viewer.content.list.choice.text");
	}

	/**
	 * Returns one processor per resource bundle
	 * @param bundle
	 * @return
	 */
	public static ContentProcessor getContentProcessor(ResourceBundle bundle) {
		String index = null;
		if (bundle == null) {
			index = "default";
		} else {
			// The key is the bundle's hash code as text, so a later call with the same bundle
			// object finds the processor built the first time.
			index = String.valueOf(bundle.hashCode());
		}
		ContentProcessor contentProcessor = (ContentProcessor) mapContentProcessor.get(index);
		// Built on first request and then reused, so its HTML reflects the bundle, host and
		// registered contents as they were at that moment.
		if(contentProcessor == null) {
			contentProcessor = new ContentProcessor(bundle);
			mapContentProcessor.put(index, contentProcessor);
		}

		return contentProcessor;
	}

	/**
	 * Default one
	 * @return
	 */
	public static ContentProcessor getContentProcessor() {
		// Uses the Viewer bundle for the default locale; ResourceBundle.getBundle normally returns
		// a cached bundle, so repeated calls usually reach the same map entry.
		ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.igaa.properties.Viewer", Locale.getDefault());
		return getContentProcessor(bundle);
	}

	/**
	 * Reads the file and changes all uicontrol placeholders into uicontrol tags
	 *
	 * @param f
	 * @return
	 */
    public String preProcess(File f) {
        logger.entry("ContentProcessor", "preProcess(File f)");

        try{
            StringBuffer xml = new StringBuffer();

            // An unreadable file gives null after a warning, before any stream is opened.
            if(!f.canRead()){
                logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0655W"), new Object[]{f.getName()}));
                return null;
            }

            BufferedReader reader = null;
            try {
                FileInputStream fis = new FileInputStream(f);
                // The file is decoded as UTF-8 whatever the platform default charset is.
                InputStreamReader in = new InputStreamReader(fis, "UTF-8");
                reader = new BufferedReader(in);

                String line = null;
                // readLine drops each line terminator and the platform separator is appended in
                // its place, so a file with CRLF endings read where the separator is \n comes out
                // with \n endings.
                while( (line = reader.readLine()) != null ){
                    logger.finest("line ["+line+"]");
                    xml.append(line);
                    xml.append(System.getProperty("line.separator"));
                }
            } catch (Exception e) {
                logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0654E"), new Object[]{e.getMessage()}));
            } finally {
            	// Closing the reader also closes the wrapped reader and file stream.
            	try { if(reader != null) reader.close(); } catch(IOException e) { logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0654E"), new Object[]{e.getMessage()})); }
            }

            logger.exit("ContentProcessor", "preProcess(File f)");
            // The exit is logged before the nested call logs its own entry.
            return preProcess(xml.toString());

        }catch(Exception e){
        	 // Failures outside the inner read block, such as from canRead or from
        	 // preProcess(String), are logged here and give null.
        	 logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0654E"), new Object[]{e.getMessage()}));
            return null;
        }
    }

	/**
	 * Change all instances of uicontrol placeholder into uicontrol tags
	 *
	 * @param xml
	 * @return
	 */
	public String preProcess(String xml) {

	    logger.entry("ContentProcessor", "preProcess(String xml)");

		// Starts from the input so that, if a replacement throws, the text replaced so far is
		// still returned.
		String tempString = xml;
		try{
			// Each raw ampersand becomes a marker wrapping &amp;, so the XML parser reads a
			// literal ampersand between two marker words. For example "&nbsp;" becomes
			// marker&amp;markernbsp;, the transform writes it back with &amp;, and postProcess
			// restores "&nbsp;".
			tempString = tempString.replaceAll("&","FIXME&amp;FIXME"); // we do this to preserve the &'s in the GDML + HTML, but later on we will need to replace it once more to format for XSL parsing.
			// The system collector path is worked out only for documents that use the
			// collect-general placeholder; other documents leave autoPDPath as the last call on
			// this instance set it.
			if(tempString.indexOf(ISA_SERVICE_COLLECT_GENERAL_ID) > -1){
			    try{
			        autoPDPath = "";
			    }catch(Exception e){
			        logger.fine("com.ibm.autopd not found: Not running on ISA environment");
			    }
			    // Starting from the empty string, the steps below give a root-relative path; with
			    // a backslash separator, "\scripts\system\systemcollector.xml" becomes
			    // "/scripts/system/systemcollector.xml" after the replace.
			    if(autoPDPath != null){
			        autoPDPath += File.separator;
			        autoPDPath += "scripts";
			        autoPDPath += File.separator;
			        autoPDPath += "system";
			        autoPDPath += File.separator;
			        autoPDPath += "systemcollector.xml";
			        autoPDPath = autoPDPath.replace('\\','/');
			    }
			    logger.fine("system collector path ["+autoPDPath+"]");

			}

			// replaceAll treats each ID as a regular expression; these IDs are uppercase words and
			// underscores, so each matches itself literally. Only this product-name placeholder is
			// replaced by final text here.
			tempString = tempString.replaceAll(IGAA_NAME,IGAA_NAME_HTML);
			// Every remaining ID becomes its uicontrol tag, which postProcess later expands into
			// HTML.
			tempString = tempString.replaceAll(SESSION_START_ID,SESSION_START_TAG);
			tempString = tempString.replaceAll(ISA_SEARCH_ID, ISA_SEARCH_TAG);
			tempString = tempString.replaceAll(ISA_ADV_SEARCH_ID, ISA_ADV_SEARCH_TAG);
			tempString = tempString.replaceAll(ISA_APAR_SEARCH_ID, ISA_APAR_SEARCH_TAG);
			tempString = tempString.replaceAll(ISA_SERVICE_ID, ISA_SERVICE_TAG);
			tempString = tempString.replaceAll(ISA_SERVICE_COLLECT_GENERAL_ID,ISA_SERVICE_COLLECT_GENERAL_TAG);
			tempString = tempString.replaceAll(SESSIONS_SHOWME_ID, SESSIONS_SHOWME_TAG);
			tempString = tempString.replaceAll(SESSION_FILE_SHOWME_ID, SESSION_FILE_SHOWME_TAG);
			tempString = tempString.replaceAll(SESSION_NOTES_SHOWME_ID, SESSION_NOTES_SHOWME_TAG);
			tempString = tempString.replaceAll(IGAA_TUTORIAL_ID, IGAA_TUTORIAL_TAG);
			tempString = tempString.replaceAll(ISA_UPDATE_MGR_ID, ISA_UPDATE_MGR_TAG);
			tempString = tempString.replaceAll(ISA_UPDATE_NEW_PRODUCTS_ID, ISA_UPDATE_NEW_PRODUCTS_TAG);
			tempString = tempString.replaceAll(ISA_UPDATE_NEW_TOOLS_ID, ISA_UPDATE_NEW_TOOLS_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_PMAT_ID, LAUNCH_TOOL_PMAT_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_TP_ID, LAUNCH_TOOL_MDD4J_TP_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_ID, LAUNCH_TOOL_MDD4J_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_V1_ID, LAUNCH_TOOL_MDD4J_V1_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_BETA_ID, LAUNCH_TOOL_MDD4J_BETA_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_THREADANALYZER_ID, LAUNCH_TOOL_THREADANALYZER_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_TMDA_ID, LAUNCH_TOOL_TMDA_TAG);
			tempString = tempString.replaceAll(LAUNCH_TOOL_GCMV_ID, LAUNCH_TOOL_GCMV_TAG);
			tempString = tempString.replaceAll(SESSION_FILE_IMPORT_ID, SESSION_FILE_IMPORT_TAG);
			tempString = tempString.replaceAll(EXPORT_SESSION_ID, EXPORT_SESSION_TAG);
			tempString = tempString.replaceAll(FEEDBACK_ID, FEEDBACK_TAG);
			tempString = tempString.replaceAll(DISABLE_NEXT_BUTTON_ID,DISABLE_NEXT_BUTTON_TAG);
			tempString = tempString.replaceAll(LAUNCH_RESUME_CASE_ID, LAUNCH_RESUME_CASE_TAG);
			tempString = tempString.replaceAll(CHECK_PMAT_INSTALLED_ID, CHECK_PMAT_INSTALLED_TAG);
			tempString = tempString.replaceAll(CHECK_MDD4J_INSTALLED_ID, CHECK_MDD4J_INSTALLED_TAG);
			tempString = tempString.replaceAll(CHECK_MDD4J_V1_INSTALLED_ID, CHECK_MDD4J_V1_INSTALLED_TAG);
			tempString = tempString.replaceAll(CHECK_THREADANALYZER_INSTALLED_ID, CHECK_THREADANALYZER_INSTALLED_TAG);
			// The content-list ID becomes the List tag, which postProcess uses as the anchor of
			// the choice-2 block it replaces.
			tempString = tempString.replaceAll(IGAA_PRODUCT_CONTENT_LIST_ID, IGAA_PRODUCT_CONTENT_LIST_TAG);
		}catch(Exception e){
			// A failure is logged and the partly replaced string is still returned.
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0656E"), new Object[]{e.getMessage()}));
		}

        logger.exit("ContentProcessor", "preProcess(String xml)");

        return tempString;
	}

	/**
	 * Changes the placeholder to html
	 * @param htmlString
	 * @return
	 */
	public String postProcess(String htmlString){

		logger.entry("ContentProcessor", "postProcess(String xml)");

		try{
			String tempString = htmlString;

	        // Undoes the masking from preProcess by turning each marker that the transform wrote
	        // as &amp; back into a bare ampersand.
	        tempString = tempString.replaceAll("FIXME&amp;FIXME","&"); //Changes back the ampersand before returning the string as HTML

			tempString = tempString.replaceAll(SESSION_START_TAG,SESSION_START_HTML);
			tempString = tempString.replaceAll(ISA_SEARCH_TAG,ISA_SEARCH_HTML);
			tempString = tempString.replaceAll(ISA_APAR_SEARCH_TAG,ISA_APAR_SEARCH_HTML);
			tempString = tempString.replaceAll(ISA_ADV_SEARCH_TAG,ISA_ADV_SEARCH_HTML);
			tempString = tempString.replaceAll(ISA_UPDATE_MGR_TAG,ISA_UPDATE_MGR_HTML);
			tempString = tempString.replaceAll(ISA_UPDATE_NEW_PRODUCTS_TAG,ISA_UPDATE_NEW_PRODUCTS_HTML);
			tempString = tempString.replaceAll(ISA_UPDATE_NEW_TOOLS_TAG,ISA_UPDATE_NEW_TOOLS_HTML);
			tempString = tempString.replaceAll(ISA_SERVICE_TAG, ISA_SERVICE_HTML);

			// Without an earlier preProcess on this instance that saw the collect-general
			// placeholder, autoPDPath is null and the AUTOPDPATH slot stays in the button markup
			// unchanged.
			if(autoPDPath == null){
				tempString = tempString.replaceAll(ISA_SERVICE_COLLECT_GENERAL_TAG,ISA_SERVICE_COLLECT_GENERAL_HTML);
			}else{
				// The slot is filled on a copy, so ISA_SERVICE_COLLECT_GENERAL_HTML keeps its
				// placeholder for later calls with another path.
				String html = ISA_SERVICE_COLLECT_GENERAL_HTML.replaceAll("AUTOPDPATH", autoPDPath);
				logger.finer("autoPD HTML [" +html+ "]");
				tempString = tempString.replaceAll(ISA_SERVICE_COLLECT_GENERAL_TAG,html);
			}

			tempString = tempString.replaceAll(IGAA_TUTORIAL_TAG,IGAA_TUTORIAL_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_PMAT_TAG,LAUNCH_TOOL_PMAT_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_TP_TAG,LAUNCH_TOOL_MDD4J_TP_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_TAG,LAUNCH_TOOL_MDD4J_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_V1_TAG,LAUNCH_TOOL_MDD4J_V1_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_MDD4J_BETA_TAG,LAUNCH_TOOL_MDD4J_BETA_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_THREADANALYZER_TAG,LAUNCH_TOOL_THREADANALYZER_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_TMDA_TAG,LAUNCH_TOOL_TMDA_HTML);
			tempString = tempString.replaceAll(LAUNCH_TOOL_GCMV_TAG,LAUNCH_TOOL_GCMV_HTML);
			tempString = tempString.replaceAll(SESSION_FILE_IMPORT_TAG,SESSION_FILE_IMPORT_HTML);
			tempString = tempString.replaceAll(SESSION_NOTES_SHOWME_TAG,SESSION_NOTES_SHOWME_HTML);
			// The file and sessions show-me tags are removed outright rather than expanded.
			tempString = tempString.replaceAll(SESSION_FILE_SHOWME_TAG,"");
			tempString = tempString.replaceAll(SESSIONS_SHOWME_TAG,"");
			tempString = tempString.replaceAll(EXPORT_SESSION_TAG,EXPORT_SESSION_HTML);
			tempString = tempString.replaceAll(FEEDBACK_TAG,FEEDBACK_HTML);
			tempString = tempString.replaceAll(DISABLE_NEXT_BUTTON_TAG,DISABLE_NEXT_BUTTON_HTML);
			tempString = tempString.replaceAll(LAUNCH_RESUME_CASE_TAG, LAUNCH_RESUME_CASE_HTML);
			// These tags are matched as regular expressions too; the dots in the tool ids match
			// any character, which includes a literal dot.
			tempString = tempString.replaceAll(CHECK_PMAT_INSTALLED_TAG,CHECK_PMAT_INSTALLED_HTML);
			tempString = tempString.replaceAll(CHECK_MDD4J_INSTALLED_TAG,CHECK_MDD4J_INSTALLED_HTML);
			tempString = tempString.replaceAll(CHECK_MDD4J_V1_INSTALLED_TAG,CHECK_MDD4J_V1_INSTALLED_HTML);
			tempString = tempString.replaceAll(CHECK_THREADANALYZER_INSTALLED_TAG,CHECK_THREADANALYZER_INSTALLED_HTML);
			// Hover-help markers are replaced wherever they appear in the output, not only inside
			// uicontrol elements.
			tempString = tempString.replaceAll(IGAA_SECTION_HOVER_HELP, IGAA_SECTION_HOVER_HELP_STR);
			// The count is read again at call time, while the list HTML was fixed when this
			// processor was created.
			if(cm.getVisibleRegisteredContentConfigs().length > 0) {
				// Non-greedy match that starts at the choice-2 div, passes the List tag and the
				// choice-body-2 div, and ends at the first closing div after that; [\s\S] lets it
				// span lines. The whole block is replaced by the generated choices, which
				// themselves start at choice-2.
				tempString = tempString.replaceAll("<div id=\"choice-2\"[\\s\\S]*?<uicontrol content=\"List\"/>[\\s\\S]*?<div id=\"choice-body-2\"[\\s\\S]*?</div>", IGAA_PRODUCT_CONTENT_LIST_HTML);
			} else {
				// With no visible contents only the List tag itself is swapped for the bundle's
				// fallback text, and its surrounding block stays.
				tempString = tempString.replaceAll(IGAA_PRODUCT_CONTENT_LIST_TAG, IGAA_PRODUCT_CONTENT_LIST_HTML_NONE);
			}

			// open all http, https and ftp links in a new window
			tempString = tempString.replaceAll(" href=\"((ht|f)tp(s?))://"," target=\"_blank\" href=\"$1://");

			logger.exit("ContentProcessor", "postProcess(String xml)");
			return tempString;
		}catch(Exception e){
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0657E"), new Object[]{e.getMessage()}));
			return null;
		}
	}

	/**
	 * Given an GDML document, this method transforms this to an HTML document.
	 * gdml: the GDML document you intend to transform.
	 * basepath: the path where the translated transforms reside (i.e. "content/Russian")
	 * locale: the locale for this transformation (i.e. "en", "ru", "zh_CN")
	 *
	 * It returns an HTML string.
	 */
	public String transformGDMLtoHTML (String gdml, String basepath, Locale locale) {

		logger.entry("ContentProcessor", "transformGDMLtoHTML");

		try	{
			boolean parseGDML = false;
			// The stylesheet choice is a case-insensitive text search for an opening gdmlstep
			// element anywhere in the input; a null gdml throws here and the method returns null.
			if ((gdml.toLowerCase()).indexOf("<gdmlstep")>-1) {
				parseGDML= true;
				logger.fine("Using GDML tranformer");
			} else {
				logger.fine("Using pre-GDML transformer");
			}

			// Obtain Stream from the GDML document in memory
			StreamSource xmldoc = new StreamSource(new StringReader(gdml));
			File filexslt= null; // will point to the XSL transformer
			StringWriter htmloutput = new StringWriter(); // to store the output
			StreamResult result = new StreamResult(htmloutput);  // for the results

			String temp = null;

			if (parseGDML) {
				// getXSLLocalizedFile tries locale-specific names first; if it returns null, the
				// File constructor below throws and the outer catch returns null.
				temp= getXSLLocalizedFile(basepath,locale,BOX_MAIN_CONTENT_GDML2_XSL  );
			} else {
				temp= getXSLLocalizedFile(basepath,locale, BOX_MAIN_CONTENT2_XSL );
			}
			filexslt = new File (temp);

			StreamSource streamsource = new StreamSource(filexslt);

			try {
				// Instantiate transformer factory where we will apply the style sheet
				TransformerFactory tfactory = TransformerFactory.newInstance();
				// apply the stylesheet to the input stream
				Transformer transformer = tfactory.newTransformer(streamsource);

				// The xml output method writes text ampersands as &amp;, keeping the masked
				// ampersands in the form postProcess looks for; this method itself calls neither
				// preProcess nor postProcess.
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "no");
				// set the input and output + transform
				transformer.transform(xmldoc, result);
			} catch (TransformerException te) {
				 // A failed transform is logged and the method still returns whatever was written
				 // so far, possibly an empty string, rather than null.
				 logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0658E"), new Object[]{"transformGDMLtoHTML:TransformerException = "+te}));
			}

			logger.exit("ContentProcessor", "transformGDMLtoHTML");
			return htmloutput.toString();

		}catch(Exception e) 	{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0658E"), new Object[]{"transformGDMLtoHTML:Exception = "+e} ));
		}

		return null;

	}

	/**
	 *
	 * Given an XML document, this method transforms this to an HTML document.
	 *
	 * @param xmlfilepath ; path to the XML you intend to transform.
	 * @param xslfilepath ; path to XSL that is used to transform xml to HTML.
	 * @return
	 */
	private String transformToHTML (String xmlfilepath, String xslfilepath)
	{
		logger.entry("ContentProcessor", "transformToHTML");

		try
		{
		   // Runs the full pipeline: preProcess on the file, the given stylesheet, then
		   // postProcess. For an unreadable file preProcess gives null, the StringReader
		   // constructor throws, and the method returns null.
		   String newxml = preProcess(new File(xmlfilepath));
		   StreamSource xmldoc = new StreamSource(new StringReader(newxml));
		   StreamSource streamsource = new StreamSource(new File(xslfilepath));
		   StringWriter htmloutput = new StringWriter(); // to store the output
		   StreamResult result = new StreamResult(htmloutput);  // for the results

		   try {
		     // instantiate transformer factory, apply the stylesheet
		     TransformerFactory tfactory = TransformerFactory.newInstance();
		     Transformer transformer = tfactory.newTransformer(streamsource);

		     transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		     // Unlike transformGDMLtoHTML, this output is indented.
		     transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		     // set the input and output + transform
		     transformer.transform(xmldoc, result);
		   }
		   catch (TransformerException te)
		   {
			   // A failed transform still sends its partial output through postProcess.
			   logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0658E"), new Object[]{"transformToHTML:TransformerException = "+te}));

		   }

		   logger.exit("ContentProcessor", "transformToHTML");
	       return postProcess(htmloutput.toString());

		}catch(Exception e)
		{
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0658E"), new Object[]{"transformToHTML:Exception = "+e}));
		}

		return null;

	}

	/**
	 * Returns an empty string whatever the arguments.
	 */
	public String transformTOCtoHTML (String path, String name) {
		return "";
	}

	/**
	 * Turns the glossary file name in folder path (entry elements, each with a term attribute and
	 * its definition as text) into an HTML definition list. An unreadable glossary gives "".
	 */
	public String transformGlossarytoHTML (String path,String name) {
		logger.entry("ContentProcessor", "transformGlossarytoHTML");
		StringWriter htmloutput = new StringWriter();
		try {
			// The stylesheet is compiled from the inline string on each call, and the glossary is
			// read from the file named by path and name. Only TransformerException is caught, so
			// other runtime exceptions reach the caller.
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(GLOSSARY_XSL)));
			transformer.transform(new StreamSource(new File(path, name)), new StreamResult(htmloutput));
		} catch (TransformerException te) {
			logger.severe(MessageFormat.format(messageBundle.getString("CWRAA0658E"), new Object[]{"transformGlossarytoHTML:TransformerException = "+te}));
			return "";
		}
		logger.exit("ContentProcessor", "transformGlossarytoHTML");
		return htmloutput.toString();
	}

	/**
	 * Extracts the title from an XHTML file
	 * @param xml
	 * @return
	 */
	public String getTitle(String xml) {
		try
		{
			logger.entry("ContentProcessor", "getTitle");
			String xmllc="";

			// Searching a lowercased copy finds the tag in any case, while cutting from the
			// original keeps the title's own case; e.g. "<TITLE>Step One</TITLE>" gives "Step
			// One".
			xmllc = xml.toLowerCase();
			String title = "No Title";
			if (xmllc.indexOf("<title>")>-1) {
				// 7 is the length of "<title>", so the cut starts just after the tag, and only the
				// first title pair is used. With no closing tag indexOf gives -1, substring throws
				// and the method returns null.
				title = xml.substring(xmllc.indexOf("<title>")+7, xmllc.indexOf("</title>"));
			}
			logger.fine("Title: "+title);

			logger.exit("ContentProcessor", "getTitle");
			// Titles taken from preprocessed text still carry the ampersand marker, so it is
			// undone here as well.
			return title.replaceAll("FIXME&amp;FIXME","&");
		} catch (Exception e) {
			// Any failure, a null input included, is logged as a warning and gives null.
			logger.warning(MessageFormat.format(messageBundle.getString("CWRAA0659W"), new Object[]{e.getMessage()}));
			return null;
		}
	}

	private String generateSessionNameValidation()
	{
	    logger.entry("ContentProcessor", "generateSessionNameValidation");

		// Builds the source of a JavaScript function, validateSessionName, that refuses a new
		// session name already used by a stored session, compared without case.
		SessionManager instance = SessionManager.getInstance();
		Vector sessions = null;
		try {
			sessions = instance.getSessions();
		} catch (IOException e) {
			// If the sessions cannot be read, the generated map stays empty and the function
			// accepts every name.
			logger.severe( MessageFormat.format(messageBundle.getString("CWRAA0660W"), new Object[]{e.getMessage()}) );
		}

		StringBuffer sb = new StringBuffer("function validateSessionName() {\n");

		// The generated check returns true at once when the page's isSessionStarted value is above
		// zero.
		sb.append("if (isSessionStarted > 0) {return true}\n");
		sb.append("var sMap = new Object();\n");

		if (sessions != null) {
			for (Iterator iter = sessions.iterator(); iter.hasNext();) {
				Session session = (Session) iter.next();
				if (session == null)
				{
					continue;
				}
				// Stored names are lowercased here and the typed name is lowercased in the
				// browser, so "Test" and "test" count as the same.
				String name = (session.getName()).toLowerCase();
				// escape for use inside a single-quoted JavaScript string
				name = name.replace("\\", "\\\\").replace("'", "\\'");
				// Each name becomes a key set to 1, e.g. a session named O'Hara gives
				// sMap['o\'hara'] = 1; a repeated name just sets the same key again.
				sb.append("sMap['"+name+"'] = 1;\n");
			}
		}

		sb.append("var name = document.getElementById('session-name').value.toLowerCase();\n");
		sb.append("if (sMap[name]) {\n");
		sb.append("  alert('Session name already used.  Please enter a unique name.');\n");
		sb.append("  document.getElementById('session-name').focus();\n");
		sb.append("  return false;\n");
		sb.append("}\n");
		sb.append("return true;\n");
		sb.append("}\n");

		logger.exit("ContentProcessor", "generateSessionNameValidation");

		return sb.toString();
	}

	/**
     * Gets the path of the localized XSL file
     * @param basePath: the path where the XML/XSL is located
     * @param locale: the locale
     * @param xslName: the XSL base name
     * @return XSL path
     */
    private String getXSLLocalizedFile (String basePath, Locale locale, String xslName)
	{
		// A null locale falls back to the JVM default.
		if (locale==null) {
    		locale= Locale.getDefault();
    	}

		URL[] urlArray= null ;
		URL urlFile = null;
		try {
			urlArray= new URL[1] ;
			// The loader's single root is the base directory's URL, so resource names are looked
			// up relative to basePath.
			urlArray[0]= (new File(basePath)).toURL();

			URLClassLoader urlClassLoader = null;
			//This will look for the classpath basePath and the xslName_en_US.xsl, xslName_en, xslName.xsl, in that order
			urlClassLoader =new URLClassLoader(urlArray);
			// E.g. box_main_content2 with locale zh_CN tries box_main_content2_zh_CN.xsl and then
			// box_main_content2_zh.xsl; with a language-only locale such as "en", both lookups use
			// the same name.
			urlFile=urlClassLoader.getResource( xslName+"_"+ locale.toString() + FILE_EXTENSION_XSL); //en_US

			if (urlFile==null) {
				urlFile=urlClassLoader.getResource(xslName+"_"+ locale.getLanguage() + FILE_EXTENSION_XSL); //en

			}
	        if (urlFile==null) {
	        	// The last fallback is built by joining the root URL and the plain name, with no
	        	// check that the file exists, so a missing stylesheet only shows up when the
	        	// transform opens it.
	        	urlFile=new URL(urlClassLoader.getURLs()[0]+xslName+ FILE_EXTENSION_XSL);

			}

		} catch (MalformedURLException e) {
			// Only a malformed URL is caught; it is logged and the method returns null.
			logger.fine("Error creating URLClassLoader["+e.getMessage()+"]");
		}

		// getPath returns the path part of the URL, which the caller wraps in a File.
		return ( urlFile==null ? null : urlFile.getPath());
	}

}
