/*
 * Colour picker widget (vdr:colorPicker, YUI 2 colour picker in a dialog): the saved colour goes
 * into the hidden "-input" field ("r,g,b") that the ColorPickerRenderer decodes, and colours the
 * button that opens the dialog.
 */
var V$ = window.V$ || {};
V$.widget = V$.widget || {};
V$.widget.colorPicker = {
    // rgbChange of the picker; the dialog (obj) keeps the last colour
    selectColor: function (o, panel) {
        panel.selectedRgb = o.newValue;
    },

    toggleColorPicker: function (e, panel) {
        if (panel.cfg.getProperty('visible')) {
            panel.hide();
        } else {
            panel.show();
        }
    },

    handleSave: function (e, cfg) {
        var rgb = cfg.panel.selectedRgb;
        if (rgb) {
            document.getElementById(cfg.hiddenInputId).value = rgb.join(',');
            var button = document.getElementById(cfg.currentColorDisplay);
            if (button) {
                button.style.backgroundColor = 'rgb(' + rgb.join(',') + ')';
            }
        }
        cfg.panel.hide();
    },

    handleCancel: function (e, panel) {
        panel.hide();
    }
};
