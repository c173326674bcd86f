/*
 * The widget namespace of the melralix JSF components: V$.widget.chart, V$.widget.slider and
 * V$.widget.colorPicker (chart.js, slider.js, colorpicker.js) hang off it.
 */
var V$ = window.V$ || {};
V$.widget = V$.widget || {};
