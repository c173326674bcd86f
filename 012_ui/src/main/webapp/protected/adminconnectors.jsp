<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.ConnectorConfig}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:panelGroup rendered="#{not empty sessionScope.adminSer.user and admin.adminPermitted}">
<h:messages id="messages" style="color:red"/>

<h3><h:outputText value="#{msg.FileGroups}"/></h3>
<h:form id="frmFileGroups">
  <h:dataTable id="groups" var="g" value="#{connectorConfigView.fileGroups}">
    <h:column><h:outputText id="name" value="#{g.name}"/></h:column>
    <h:column><h:outputText id="exts" value="#{g.extensions}"/></h:column>
    <h:column>
      <h:commandButton id="edit" value="#{msg.Edit}" actionListener="#{connectorConfigView.onUpdateFileGroup}">
        <f:param name="filegroup-name" value="#{g.name}"/>
      </h:commandButton>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{connectorConfigView.onDeleteFileGroup}">
        <f:param name="filegroup-name" value="#{g.name}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="add" value="#{msg.AddFileGroup}" actionListener="#{connectorConfigView.onAddFileGroup}"/>
</h:form>
<h:form id="frmFileGroup">
  <h:panelGrid columns="2">
    <h:outputLabel for="name" value="#{msg.FileGroupName}"/>
    <h:inputText id="name" value="#{connectorConfigView.workingFileGroup.name}"/>
    <h:outputLabel for="newExt" value="#{msg.Extension}"/>
    <h:panelGroup>
      <h:inputText id="newExt" value="#{connectorConfigView.workingFileGroup.newExtension}"/>
      <h:commandButton id="addExt" value="#{msg.Add}" actionListener="#{connectorConfigView.onAddExtension}"/>
    </h:panelGroup>
  </h:panelGrid>
  <h:dataTable id="exts" var="e" value="#{connectorConfigView.workingFileGroup.extensions}">
    <h:column><h:outputText id="ext" value="#{e}"/></h:column>
    <h:column>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{connectorConfigView.onDeleteExtension}">
        <f:param name="extension" value="#{e}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{connectorConfigView.onChangeFileGroup}"/>
</h:form>

<h3><h:outputText value="#{msg.SourceConnectors}"/></h3>
<h:form id="frmSources">
  <h:dataTable id="sources" var="s" value="#{connectorConfigView.sourceConnectors}">
    <h:column><h:outputText id="name" value="#{s.name}"/></h:column>
    <h:column><h:outputText id="type" value="#{s.connectorType}"/></h:column>
    <h:column>
      <h:commandButton id="edit" value="#{msg.Edit}" actionListener="#{connectorConfigView.onUpdateSourceConnector}">
        <f:param name="sourceconnector-name" value="#{s.name}"/>
      </h:commandButton>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{connectorConfigView.onDeleteSourceConnector}">
        <f:param name="sourceconnector-name" value="#{s.name}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:panelGrid columns="2">
    <h:outputLabel for="name" value="#{msg.ConnectorName}"/>
    <h:inputText id="name" value="#{connectorConfigView.workingSourceConnector.name}"/>
    <h:outputLabel for="type" value="#{msg.ConnectorType}"/>
    <h:selectOneMenu id="type" value="#{connectorConfigView.workingSourceConnector.connectorType}">
      <f:selectItems value="#{connectorConfigView.connectorTypeItems}"/>
    </h:selectOneMenu>
  </h:panelGrid>
  <h:commandButton id="add" value="#{msg.AddConnector}" actionListener="#{connectorConfigView.onAddSourceConnector}"/>
  <h:commandButton id="reset" value="#{msg.Reset}" actionListener="#{connectorConfigView.onResetSourceConnector}"/>
</h:form>
<p style="color:red"><h:outputText id="error" value="#{connectorConfigView.error}"/></p>

<h:panelGroup rendered="#{not empty connectorConfigView.workingSourceConnector.sourceConnectorConfig}">
<h3><h:outputText value="#{msg.ConnectorConfig} #{connectorConfigView.workingSourceConnector.name}"/></h3>
<%-- the connector manager's form; its fields go back to it as they are (ACMAdapter skips frmAdmin*) --%>
<h:form id="frmAdminConfig">
  <h:outputText id="configError" value="#{connectorConfigView.workingSourceConnector.configError}" escape="false"/>
  <h:outputText id="configForm" value="#{connectorConfigView.workingSourceConnector.configForm}" escape="false"/>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{connectorConfigView.onChangeSourceConnector}"
      rendered="#{not empty connectorConfigView.workingSourceConnector.configForm}"/>
</h:form>
<h:form id="frmAdminSchedule">
  <h:outputText id="scheduleError" value="#{connectorConfigView.workingSourceConnector.scheduleError}" escape="false"/>
  <h:outputText id="scheduleForm" value="#{connectorConfigView.workingSourceConnector.scheduleForm}" escape="false"/>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{connectorConfigView.onScheduleSourceConnector}"
      rendered="#{not empty connectorConfigView.workingSourceConnector.scheduleForm}"/>
</h:form>

<h3><h:outputText value="#{msg.FileTypes}"/></h3>
<h:form id="frmFileTypes">
  <h:dataTable id="types" var="t" value="#{connectorConfigView.workingSourceConnector.fileTypes}">
    <h:column><h:outputText id="name" value="#{t.name}"/></h:column>
    <h:column><h:outputText id="group" value="#{t.fileGroupName}"/></h:column>
    <h:column><h:outputText id="pipeline" value="#{t.stagePipelineName}"/></h:column>
    <h:column>
      <h:commandButton id="edit" value="#{msg.Edit}" actionListener="#{connectorConfigView.onUpdateFileType}">
        <f:param name="filetype-name" value="#{t.name}"/>
      </h:commandButton>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{connectorConfigView.onDeleteFileType}">
        <f:param name="filetype-name" value="#{t.name}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="add" value="#{msg.AddFileType}" actionListener="#{connectorConfigView.onAddFileType}"/>
</h:form>
<h:form id="frmFileType">
  <h:panelGrid columns="2">
    <h:outputLabel for="name" value="#{msg.FileTypeName}"/>
    <h:inputText id="name" value="#{connectorConfigView.workingFileType.name}"/>
    <h:outputLabel for="group" value="#{msg.FileGroup}"/>
    <h:selectOneMenu id="group" value="#{connectorConfigView.workingFileType.fileGroupName}">
      <f:selectItems value="#{connectorConfigView.fileGroupItems}"/>
    </h:selectOneMenu>
    <h:outputLabel for="pipeline" value="#{msg.StagePipeline}"/>
    <h:selectOneMenu id="pipeline" value="#{connectorConfigView.workingFileType.stagePipelineName}">
      <f:selectItems value="#{connectorConfigView.pipelineItems}"/>
    </h:selectOneMenu>
    <h:outputLabel for="indexContent" value="#{msg.IndexContent}"/>
    <h:selectBooleanCheckbox id="indexContent" value="#{connectorConfigView.workingFileType.indexContent}"/>
    <h:outputLabel for="useTika" value="#{msg.UseTika}"/>
    <h:selectBooleanCheckbox id="useTika" value="#{connectorConfigView.workingFileType.useTika}"/>
    <h:outputLabel for="sendToProcessor" value="#{msg.SendToProcessor}"/>
    <h:selectBooleanCheckbox id="sendToProcessor" value="#{connectorConfigView.workingFileType.sendToProcessor}"/>
    <h:outputLabel for="statusNotified" value="#{msg.StatusNotified}"/>
    <h:selectBooleanCheckbox id="statusNotified" value="#{connectorConfigView.workingFileType.statusNotified}"/>
  </h:panelGrid>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{connectorConfigView.onChangeFileType}"/>
</h:form>
</h:panelGroup>
</h:panelGroup>
</body>
</html>
</f:view>
