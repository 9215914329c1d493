/*
 * A plain class holding only a static serial version constant.
 */
package com.torvelio.tools.general;

public class GSCheckBox {
    static final long serialVersionUID = 0L;
}
