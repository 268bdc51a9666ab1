/*
 * Declares access to external elements: testing whether a combination object exists, resolving a
 * target detail's element from a source id, and whether a detail is checked.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.dictionary.ElementInfo;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;

/*
 * 外部要素存取接口
 */
public interface CoaElementAccessor {

    public Object queryCcidObjectExists(FCoaDTO coaDto, Object elementsContainer, boolean misMatch);

    public ElementInfo elementAccess(FCoaDetail targetCoaDetail, String sourceEleChrId);

    public boolean isCheckElement(FCoaDetail coaDetail);
}
