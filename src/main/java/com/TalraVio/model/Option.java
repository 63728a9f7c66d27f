/*
 * Mutable choice with a display name, a string value and an enabled flag. The flag reads false
 * until setEnabled(true) is called, and nothing checks name or value.
 */
package com.TalraVio.model;

public class Option {

    private String name;
    private String value;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getValue() {
        return value;
    }

    public void setOutletClass(String outletClass) {
    }
}
