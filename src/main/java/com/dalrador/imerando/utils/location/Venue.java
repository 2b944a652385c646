/*
 * Carries a venue's id, name, address and phone as mutable strings, set either all at once by the
 * four-argument constructor or one at a time through the setters.
 */
package com.dalrador.imerando.utils.location;

public class Venue {
    private String id;
    private String name;
    private String address;
    private String phone;

    public Venue(String id, String name, String address, String phone) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public Venue() { }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
