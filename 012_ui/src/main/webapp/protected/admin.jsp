<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.AdminTitle}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:form id="frmAdmin">
  <h:messages id="messages" style="color:red"/>
  <h:panelGroup rendered="#{not empty sessionScope.adminSer.user}">
    <h:outputText value="#{msg.LoggedInAs} "/>
    <h:outputText id="user" value="#{sessionScope.adminSer.user.username}"/>
    <h:commandButton id="logout" value="#{msg.Logout}" action="#{admin.logout}"/>
  </h:panelGroup>
  <h:panelGroup rendered="#{empty sessionScope.adminSer.user}">
    <h:outputLink id="toLogin" value="#{facesContext.externalContext.requestContextPath}/faces/adminlogin.jsp">
      <h:outputText value="#{msg.ErrorNoLogin}"/>
    </h:outputLink>
  </h:panelGroup>
</h:form>
</body>
</html>
</f:view>
