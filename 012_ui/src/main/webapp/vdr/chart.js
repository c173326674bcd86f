/*
 * Chart widget (vdr:chart, Google visualization pie chart): the row of the selected slice goes
 * into the chart's hidden "-select" field, which the ChartRenderer decodes as the selection.
 */
var V$ = window.V$ || {};
V$.widget = V$.widget || {};
V$.widget.chart = {
    lastSelectId: null,

    onMouseOverPieChart: function (chart, row) {
        // nothing to do: the chart shows its own tooltip
    },

    onSelectPieChart: function (chart, selectId) {
        var selection = chart.getSelection();
        var field = document.getElementById(selectId);
        if (field && selection.length > 0 && selection[0].row != null) {
            field.value = selection[0].row;
        }
        V$.widget.chart.lastSelectId = selectId;
    },

    // submits the selection by the button (id "refineChart" unless given) in the chart's own row
    refine: function (buttonId) {
        buttonId = buttonId || 'refineChart';
        var selectId = V$.widget.chart.lastSelectId;
        if (!selectId) {
            return;
        }
        var button = document.getElementById(selectId.replace(/[^:]*-select$/, buttonId));
        if (button) {
            button.click();
        }
    }
};
