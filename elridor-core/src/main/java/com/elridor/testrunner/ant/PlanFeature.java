package com.elridor.testrunner.ant;

/**
 * Nested element of the runner task that switches a test plan feature on or off, e.g.
 * &lt;planFeature type="REPORTING" name="..." enabled="true"/&gt;.
 */
public class PlanFeature {
    private String type;
    private String name;
    private String enabled;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
