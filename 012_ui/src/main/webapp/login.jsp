<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.LoginTitle}"/></title></head>
<body>
<h2><h:outputText value="#{msg.LoginTitle}"/></h2>
<h:form id="frmLogin">
  <h:panelGroup rendered="#{not empty applicationScope.error or not empty applicationScope.ErrorConfig}">
    <p id="startError" style="color:red"><h:outputText value="#{msg.ErrorInitLoad} #{applicationScope.error}#{applicationScope.ErrorConfig}"/></p>
  </h:panelGroup>
  <h:panelGroup rendered="#{login.error}">
    <p style="color:red"><h:outputText id="errors" value="#{login.errors}"/></p>
  </h:panelGroup>
  <h:panelGroup rendered="#{login.sessionExpired}">
    <p><h:outputText value="#{msg.SessionExpired}"/></p>
  </h:panelGroup>
  <h:messages id="messages" style="color:red"/>
  <h:panelGrid columns="2">
    <h:outputLabel for="loginName" value="#{msg.LoginName}"/>
    <h:inputText id="loginName" value="#{login.loginName}"/>
    <h:outputLabel for="password" value="#{msg.Password}"/>
    <h:inputSecret id="password" value="#{login.password}"/>
  </h:panelGrid>
  <h:commandButton id="login" value="#{msg.Login}" action="#{login.login}"/>
</h:form>
</body>
</html>
</f:view>
