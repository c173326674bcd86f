<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.Statistics}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:panelGroup rendered="#{not empty sessionScope.adminSer.user and admin.adminPermitted}">
<p style="color:red"><h:outputText id="error" value="#{admin.dlgError}"/></p>
<h3><h:outputText value="#{msg.Sessions}"/></h3>
<h:form id="frmSessions">
  <h:dataTable id="sessions" var="s" value="#{admin.sessions}" border="1">
    <h:column><f:facet name="header"><h:outputText value="#{msg.LoginName}"/></f:facet><h:outputText id="login" value="#{s.login}"/></h:column>
    <h:column><f:facet name="header"><h:outputText value="#{msg.ClientAddress}"/></f:facet><h:outputText id="addr" value="#{s.remoteAddress}"/></h:column>
    <h:column><f:facet name="header"><h:outputText value="#{msg.Browser}"/></f:facet><h:outputText id="agent" value="#{s.browser}"/></h:column>
    <h:column><f:facet name="header"><h:outputText value="#{msg.Visits}"/></f:facet><h:outputText id="visits" value="#{s.visitCount}"/></h:column>
    <h:column><f:facet name="header"><h:outputText value="#{msg.Created}"/></f:facet><h:outputText id="created" value="#{s.creation}"/></h:column>
    <h:column><f:facet name="header"><h:outputText value="#{msg.LastAccessed}"/></f:facet><h:outputText id="last" value="#{s.lastAccessed}"/></h:column>
    <h:column>
      <h:commandButton id="pages" value="#{msg.Pages}" actionListener="#{admin.onSessionSelected}">
        <f:param name="sessId" value="#{s.id}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
</h:form>
<h3><h:outputText value="#{msg.Pages}"/></h3>
<h:dataTable id="pages" var="p" value="#{admin.items}" border="1">
  <h:column><f:facet name="header"><h:outputText value="#{msg.Page}"/></f:facet><h:outputText id="uri" value="#{p.uri}"/></h:column>
  <h:column><f:facet name="header"><h:outputText value="#{msg.LoginName}"/></f:facet><h:outputText id="login" value="#{p.login}"/></h:column>
  <h:column><f:facet name="header"><h:outputText value="#{msg.Visits}"/></f:facet><h:outputText id="count" value="#{p.count}"/></h:column>
  <h:column><f:facet name="header"><h:outputText value="#{msg.FirstAccessed}"/></f:facet><h:outputText id="first" value="#{p.firstAccessed}"/></h:column>
  <h:column><f:facet name="header"><h:outputText value="#{msg.LastAccessed}"/></f:facet><h:outputText id="last" value="#{p.lastAccessed}"/></h:column>
</h:dataTable>
</h:panelGroup>
</body>
</html>
</f:view>
