<%@ page contentType="text/html; charset=UTF-8" %><%!
	// HTML-escapes a value from the session.
	static String escape(Object value) {
		return (value == null) ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"/>
<title>Feedback</title>
</head>
<body>
<form method="post" action="FeedbackHandler">
	<p>Name: <span id="name"><%= escape(session.getAttribute("name")) %></span></p>
	<p>Email: <span id="email"><%= escape(session.getAttribute("email")) %></span></p>
	<p>Comment: <span id="comment"><%= escape(session.getAttribute("comment")) %></span></p>
	<p><input type="checkbox" name="feedback-preview-sendall" id="feedback-preview-sendall" value="true"/>
	<label for="feedback-preview-sendall">Send the details of this session with the feedback</label></p>
	<input type="submit" value="Send"/>
</form>
</body>
</html>
