/*
 * Three distinct short mode codes: new is 1, duplicate is 2, edit is 3.
 */
package com.mileren.admin.ui.security;

public interface ISecurityConstants {

    public final static short MODE_NEW = 1;
    public final static short MODE_DUPLICATE = 2;
    public final static short MODE_EDIT = 3;
}
