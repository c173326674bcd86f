<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.ChangePassword}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:panelGroup rendered="#{not empty sessionScope.adminSer.user and admin.adminPermitted}">
<h3><h:outputText value="#{msg.ChangePassword}"/></h3>
<h:form id="frmPassword">
  <p style="color:red"><h:outputText id="error" value="#{admin.dlgError}"/></p>
  <h:panelGroup rendered="#{not empty param['frmPassword:save'] and empty admin.dlgError}">
    <p><h:outputText id="done" value="#{admin.notifiedMessage}"/></p>
  </h:panelGroup>
  <h:panelGrid columns="2">
    <h:outputLabel for="oldPassword" value="#{msg.OldPassword}"/>
    <h:inputSecret id="oldPassword" value="#{changePass.oldPassword}"/>
    <h:outputLabel for="newPassword" value="#{msg.NewPassword}"/>
    <h:inputSecret id="newPassword" value="#{changePass.newPassword}"/>
    <h:outputLabel for="repeatPassword" value="#{msg.RepeatNewPassword}"/>
    <h:inputSecret id="repeatPassword" value="#{changePass.repeatPassword}"/>
  </h:panelGrid>
  <%-- onInitChangePassword opens the change (clears the last error), onChangePassword makes it --%>
  <h:commandButton id="save" value="#{msg.ChangePassword}" actionListener="#{admin.onInitChangePassword}" action="#{admin.onChangePassword}"/>
</h:form>
</h:panelGroup>
</body>
</html>
</f:view>
