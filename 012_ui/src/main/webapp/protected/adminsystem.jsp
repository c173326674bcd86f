<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.SystemConfig}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:panelGroup rendered="#{not empty sessionScope.adminSer.user and admin.adminPermitted}">
<h3><h:outputText value="#{msg.SystemConfig}"/></h3>
<h:form id="frmSystem">
  <h:messages id="messages" style="color:red"/>
  <h:panelGrid columns="2">
    <h:outputLabel for="dbServer" value="#{msg.DatabaseServer}"/>
    <h:inputText id="dbServer" value="#{systemConfigView.databaseServer}" size="60"/>
    <h:outputLabel for="dbUser" value="#{msg.DatabaseUser}"/>
    <h:inputText id="dbUser" value="#{systemConfigView.databaseUser}"/>
    <h:outputLabel for="dbPassword" value="#{msg.DatabasePassword}"/>
    <h:inputSecret id="dbPassword" value="#{systemConfigView.databasePassword}" redisplay="true"/>
    <h:outputLabel for="mediaRoot" value="#{msg.MediaRepositoryRoot}"/>
    <h:inputText id="mediaRoot" value="#{systemConfigView.mediaRepositoryRoot}" size="60"><f:converter converterId="URIConverter"/></h:inputText>
    <h:outputLabel for="mediaService" value="#{msg.MediaServiceURL}"/>
    <h:inputText id="mediaService" value="#{systemConfigView.mediaServiceURL}" size="60"><f:converter converterId="URIConverter"/></h:inputText>
    <h:outputLabel for="acmURL" value="#{msg.AcmURL}"/>
    <h:inputText id="acmURL" value="#{systemConfigView.acmURL}" size="60"><f:converter converterId="URIConverter"/></h:inputText>
    <h:outputLabel for="searchURL" value="#{msg.SearchIndexURL}"/>
    <h:inputText id="searchURL" value="#{systemConfigView.searchIndexPrimaryURL}" size="60"><f:converter converterId="URIConverter"/></h:inputText>
  </h:panelGrid>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{systemConfigView.onSave}"/>
  <h:commandButton id="reset" value="#{msg.Reset}" actionListener="#{systemConfigView.onReset}"/>
</h:form>
</h:panelGroup>
</body>
</html>
</f:view>
