<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- the engine request of the current search and its raw answer --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.Debug}"/></title></head>
<body>
<pre id="xml"><h:outputText value="#{debug.xml}"/></pre>
<p style="color:red"><h:outputText id="error" value="#{debug.error}"/></p>
</body>
</html>
</f:view>
