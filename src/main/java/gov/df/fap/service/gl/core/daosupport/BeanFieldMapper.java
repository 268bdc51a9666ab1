/*
 * Maps one database column to one bean property through reflected getter and setter methods,
 * writing values into a bean with type conversion when needed. The constructor fixes the column,
 * property, type and accessors; the owning AbstractBeanMapper is attached afterwards through
 * setOwner.
 */
package gov.df.fap.service.gl.core.daosupport;

import gov.df.fap.service.gl.core.interfaces.FieldMapper;
import gov.df.fap.service.util.gl.core.AbstractBeanMapper;
import gov.df.fap.util.Properties.ObjectTransferWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeanFieldMapper implements FieldMapper
{
	/**
	 * Stays null until setOwner is called; the constructor does not set it.
	 */
	AbstractBeanMapper owner = null;
	String dbField = null;
	String propertyName = null;
	Class propertyType = null;

	Method getterMethod = null;
	Method setterMethod = null;

	/**
	 * Static, so one converter instance serves every mapper.
	 */
	static ObjectTransferWrapper objectTransfer = new ObjectTransferWrapper();

	public BeanFieldMapper(String dbField, String propertyName,
			Class propertyType, Method getterMethod, Method setterMethod)
	{
		this.dbField = dbField;
		this.propertyName = propertyName;
		this.propertyType = propertyType;

		this.getterMethod = getterMethod;
		this.setterMethod = setterMethod;
	}

	@Override
	public String getDbField()
	{
		return dbField;
	}

	public void setDbField(String dbField)
	{
		this.dbField = dbField;
	}

	@Override
	public Class getPropertyType()
	{
		return propertyType;
	}

	@Override
	public Method getGetterMethod()
	{
		return getterMethod;
	}

	@Override
	public Method getSetterMethod()
	{
		return setterMethod;
	}

	@Override
	public AbstractBeanMapper getOwner()
	{
		return owner;
	}

	@Override
	public String getPropertyName()
	{
		return propertyName;
	}

	@Override
	public void setPropertyValue(Object bean, Object value)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException
	{
		// A null value leaves the bean's property unchanged, because the setter is never invoked.
		if (value == null)
			return;

		// This is exact class equality: a subclass value, or an Integer for an int property, goes
		// through converteValue instead.
		if (getPropertyType() == value.getClass())
		{
			setterMethod.invoke(bean, new Object[] { value });
		} else
			setterMethod.invoke(bean, new Object[] { objectTransfer
					.converteValue(getPropertyType(), value) });
	}

	@Override
	public void setOwner(AbstractBeanMapper owner)
	{
		this.owner = owner;
	}

}
