/*
 * Keeps a list of browser platform properties as a bound bean property and writes it as a child
 * element list under field number 11. Listeners registered through
 * add/removePropertyChangeListener hear of each change made through the setter. Subclasses fire
 * their own property names through the two firePropertyChange helpers.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.test.api.IBrowserPlatformProperty;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Base of model beans that hold browser platform properties and tell listeners of their
 * changes.
 */
public abstract class HasBrowserPlatformPropertiesBase implements IPortable
{
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	private List<IBrowserPlatformProperty> browserPlatformProperties;

	public List<IBrowserPlatformProperty> getBrowserPlatformProperties()
	{
		return browserPlatformProperties;
	}

	public void setBrowserPlatformProperties(List<IBrowserPlatformProperty> value)
	{
		final List<IBrowserPlatformProperty> oldValue = browserPlatformProperties;
		browserPlatformProperties = value;
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
		// so setting the same list instance again notifies no listener.
		firePropertyChange("browserPlatformProperties", oldValue, value);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * This indexed form reports a change to one element of a list property, and the index tells
	 * listeners which element changed.
	 */
	protected void firePropertyChange(String propertyName, int index, Object oldValue, Object newValue)
	{
		propertyChangeSupport.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer)
	{
		// Assigns the field directly, so reading from a serializer fires no change event. The
		// unchecked cast assumes the list holds only platform properties.
		browserPlatformProperties = (List<IBrowserPlatformProperty>)serializer.getList(11, "properties", IPortable.FieldPlacement.AsElement, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer)
	{
		serializer.put(browserPlatformProperties, 11, "properties", IPortable.FieldPlacement.AsElement, null);
	}
}
