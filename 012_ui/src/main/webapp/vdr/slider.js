/*
 * Slider widget (vdr:slider, YUI 2 slider): turns the thumbs' pixel offsets into values between
 * minValue and minValue + minMaxDiff, shows them and keeps them in the hidden "-input1"/"-input2"
 * fields that the SliderRenderer decodes.
 */
var V$ = window.V$ || {};
V$.widget = V$.widget || {};
V$.widget.slider = {
    value: function (offset, cfg) {
        return cfg.minValue + Math.round(offset * cfg.minMaxDiff / cfg.range);
    },

    // dual slider: this is the YAHOO.widget.DualSlider
    dualConvert: function (e, cfg) {
        var from = V$.widget.slider.value(this.minVal, cfg);
        var to = V$.widget.slider.value(this.maxVal, cfg);
        var fromField = document.getElementById(cfg.fromId);
        var toField = document.getElementById(cfg.toId);
        if (fromField) {
            fromField.value = from;
        }
        if (toField) {
            toField.value = to;
        }
        var disp = document.getElementById(cfg.forId);
        if (disp) {
            disp.innerHTML = cfg.from + ' ' + cfg.prefix + from + cfg.postfix + ' ' + cfg.to + ' ' + cfg.prefix + to + cfg.postfix;
        }
    },

    // single slider: the change event passes the offset
    convert: function (offset, cfg) {
        var disp = document.getElementById(cfg.forId);
        if (disp) {
            disp.innerHTML = cfg.prefix + V$.widget.slider.value(offset, cfg);
        }
    }
};
