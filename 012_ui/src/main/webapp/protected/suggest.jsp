<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- suggest.jsp?searchString=...: the learnt query phrases that start with the typed text --%>
<% request.setAttribute("searchString", request.getParameter("searchString")); %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.Suggestions}"/></title></head>
<body>
<h:dataTable id="phrases" value="#{exaSearch.suggestedPhrases}" var="phrase">
  <h:column><h:outputText id="phrase" value="#{phrase}"/></h:column>
</h:dataTable>
</body>
</html>
</f:view>
