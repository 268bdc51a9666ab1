/*
 * Adds no fields or methods; inherits id, code and name from FElementDTO.
 */
package gov.df.fap.bean.control;

import gov.df.fap.bean.dictionary.dto.FElementDTO;

/**
 * 辅助核算要素值 (要素表的一行)
 */
public class FAssistObjectDTO extends FElementDTO {

	private static final long serialVersionUID = 1L;
}
