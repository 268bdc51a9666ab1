/*
 * Describes how one bean property maps to a database column: its column name, property type,
 * reflective getter and setter, and the bean mapper that owns it, which can be set after creation.
 * setPropertyValue writes a value into a target object and may throw the usual reflection
 * exceptions.
 */
package gov.df.fap.service.gl.core.interfaces;

import gov.df.fap.service.util.gl.core.AbstractBeanMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface FieldMapper {
  
  public String getDbField();
  public Class  getPropertyType();
  public Method getGetterMethod();
  public Method getSetterMethod();
  public AbstractBeanMapper getOwner();
  public void setOwner(AbstractBeanMapper ownerAbstractBeanMapper);
  public String getPropertyName();
  public abstract void setPropertyValue(Object target,Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

}
