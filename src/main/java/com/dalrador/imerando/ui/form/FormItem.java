/*
 * Plain data holder whose three public fields FormTypeAdapter reads and writes directly.
 */
package com.dalrador.imerando.ui.form;

/**
 * One answer of a form. type is the form's type, which is also the path segment it is posted to.
 */
public class FormItem {
    public String type;
    public String id;
    public String text;
}
