/*
 * Seven public string constants, each value equal to its "ImageFooter" key name for one output
 * format (HTML, PDF, PPT, TXT, Word, XLS) or any; no logic.
 */
package com.melralix.ui.util;

public class ImageHelper {

    public static final String IMAGE_FOOTER_HTML = "ImageFooterHtml";
    public static final String IMAGE_FOOTER_PDF = "ImageFooterPdf";
    public static final String IMAGE_FOOTER_PPT = "ImageFooterPpt";
    public static final String IMAGE_FOOTER_TXT = "ImageFooterTxt";
    public static final String IMAGE_FOOTER_WRD = "ImageFooterWrd";
    public static final String IMAGE_FOOTER_XLS = "ImageFooterXls";
    public static final String IMAGE_FOOTER_ANY = "ImageFooterAny";
}
