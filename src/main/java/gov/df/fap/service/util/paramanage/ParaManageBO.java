package gov.df.fap.service.util.paramanage;

import gov.df.fap.api.util.paramanage.IParaManage;

import org.springframework.stereotype.Service;

/**
 * 系统参数管理
 */
@Service("sys.paraManBO")
public class ParaManageBO implements IParaManage {
}
