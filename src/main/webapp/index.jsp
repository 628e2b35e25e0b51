<%@ page contentType="text/html; charset=UTF-8" %><%
	// The viewer's main page: the Controller sets up the session, then redirects here.
	java.util.ResourceBundle viewer = (java.util.ResourceBundle) session.getAttribute("viewerResourceBundle");
	if (viewer == null) {
		response.sendRedirect("Controller");
		return;
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"/>
<title><%= viewer.getString("viewer.igaa.title.name") %></title>
<script src="utils/common.js"></script>
</head>
<body onload="loadPage()">
<form id="page-form" onsubmit="return false;">
	<div id="page"></div>
	<input type="button" name="BackButton" value="<%= viewer.getString("viewer.main.back") %>" onclick="navigate(this)"/>
	<input type="button" name="NextButton" value="<%= viewer.getString("viewer.main.next") %>" onclick="navigate(this)"/>
	<input type="button" name="CancelButton" value="<%= viewer.getString("viewer.main.stopsession") %>" onclick="navigate(this)"/>
</form>
</body>
</html>
