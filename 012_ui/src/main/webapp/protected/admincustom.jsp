<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://melralix.com/vdr" prefix="vdr" %>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.Customization}"/></title>
<%-- the scripts and styles of the colour pickers below --%>
<vdr:resources/>
</head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:panelGroup rendered="#{not empty sessionScope.adminSer.user and admin.adminPermitted}">
<h:messages id="messages" style="color:red"/>
<p style="color:red"><h:outputText id="error" value="#{admin.dlgError}#{admin.errors}"/></p>

<h3><h:outputText value="#{msg.Customization}"/></h3>
<h:form id="frmCustom">
  <h:panelGrid columns="2">
    <h:outputText value="#{msg.BackgroundColor}"/>
    <vdr:colorPicker id="bg" value="#{admin.customService.backgroundColor}" header="#{msg.BackgroundColor}"/>
    <h:outputText value="#{msg.RefineColor}"/>
    <vdr:colorPicker id="refine" value="#{admin.customService.refineColor}" header="#{msg.RefineColor}"/>
    <h:outputText value="#{msg.MainViewColor}"/>
    <vdr:colorPicker id="mainview" value="#{admin.customService.mainViewColor}" header="#{msg.MainViewColor}"/>
    <h:outputLabel for="icon" value="#{msg.MainIcon}"/>
    <h:inputText id="icon" value="#{admin.customService.mainIcon}"/>
    <h:outputLabel for="actions" value="#{msg.ResultActions}"/>
    <h:selectManyCheckbox id="actions" value="#{admin.resultActions.selectedViewActions}">
      <f:selectItems value="#{admin.resultActions.viewActions}"/>
    </h:selectManyCheckbox>
  </h:panelGrid>
  <h:commandButton id="save" value="#{msg.Save}" action="#{admin.onSavePreference}"/>
  <h:commandButton id="reset" value="#{msg.Reset}" actionListener="#{admin.onResetPreference}"/>
</h:form>

<h3><h:outputText value="#{msg.Refinements}"/></h3>
<h:form id="frmRefine">
  <%-- the stored chart and slider categories, as read at the start of the session --%>
  <p>
    <h:outputText value="#{msg.Chart}: "/><h:outputText id="chartData" value="#{admin.refineCustomService.chartRefineData}"/>
    <h:outputText value=" #{msg.Slider}: "/><h:outputText id="sliderData" value="#{admin.refineCustomService.sliderRefineData}"/>
  </p>
  <h:dataTable id="views" var="v" value="#{admin.views}">
    <h:column><h:outputText id="name" value="#{v.label}"/></h:column>
    <h:column>
      <h:selectManyListbox id="cats" value="#{v.selectedCats}" size="#{v.size}">
        <f:selectItems value="#{v.items}"/>
      </h:selectManyListbox>
    </h:column>
  </h:dataTable>
  <h:selectBooleanCheckbox id="chart3D" value="#{admin.refineChartViewMgr.chart3D}"/>
  <h:outputLabel for="chart3D" value="#{msg.Chart3D}"/>
  <p>
    <h:commandButton id="save" value="#{msg.Save}" actionListener="#{admin.onSaveRefinement}"/>
    <h:commandButton id="reset" value="#{msg.Reset}" actionListener="#{admin.onResetRefinement}"/>
  </p>
</h:form>

<h3><h:outputText value="#{msg.RelatedDocuments}"/></h3>
<h:form id="frmVpc">
  <h:panelGrid columns="2">
    <h:outputLabel for="relDocQuery" value="#{msg.RelatedDocQuery}"/>
    <h:inputText id="relDocQuery" value="#{admin.relDocQuery}" size="60"/>
    <h:outputLabel for="fields" value="#{msg.DisplayedFields}" rendered="#{applicationScope.appConfig.solr}"/>
    <h:selectManyCheckbox id="fields" value="#{admin.vpcDisplayedFields.selectedItems}" rendered="#{applicationScope.appConfig.solr}">
      <f:selectItems value="#{admin.vpcDisplayedFields.items}"/>
    </h:selectManyCheckbox>
  </h:panelGrid>
  <h:commandButton id="save" value="#{msg.Save}" actionListener="#{admin.onSaveVPC}"/>
  <h:commandButton id="reset" value="#{msg.Reset}" actionListener="#{admin.onResetVPC}"/>
</h:form>
</h:panelGroup>
</body>
</html>
</f:view>
