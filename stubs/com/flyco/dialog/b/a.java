package com.flyco.dialog.b;

/**
 * Stand-in for the flyco dialog library's button listener (obfuscated name kept as called): one
 * per button of com.flyco.dialog.d.b_2.
 */
public interface a {

    /** The button was clicked. */
    void gE();
}
