<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.SecurityGroups}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:panelGroup rendered="#{not empty sessionScope.adminSer.user and admin.adminPermitted}">
<p style="color:red"><h:outputText id="error" value="#{adminSecurity.error}"/></p>

<h3><h:outputText value="#{msg.Users}"/></h3>
<h:form id="frmUsers">
  <h:dataTable id="users" var="u" value="#{admin.users}">
    <h:column><h:outputText id="login" value="#{u.username}"/></h:column>
    <h:column>
      <h:commandButton id="edit" value="#{msg.UpdateUser}" actionListener="#{adminSecurity.onUpdateUser}">
        <f:param name="usr-id" value="#{u.id}"/>
      </h:commandButton>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{admin.onDeleteUser}">
        <f:param name="usr-id" value="#{u.id}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="add" value="#{msg.AddUser}" actionListener="#{adminSecurity.onAddUser}"/>
</h:form>

<h3><h:outputText value="#{msg.MappingUsers}"/></h3>
<h:form id="frmMappingUsers">
  <h:dataTable id="mappingUsers" var="u" value="#{admin.mappingUsers}">
    <h:column><h:outputText id="login" value="#{u.username}"/></h:column>
    <h:column><h:outputText id="auth" value="#{u.authentication}"/></h:column>
    <h:column>
      <h:commandButton id="edit" value="#{msg.UpdateUser}" actionListener="#{adminSecurity.onUpdateMappingUser}">
        <f:param name="usr-id" value="#{u.id}"/>
      </h:commandButton>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{admin.onDeleteMappingUser}">
        <f:param name="usr-id" value="#{u.id}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="add" value="#{msg.AddMappingUser}" actionListener="#{adminSecurity.onAddMappingUser}"/>
</h:form>

<h3><h:outputText value="#{msg.SecurityGroups}"/></h3>
<h:form id="frmGroups">
  <h:dataTable id="groups" var="g" value="#{admin.securityGroups}">
    <h:column><h:outputText id="name" value="#{g.name}"/></h:column>
    <h:column><h:outputText id="permissions" value="#{g.permissions}"/></h:column>
    <h:column>
      <h:commandButton id="edit" value="#{msg.UpdateSecurGroup}" actionListener="#{adminSecurity.onUpdateSecurityGroup}">
        <f:param name="sec-grp-id" value="#{g.id}"/>
      </h:commandButton>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{admin.onDeleteSecurityGroup}">
        <f:param name="sec-grp-id" value="#{g.id}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="add" value="#{msg.AddSecurGroup}" actionListener="#{adminSecurity.onAddSecurityGroup}"/>
</h:form>

<h3><h:outputText value="#{adminSecurity.title}"/></h3>
<h:form id="frmUser">
  <h:panelGrid columns="2">
    <h:outputLabel for="username" value="#{msg.LoginName}"/>
    <h:inputText id="username" value="#{adminSecurity.username}"/>
    <h:outputLabel for="password" value="#{msg.Password}"/>
    <h:inputSecret id="password" value="#{adminSecurity.password}"/>
    <h:outputLabel for="repeatPassword" value="#{msg.RepeatPassword}"/>
    <h:inputSecret id="repeatPassword" value="#{adminSecurity.repeatPassword}"/>
    <h:outputLabel for="groups" value="#{msg.SecurityGroups}"/>
    <h:selectManyCheckbox id="groups" value="#{adminSecurity.selectedGroups}">
      <f:selectItems value="#{adminSecurity.securityItems}"/>
    </h:selectManyCheckbox>
    <h:outputLabel for="mapTo" value="#{msg.MapTo}" rendered="#{not adminSecurity.mappingUser and adminSecurity.mappableUser}"/>
    <h:selectOneMenu id="mapTo" value="#{adminSecurity.mapTo}" rendered="#{not adminSecurity.mappingUser and adminSecurity.mappableUser}">
      <f:selectItems value="#{adminSecurity.mappingUserItems}"/>
    </h:selectOneMenu>
    <h:outputLabel for="auth" value="#{msg.Authentication}" rendered="#{adminSecurity.mappingUser}"/>
    <h:selectOneMenu id="auth" value="#{adminSecurity.authentication}" rendered="#{adminSecurity.mappingUser}">
      <f:selectItems value="#{adminSecurity.mappingApps}"/>
    </h:selectOneMenu>
  </h:panelGrid>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{admin.onUserChange}"/>
</h:form>

<h3><h:outputText value="#{msg.SecurityGroup}"/></h3>
<h:form id="frmGroup">
  <h:panelGrid columns="2">
    <h:outputLabel for="name" value="#{msg.SecurityGroup}"/>
    <h:inputText id="name" value="#{adminSecurity.groupName}"/>
    <h:outputLabel for="permissions" value="#{msg.Permissions}"/>
    <h:selectManyCheckbox id="permissions" value="#{adminSecurity.selectedPermissions}">
      <f:selectItem itemValue="Operation" itemLabel="#{msg.Operation}"/>
      <f:selectItem itemValue="Configuration" itemLabel="#{msg.Configuration}"/>
      <f:selectItem itemValue="Administration" itemLabel="#{msg.Administration}"/>
    </h:selectManyCheckbox>
    <h:outputLabel for="members" value="#{msg.Users}"/>
    <h:selectManyCheckbox id="members" value="#{adminSecurity.selectedUsers}">
      <f:selectItems value="#{adminSecurity.userItems}"/>
    </h:selectManyCheckbox>
  </h:panelGrid>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{admin.onGroupChange}"/>
</h:form>
</h:panelGroup>
</body>
</html>
</f:view>
