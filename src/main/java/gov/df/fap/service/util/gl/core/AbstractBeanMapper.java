package gov.df.fap.service.util.gl.core;

import gov.df.fap.service.gl.core.interfaces.ResultSetMapper;

/**
 * 一个 JavaBean 类的结果集映射, 各字段映射 (FieldMapper) 的所有者
 */
public abstract class AbstractBeanMapper extends ResultSetMapper {
}
