<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- feedback to the address of UIConfig.SuggestEmailAddress --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.AppFeedback}"/></title></head>
<body>
<h:form id="ff">
  <h:panelGrid columns="2">
    <h:outputLabel for="fromName" value="#{msg.FromName}"/>
    <h:inputText id="fromName" value="#{mailerSuggestion.fromName}"/>
    <h:outputLabel for="from" value="#{msg.From}"/>
    <h:inputText id="from" value="#{mailerSuggestion.from}"/>
    <h:outputLabel for="company" value="#{msg.Company}"/>
    <h:inputText id="company" value="#{mailerSuggestion.fromCompany}"/>
    <h:outputLabel for="phone" value="#{msg.Phone}"/>
    <h:inputText id="phone" value="#{mailerSuggestion.fromPhone}"/>
    <h:outputLabel for="type" value="#{msg.FeedbackType}"/>
    <h:inputText id="type" value="#{mailerSuggestion.type}"/>
    <h:outputLabel for="message" value="#{msg.Message}"/>
    <h:inputTextarea id="message" value="#{mailerSuggestion.message}"/>
  </h:panelGrid>
  <h:commandButton id="send" value="#{msg.Send}" actionListener="#{mailerSuggestion.sendMail}"/>
  <h:commandButton id="back" value="#{msg.Back}" action="success" immediate="true"/>
  <p id="error" style="color:red"><h:outputText value="#{mailerSuggestion.lastError}"/></p>
</h:form>
</body>
</html>
</f:view>
