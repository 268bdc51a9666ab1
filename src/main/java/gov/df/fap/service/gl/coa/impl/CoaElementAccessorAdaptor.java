/*
 * Default CoaElementAccessor whose lookups find nothing: elementAccess and queryCcidObjectExists
 * return null whatever the arguments, while isCheckElement answers true for every detail, so each
 * detail counts as checked.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.dictionary.ElementInfo;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;

public class CoaElementAccessorAdaptor implements CoaElementAccessor {

    @Override
    public ElementInfo elementAccess(FCoaDetail targetCoaDetail, String sourceEleChrId) {
        return null;
    }

    @Override
    public boolean isCheckElement(FCoaDetail coaDetail) {
        return true;
    }

    @Override
    public Object queryCcidObjectExists(FCoaDTO coaDto, Object elementsContainer, boolean misMatch) {
        return null;
    }

}
