/*
 * Copies an IPageStrategy into plain fields and lists in a single constructor pass, so the result
 * has no further link to its source. Each IStrategyLocator is turned into a StrategyLocator that
 * wraps an ElementLocator built from the find-by type's name() string and the find-by value. Which
 * lists get filled depends on which sub-interfaces the strategy implements; one strategy can fill
 * several lists. All five lists are non-null after construction and stay empty when the source
 * list is null or the interface is not implemented.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.api.api.IActivableBlockLocatorStrategy;
import com.elridor.core.model.api.api.IBlockLocatorStrategy;
import com.elridor.core.model.api.api.ILabelLocatorStrategy;
import com.elridor.core.model.api.api.IPageStrategy;
import com.elridor.core.model.api.api.ITabLocatorStrategy;
import com.elridor.core.model.base.api.IStrategyLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for a locator strategy.
 * Note that this class is a Java-friendly version of com.elridor.core.model.api.api.IPageStrategy.
 */
public class LocatorStrategy {
  /**
   * Holds the strategy id as the string from asString(), not the original id object.
   */
  private String id;
  private String title;
  private String name;
  private int priority;
  /**
   * Holds the strategy type's id string rather than the type object.
   */
  private String type;
  /**
   * Stays null unless the source implements IBlockLocatorStrategy.
   */
  private String blockName;

  private List<StrategyLocator> labelLocators;
  private List<StrategyLocator> controlLocators;
  private List<StrategyLocator> contentLocators;
  private List<StrategyLocator> headerLocators;
  private List<StrategyLocator> activatorLocators;

  /**
   * Requires a non-null strategy whose getId() and getStrategyType() are non-null, since both are
   * dereferenced at once.
   */
  public LocatorStrategy(IPageStrategy strategy) {
    id = strategy.getId().asString();
    title = strategy.getTitle();
    name = strategy.getName();
    priority = strategy.getPriority();
    type = strategy.getStrategyType().getId();
    if (strategy instanceof IBlockLocatorStrategy) {
      blockName = ((IBlockLocatorStrategy)strategy).getBlockName();
    }
    
    // Every list is created before any filling, so the getters return empty lists rather than null
    // even for strategies that supply nothing.
    labelLocators = new ArrayList<>();
    controlLocators = new ArrayList<>();
    contentLocators = new ArrayList<>();
    headerLocators = new ArrayList<>();
    activatorLocators = new ArrayList<>();

    // Label locators come from the base interface, so every strategy type can contribute them; a
    // null source list is skipped.
    if (strategy.getLabelLocators() != null) {
      for (IStrategyLocator locator : strategy.getLabelLocators()) {
        // Each source locator needs a non-null find-by type because name() is called on it; source
        // order is kept in the copy.
        ElementLocator elementLocator = new ElementLocator(locator.getFindByType().name(), locator.getFindByValue());
        StrategyLocator namedLocator = new StrategyLocator(locator.getName(), elementLocator, locator.isPreceding());
        labelLocators.add(namedLocator);
      }
    }

    // The instanceof test comes first and short-circuits, so strategies without control locators
    // never reach the cast.
    if (strategy instanceof ILabelLocatorStrategy && ((ILabelLocatorStrategy)strategy).getControlLocators() != null) {
      for (IStrategyLocator locator : ((ILabelLocatorStrategy)strategy).getControlLocators()) {
        ElementLocator elementLocator = new ElementLocator(locator.getFindByType().name(), locator.getFindByValue());
        StrategyLocator namedLocator = new StrategyLocator(locator.getName(), elementLocator, locator.isPreceding());
        controlLocators.add(namedLocator);
      }
    }

    // Content locators are read only for block strategies, the same interface that supplies
    // blockName.
    if (strategy instanceof IBlockLocatorStrategy && ((IBlockLocatorStrategy)strategy).getContentLocators() != null) {
      for (IStrategyLocator locator : ((IBlockLocatorStrategy)strategy).getContentLocators()) {
        ElementLocator elementLocator = new ElementLocator(locator.getFindByType().name(), locator.getFindByValue());
        StrategyLocator namedLocator = new StrategyLocator(locator.getName(), elementLocator, locator.isPreceding());
        contentLocators.add(namedLocator);
      }
    }

    // Header locators are filled only for tab strategies.
    if (strategy instanceof ITabLocatorStrategy) {
      ITabLocatorStrategy tabStrategy = (ITabLocatorStrategy)strategy;
      if (tabStrategy.getHeaderLocators() != null) {
        for (IStrategyLocator locator : tabStrategy.getHeaderLocators()) {
          ElementLocator elementLocator = new ElementLocator(locator.getFindByType().name(), locator.getFindByValue());
          StrategyLocator namedLocator = new StrategyLocator(locator.getName(), elementLocator, locator.isPreceding());
          headerLocators.add(namedLocator);
        }
      }
    }

    // Activator locators are the only kind that also carry an applies-if locator.
    if (strategy instanceof IActivableBlockLocatorStrategy) {
      IActivableBlockLocatorStrategy activableStrategy = (IActivableBlockLocatorStrategy)strategy;
      if (activableStrategy.getActivatorLocators() != null) {
        for (IStrategyLocator locator : activableStrategy.getActivatorLocators()) {
          ElementLocator elementLocator = new ElementLocator(locator.getFindByType().name(), locator.getFindByValue());
          StrategyLocator namedLocator = new StrategyLocator(locator.getName(), elementLocator, locator.isPreceding());
          // When the applies-if type is null, appliesIfElementLocator stays null and only the main
          // locator is kept.
          if (locator.getAppliesIfFindByType() != null) {
            ElementLocator appliesLocator = new ElementLocator(locator.getAppliesIfFindByType().name(), locator.getAppliesIfFindByValue());
            namedLocator.setAppliesIfElementLocator(appliesLocator);
          }
          activatorLocators.add(namedLocator);
        }
      }
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getBlockName() {
    return blockName;
  }

  public void setBlockName(String blockName) {
    this.blockName = blockName;
  }

  public List<StrategyLocator> getLabelLocators() {
    return labelLocators;
  }

  /**
   * Replaces the list reference outright, so passing null undoes the non-null guarantee set by the
   * constructor.
   */
  public void setLabelLocators(List<StrategyLocator> labelLocators) {
    this.labelLocators = labelLocators;
  }

  public List<StrategyLocator> getControlLocators() {
    return controlLocators;
  }

  public void setControlLocators(List<StrategyLocator> controlLocators) {
    this.controlLocators = controlLocators;
  }

  public List<StrategyLocator> getContentLocators() {
    return contentLocators;
  }

  public void setContentLocators(List<StrategyLocator> contentLocators) {
    this.contentLocators = contentLocators;
  }

  public List<StrategyLocator> getHeaderLocators() {
    return headerLocators;
  }

  public void setHeaderLocators(List<StrategyLocator> headerLocators) {
    this.headerLocators = headerLocators;
  }

  public List<StrategyLocator> getActivatorLocators() {
    return activatorLocators;
  }

  public void setActivatorLocators(List<StrategyLocator> activatorLocators) {
    this.activatorLocators = activatorLocators;
  }
}
