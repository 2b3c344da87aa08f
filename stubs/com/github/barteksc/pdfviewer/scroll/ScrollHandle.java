package com.github.barteksc.pdfviewer.scroll;

/**
 * Stand-in for the PDF viewer's scroll handle; the stand-in viewer shows none.
 */
public interface ScrollHandle {
}
