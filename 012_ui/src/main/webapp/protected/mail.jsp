<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- e-mail a link to the hit chosen on search.jsp --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.AppLinkToDoc}"/></title></head>
<body>
<h:form id="fm">
  <p><h:outputText id="title" value="#{mailerLinkToDoc.viewItem.fullTitle}"/></p>
  <h:panelGrid columns="2">
    <h:outputLabel for="fromName" value="#{msg.FromName}"/>
    <h:inputText id="fromName" value="#{mailerLinkToDoc.fromName}"/>
    <h:outputLabel for="from" value="#{msg.From}"/>
    <h:inputText id="from" value="#{mailerLinkToDoc.from}"/>
    <h:outputLabel for="to" value="#{msg.To}"/>
    <h:inputText id="to" value="#{mailerLinkToDoc.to}"/>
    <h:outputLabel for="message" value="#{msg.Message}"/>
    <h:inputTextarea id="message" value="#{mailerLinkToDoc.message}"/>
  </h:panelGrid>
  <h:commandButton id="send" value="#{msg.Send}" actionListener="#{mailerLinkToDoc.sendMail}"/>
  <h:commandButton id="back" value="#{msg.Back}" action="success" immediate="true"/>
  <p id="error" style="color:red"><h:outputText value="#{mailerLinkToDoc.lastError}"/></p>
</h:form>
</body>
</html>
</f:view>
