package com.ibm.igaa.ui;

import com.ibm.icu.text.MessageFormat;
import com.ibm.igaa.logic.NavigationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 
 * A servlet for gathering the user's feedback and sending it to IBM.
 *
 */
public class FeedbackHandler extends HttpServlet
{
  /* (non-Java-doc)
   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    try
    {
      // Must run before any request parameter is read, or parameters decode with the container
      // default. An encoding failure is ignored and that default is used.
      request.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
    }
    catch (UnsupportedEncodingException e) // $JL-EXC$
    {
    }
    
    HttpSession session = request.getSession();
    // Must hold a NavigationManager whenever the send-all flag is present, because it is
    // dereferenced in that branch.
    NavigationManager navManager = (NavigationManager) session.getAttribute(Constants.sessionIdNavigation);
    // Name, email and comment come from session attributes, not from this request's parameters.
    String name = (String) session.getAttribute("name"); //$NON-NLS-1$
    String email = (String) session.getAttribute("email"); //$NON-NLS-1$
    String comment = (String) session.getAttribute("comment"); //$NON-NLS-1$
    
    StringBuffer metadata = new StringBuffer();
    // Only the presence of the parameter matters. Its value is never read.
    if (request.getParameter("feedback-preview-sendall") != null) //$NON-NLS-1$
    {
      metadata.append(session.getAttribute(Constants.troveIGAAVersion) + "</br>"); //$NON-NLS-1$
      metadata.append(session.getAttribute(Constants.troveISAVersion) + "</br>"); //$NON-NLS-1$
      metadata.append(session.getAttribute(Constants.userBrowserVersion) + "</br>"); //$NON-NLS-1$
      metadata.append(session.getAttribute(Constants.userOS) + "</br>"); //$NON-NLS-1$
      metadata.append(navManager.getCurrentPage() + "</br>"); //$NON-NLS-1$
      // The metadata becomes part of the comment, so it goes out through the same form field.
      comment += "</br>" + metadata.toString(); //$NON-NLS-1$
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // send the information to IBM
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    String responseString = responseToUser(true, request);
    try
    {
      // Any exception, including a missing acknowledgement, selects the problem page instead of
      // the thank-you page.
      sendToIBM(email, name, comment);
    }
    catch (Exception e) // $JL-EXC$
    {
      responseString = responseToUser(false, request);
    }
    
    response.setContentType("text/html"); //$NON-NLS-1$
    response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
    PrintWriter writer = response.getWriter();
    writer.print(responseString);
    writer.flush();
    writer.close();
  }
  
  /**
   * This method takes the user's feedback data and sends it to IBM's feedback form
   * @param email user's e-mail address
   * @param name name of the individual providing feedback
   * @param comment the actual feedback 
   * @throws Exception if an IO error occurs or the feedback is not acknowledged
   */
  private void sendToIBM(String email, String name, String comment) throws Exception
  {
    String ibmFeedbackURL = "http://www-1.ibm.com/support/docfb.wss"; //$NON-NLS-1$
    URL feedbackFormURL = new URL(ibmFeedbackURL);
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Step 1:  Get the Verification Number
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    String ibmSupportURL = "http://www-1.ibm.com/support/docview.wss?uid=swg24011818&loc=en_US"; //$NON-NLS-1$
    URL urlObj = new URL(ibmSupportURL);
    URLConnection connection = urlObj.openConnection();
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setUseCaches(false);
    connection.setAllowUserInteraction(false);
    
    InputStream is = connection.getInputStream();
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader br = new BufferedReader(isr);
    String line = null;
    StringBuffer response = new StringBuffer();
    // Lines are joined without separators, so the pattern below must not rely on line breaks.
    while ((line = br.readLine()) != null) // $JL-EXC$
    {
      response.append(line);
    }
    br.close();
    // The trailing space is required. For example, "Verification number: 12345 " matches, and the
    // inner pattern then yields "12345".
    Pattern pattern = Pattern.compile("Verification number: \\d{1,} "); //$NON-NLS-1$
    Matcher matcher = pattern.matcher(response.toString());
    String securityValue = ""; //$NON-NLS-1$
    // Without a match the post still goes ahead. Only the acknowledgement check at the end decides
    // success.
    if (matcher.find())
    {
      Pattern pattern2 = Pattern.compile("\\d{1,}"); //$NON-NLS-1$
      Matcher matcher2 = pattern2.matcher(matcher.group());
      // Always finds digits, because the outer match contains at least one.
      matcher2.find();
      securityValue = matcher2.group();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Step 2: Send Feedback with verification number
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    StringBuffer postData = new StringBuffer();
    postData.append("rs=0"); //$NON-NLS-1$
    postData.append("&uid=swg24011818"); //$NON-NLS-1$
    postData.append("&loc=en_US"); //$NON-NLS-1$
    postData.append("&sec=" + securityValue); //$NON-NLS-1$
    postData.append("&q1=1"); //$NON-NLS-1$
    postData.append("&q2=1"); //$NON-NLS-1$
    postData.append("&q3=yes"); //$NON-NLS-1$
    // The same verification number is sent in both sec and secfd.
    postData.append("&secfd=" + securityValue); //$NON-NLS-1$
    // The comment field is appended last, because its encoded value follows directly.
    postData.append("&comment="); //$NON-NLS-1$
    // the comment value is form-encoded so user text cannot add or break form fields
    StringBuffer commentText = new StringBuffer();
    commentText.append("Trove Feedback: <br>"); //$NON-NLS-1$
    if (email != null && email.length() > 0)
    {
      commentText.append("Email: " + email + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (name != null && name.length() > 0)
    {
      commentText.append("Name: " + name + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    commentText.append("Comment: " + comment); //$NON-NLS-1$
    postData.append(URLEncoder.encode(commentText.toString(), "UTF-8")); //$NON-NLS-1$
    
    // Step 2 posts to the feedback form URL built at the start of the method.
    urlObj = feedbackFormURL;
    connection = urlObj.openConnection();
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setUseCaches(false);
    connection.setAllowUserInteraction(false);
    // After form encoding every character is ASCII, so the character count matches the byte count
    // sent.
    connection.setRequestProperty("Content-Length", String.valueOf(postData.length())); //$NON-NLS-1$
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
    
    OutputStream os = connection.getOutputStream();
    OutputStreamWriter osw = new OutputStreamWriter(os);
    osw.write(postData.toString());
    osw.flush();
    osw.close();
    
    // Get the response
    is = connection.getInputStream();
    isr = new InputStreamReader(is);
    br = new BufferedReader(isr);
    response = new StringBuffer();
    while ((line = br.readLine()) != null) // $JL-EXC$
    {
      response.append(line);
    }
    br.close();
    
    // Success is detected only by this English phrase in the reply.
    if (response.indexOf("Thank you for taking the time") > -1) //$NON-NLS-1$
    {
      // success message returned
    }
    else
    {
      throw new IOException("Error sending feedback"); //$NON-NLS-1$
    }
  }
  
  
  /**
   * Builds the result page. The session must hold the viewer's ResourceBundle under viewerBundle.
   */
  private String responseToUser(boolean thankYou, HttpServletRequest request)
  {
    HttpSession session = request.getSession();
    // The order fixes message placeholders {0} to {4}: IGAALong, IGAAShort, IBMShort, ISALong,
    // ISAShort.
    Object[] args =
    { Constants.IGAALong, Constants.IGAAShort, Constants.IBMShort, Constants.ISALong, Constants.ISAShort };
    StringBuffer output = new StringBuffer();
    if (session != null)
    {
      ResourceBundle bundle = (ResourceBundle) session.getAttribute(Constants.viewerBundle);
      output.append("<html><head><title>" + bundle.getString("viewer.feedback.thankyou") //$NON-NLS-1$ //$NON-NLS-2$
          + "</title><link href='theme/Master.css' rel='stylesheet' type='text/css' /></head>"); //$NON-NLS-1$
      output.append("<body class='dialog'>"); //$NON-NLS-1$
      if (thankYou)
      {
        output.append("<div><h2>" + bundle.getString("viewer.feedback.thankyou") //$NON-NLS-1$ //$NON-NLS-2$
            + "</h2></div>"); //$NON-NLS-1$
        output.append("<div>"); //$NON-NLS-1$
        
        output.append(MessageFormat.format(bundle.getString("viewer.feedback.thankyou.successful"), args)); //$NON-NLS-1$
        output.append(MessageFormat.format(bundle.getString("viewer.feedback.thankyou.description"), args)); //$NON-NLS-1$
        output.append("</div>"); //$NON-NLS-1$
      }
      else
      {
        output.append("<div><h2>" + bundle.getString("viewer.feedback.problem") //$NON-NLS-1$ //$NON-NLS-2$
            + "</h2></div>"); //$NON-NLS-1$
        output.append("<div>"); //$NON-NLS-1$

        output.append(MessageFormat.format(bundle.getString("viewer.feedback.thankyou.successful"), args)); //$NON-NLS-1$
        output.append(MessageFormat.format(bundle.getString("viewer.feedback.problem.description"), args)); //$NON-NLS-1$
      }
      
      output.append("<div><input type='button' value='" + bundle.getString("viewer.closewindow") //$NON-NLS-1$ //$NON-NLS-2$
          + "' onclick='window.parent.close()'/></div>"); //$NON-NLS-1$
      output.append("</body></html>"); //$NON-NLS-1$
    }
    return output.toString();
  }
}
