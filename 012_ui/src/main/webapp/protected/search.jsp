<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.SearchTitle}"/></title></head>
<body>
<h:form id="fs">
  <h:messages id="messages" style="color:red"/>
  <h:panelGroup rendered="#{not empty sessionScope.securSer.user}">
    <h:outputText value="#{msg.LoggedInAs} "/>
    <h:outputText id="user" value="#{sessionScope.securSer.user.username}"/>
    <h:commandButton id="logout" value="#{msg.Logout}" action="#{login.logout}"/>
  </h:panelGroup>
  <h:panelGroup rendered="#{empty sessionScope.securSer.user}">
    <h:outputLink id="toLogin" value="#{facesContext.externalContext.requestContextPath}/faces/login.jsp">
      <h:outputText value="#{msg.ErrorNoLogin}"/>
    </h:outputLink>
  </h:panelGroup>
</h:form>
</body>
</html>
</f:view>
