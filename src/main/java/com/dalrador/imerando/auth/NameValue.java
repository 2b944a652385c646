/*
 * Mutable pair of strings; the one-argument constructor sets value to an empty string, not null.
 */
package com.dalrador.imerando.auth;

public class NameValue {

    public String name;
    public String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValue(String name) {
        this(name, "");
    }

}
