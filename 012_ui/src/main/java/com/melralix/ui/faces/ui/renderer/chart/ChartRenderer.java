/*
 * Renders a chart component as an empty div plus a script that fills a Google Visualization
 * DataTable from the chart model's first series and draws an AnnotatedTimeLine or a PieChart into
 * that div. For pie charts, the selected slice travels through a hidden field whose name is the
 * client id plus "-select": the markup writes the field, the script's select listener is given its
 * id, and decode copies the posted value back into the component. encodeEnd builds the div id and
 * the script variable name once and passes them to both the markup and the script, so the two
 * refer to the same element.
 */
package com.melralix.ui.faces.ui.renderer.chart;

import com.melralix.ui.faces.ui.component.chart.Chart;
import com.melralix.ui.faces.ui.renderer.RendererBase;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.openfaces.component.chart.ChartModel;
import org.openfaces.component.chart.Series;
import org.openfaces.component.chart.Tuple;

public class ChartRenderer extends RendererBase {
    /**
     * Only pie charts carry a selection, so other views leave it untouched. If the parameter was
     * not posted, the map lookup yields null and the selection becomes null.
     */
    public void decode(FacesContext context, UIComponent comp) {
        Chart chart = (Chart)comp;
        // Views are matched against literal names, so a null view throws NullPointerException here
        // and in every other view check.
        boolean isPieChart = chart.getView().equals("PieChart");
        if (isPieChart) {
            Map<String,String> params = context.getExternalContext().getRequestParameterMap();
            String paramName = getClientId(context, chart)+"-select";
            chart.setSelection(params.get(paramName));
        }
    }

    public void encodeEnd(FacesContext facesContext, UIComponent comp) throws IOException {
        if (!comp.isRendered()) {
            return;
        }
        Chart chart = (Chart)comp;
        String chartId = createUniqueVar(facesContext, chart,"bg", "_bg");
        String chartVar = createUniqueVar(facesContext, chart,"var", "_widget");

        encodeMarkup(facesContext, chart, chartId);
        // The last argument is null because the chart draws its data from the model rather than
        // from a component value.
        encodeScript(facesContext, chart, chartId, chartVar, null);

    }

    protected void encodeMarkup(FacesContext context, Chart chart, Object chartId) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        String view = chart.getView();

        if (view.equals("PieChart")) {
            encodeHiddenField(context, getClientId(context, chart)+"-select", chart.getSelection());            
        }

        writer.startElement("div", chart);
        writer.writeAttribute("id", chartId.toString(), "id");

        // Only the time line is sized through the div style; the pie chart gets its width and
        // height from the draw options built in getParams.
        if (view.equals("AnnotatedTimeLine")) {
            writer.writeAttribute("style",
                    "width:"+chart.getWidth()+"px; "+
                    "height:"+chart.getHeight()+"px;",
                    "style");
        }

        writer.endElement("div");
    }

    /**
     * Writes a function named drawChart plus the chart id and has google.load call it once the
     * package is loaded. When the model has no series or no tuples, getData returns null and
     * nothing is written, leaving the div empty.
     */
    protected void encodeScriptBody(FacesContext facesContext, UIComponent comp, String clientId, String chartId, String chartVar, Object val) throws IOException {
        Chart chart = (Chart)comp;
        String data = getData(chart);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        String view = chart.getView();
        ResponseWriter rw = facesContext.getResponseWriter();

        String drawChart = "drawChart"+chartId;
        String packages;
        // Any view other than AnnotatedTimeLine loads the piechart package, while createChart
        // still instantiates google.visualization followed by the view name.
        if (view.equals("AnnotatedTimeLine")) {
            packages = "annotatedtimeline";
        } else {
            packages = "piechart";
        }

        rw.write("google.load('visualization', '1', {packages:['"+packages+"'], 'callback':"+drawChart+"});\n");
        rw.write("function "+drawChart+"() {\n");
        rw.write("var " + chartVar+" = "+ createChart(chartId, view));
        // The data script declares the local variable data that the draw call on the next line
        // reads.
        rw.write(data);
        rw.write(chartVar + ".draw(data, {" + getParams(chart) + "});\n");
        if (view.equals("PieChart")) {
            rw.write("google.visualization.events.addListener(" + chartVar + ", 'onmouseover', function(e) { V$.widget.chart.onMouseOver" + view + "(" + chartVar + ", e.row);});\n");
            rw.write("google.visualization.events.addListener(" + chartVar + ", 'select', function() {\n"
                    + getSelectContent(chartVar, clientId+"-select", chart)+"\n});\n");
        }
        rw.write("}\n");
    }

    /**
     * Produces the body of the select listener: the onSelect handler for the view, called with the
     * chart variable and the hidden field id, then the user's select script with a semicolon added
     * if missing, then return false. Example: a select of "alert(1)" on PieChart yields
     * "V$.widget.chart.onSelectPieChart(var,'id-select');", then "alert(1);", then "return
     * false;".
     */
    private String getSelectContent(String chartVar, String selectId, Chart chart) {
        String select = chart.getSelect();
        if (StringUtils.isNotEmpty(select) && !select.endsWith(";")) {
            select = select+";";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("V$.widget.chart.onSelect").append(chart.getView()).append("(")
                .append(chartVar).append(",'").append(selectId).append("'");
        sb.append(");\n");
        if (StringUtils.isNotEmpty(select)) {
            sb.append(select);
        }
        sb.append("\nreturn false;");
        return sb.toString();
    }

    private String createChart(String chartId, String view) {
        StringBuilder sb = new StringBuilder();
        sb.append("new google.visualization.").append(view).
                append("(document.getElementById('").
                append(chartId).append("'));\n");

        return sb.toString();
    }

    /**
     * The header lines are built first but discarded when null is returned for an empty model.
     * Only the first series is read, and the assert states that exactly one series is expected.
     */
    private String getData(Chart chart) {
        StringBuilder sb = new StringBuilder();
        String view = chart.getView();

        sb.append("var data = new google.visualization.DataTable();\n");
        sb.append(view.equals("AnnotatedTimeLine") ?
                "data.addColumn('date', 'Date');\n":
                "data.addColumn('string', 'Categories');\n");
        sb.append("data.addColumn('number', 'Values');\n");
        ChartModel model = chart.getModel();
        Series[] modelSeries = model.getSeries();
        if (modelSeries == null || modelSeries.length == 0) {
            return null;
        }
        assert modelSeries.length == 1;
        Tuple[] tuples = modelSeries[0].getTuples();
        if (tuples == null || tuples.length == 0)  {
            return null;
        }
        sb.append("data.addRows(").append(tuples.length).append(");\n");
        for (int idx=0;idx < tuples.length;idx++) {
            Tuple tuple = tuples[idx];
            assert tuple != null;
            // A Date key is written as epoch milliseconds so new Date(ms) rebuilds it in the
            // browser; any other key is written raw, so a key of "2010,0,1" gives new
            // Date(2010,0,1).
            if (view.equals("AnnotatedTimeLine")) {
                Object key = tuple.getKey();
                sb.append("data.setValue(").append(idx).append(", 0, new Date(").
                        append(key instanceof Date ? String.valueOf(((Date) key).getTime()) : key.toString()).append("));\n");
            } else {
                // Category keys are escaped and single-quoted so they stay string literals.
                sb.append("data.setValue(").append(idx).append(", 0, '").
                        append(StringEscapeUtils.escapeJavaScript(tuple.getKey().toString())).append("');\n");
            }
            // Values are written unquoted through toString, as numbers; a null value throws
            // NullPointerException.
            sb.append("data.setValue(").append(idx).append(", 1, ").
                    append(tuple.getValue().toString()).append(");\n");
        }
        return sb.toString();
    }

    /**
     * Only pie charts get options; for any other view the draw call receives an empty object.
     * colors is inserted verbatim, not quoted, so it must already be a JavaScript array literal.
     */
    private String getParams(Chart chart) {
        StringBuilder sb = new StringBuilder();
        boolean isPieChart = chart.getView().equals("PieChart");
        if (isPieChart) {
            sb.append("is3D:").append(chart.is3D());
            sb.append(",backgroundColor:'").append(StringEscapeUtils.escapeJavaScript(chart.getBgColor())).append("'");
            String colors = chart.getColors();
            if (StringUtils.isNotEmpty(colors)) {
                sb.append(",colors:").append(colors);
            }
            sb.append(",fontSize:").append(chart.getFontSize()).
                    append(",height:").append(chart.getHeight()).
                    append(",width:").append(chart.getWidth()).
                    append(",legend:'").append(StringEscapeUtils.escapeJavaScript(chart.getLegend())).append("'").
                    append(",legendFontSize:").append(chart.getLegendFontSize()).
                    append(",legendTextColor:'").append(StringEscapeUtils.escapeJavaScript(chart.getLegendTextColor())).append("'");
            // The title and its colour and size are emitted only when a title is set.
            String title = chart.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                sb.append(",title:'").append(StringEscapeUtils.escapeJavaScript(title)).append("'").
                        append(",titleColor:'").append(StringEscapeUtils.escapeJavaScript(chart.getTitleColor())).append("'").
                        append(",titleFontSize:").append(chart.getTitleFontSize());
            }
            sb.append(",tooltipFontSize:").append(chart.getTooltipFontSize());
            // A tooltip height or width of 0 means the option is left out and the library default
            // applies.
            if (chart.getTooltipHeight() != 0) {
                sb.append(",tooltipHeight:").append(chart.getTooltipHeight());
            }
            if (chart.getTooltipWidth() != 0) {
                sb.append(",tooltipWidth:").append(chart.getTooltipWidth());
            }            
        }

        return sb.toString();
    }
}
