package gov.df.fap.api.util.paramanage;

/**
 * 系统参数管理 (bean sys.paraManBO)
 */
public interface IParaManage {
}
