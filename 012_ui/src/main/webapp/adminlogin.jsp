<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.AdminLoginTitle}"/></title></head>
<body>
<h2><h:outputText value="#{msg.AdminLoginTitle}"/></h2>
<h:form id="frmAdminLogin">
  <h:panelGroup rendered="#{not empty applicationScope.error or not empty applicationScope.ErrorConfig}">
    <p id="startError" style="color:red"><h:outputText value="#{msg.ErrorInitLoad} #{applicationScope.error}#{applicationScope.ErrorConfig}"/></p>
  </h:panelGroup>
  <h:messages id="messages" style="color:red"/>
  <h:panelGrid columns="2">
    <h:outputLabel for="loginName" value="#{msg.LoginName}"/>
    <h:inputText id="loginName" value="#{admin.loginName}"/>
    <h:outputLabel for="password" value="#{msg.Password}"/>
    <h:inputSecret id="password" value="#{admin.password}"/>
  </h:panelGrid>
  <h:commandButton id="login" value="#{msg.Login}" action="#{admin.login}"/>
</h:form>
</body>
</html>
</f:view>
