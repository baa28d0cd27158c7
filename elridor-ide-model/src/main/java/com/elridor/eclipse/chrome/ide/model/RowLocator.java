/*
 * Describes how a table row is located, in one of two forms: an inline locator flag with its
 * value, or a UI row locator string with debug, pagination and retry options. The supported flags
 * record separately whether pagination and retry are available, but nothing here stops
 * autoPaginate or autoRetry being true when their supported flag is false.
 */
package com.elridor.eclipse.chrome.ide.model;

public class RowLocator {
  private String uiRowLocator;
  private boolean debugRowLocator;
  private boolean autoPaginate;
  private boolean inLineRowLocator;
  private boolean autoRetry;
  private String inLineRowLocatorValue;
  private boolean autoPaginateSupported;
  private boolean autoRetrySupported;

  public RowLocator() {
  }

  /**
   * Fills only the inline form; the UI locator stays null and every option flag stays false.
   */
  public RowLocator(boolean inLineRowLocator, String inLineRowLocatorValue) {
    this.inLineRowLocator = inLineRowLocator;
    this.inLineRowLocatorValue = inLineRowLocatorValue;
  }

  /**
   * Parameter order differs from the field order: autoPaginate comes second and debugRowLocator
   * third, so swapped arguments compile silently; the inline fields stay at their defaults.
   */
  public RowLocator(String uiRowLocator, boolean autoPaginate, boolean debugRowLocator, boolean autoRetry, boolean autoPaginateSupported, boolean autoRetrySupported) {
    this.uiRowLocator = uiRowLocator;
    this.debugRowLocator = debugRowLocator;
    this.autoPaginate = autoPaginate;
    this.autoRetry = autoRetry;
    this.autoPaginateSupported = autoPaginateSupported;
    this.autoRetrySupported = autoRetrySupported;
  }

  public boolean getAutoPaginate() {
    return autoPaginate;
  }

  public void setAutoPaginate(boolean autoPaginate) {
    this.autoPaginate = autoPaginate;
  }

  public boolean getDebugRowLocator() {
    return debugRowLocator;
  }

    public void setDebugRowLocator(boolean debugRowLocator) {
      this.debugRowLocator = debugRowLocator;
    }

    public String getUiRowLocator() {
      return uiRowLocator;
    }

    public void setUiRowLocator(String uiRowLocator) {
      this.uiRowLocator = uiRowLocator;
    }

    public String getInLineRowLocatorValue() { return inLineRowLocatorValue; }

    public void setInLineRowLocatorValue(String inLineRowLocatorValue) {
      this.inLineRowLocatorValue = inLineRowLocatorValue;
    }

    public boolean isInLineRowLocator() {
      return inLineRowLocator;
    }

    public void setInLineRowLocator(boolean inLineRowLocator) {
      this.inLineRowLocator = inLineRowLocator;
    }

    public boolean isAutoRetrySupported() {
      return autoRetrySupported;
    }

    /**
     * The parameter name differs, but it sets autoRetrySupported, not autoRetry.
     */
    public void setAutoRetrySupported(boolean showAutoRetry) {
      this.autoRetrySupported = showAutoRetry;
    }

    public boolean isAutoPaginateSupported() {
      return autoPaginateSupported;
    }

    public void setAutoPaginateSupported(boolean autoPaginateSupported) {
      this.autoPaginateSupported = autoPaginateSupported;
    }

    public boolean isAutoRetry() {
      return autoRetry;
    }

    public void setAutoRetry(boolean autoRetry) {
      this.autoRetry = autoRetry;
    }

}
