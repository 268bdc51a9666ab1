package gov.df.fap.api.util.interfaces;

/**
 * 日志查询服务 (sys.userLogFinderService)
 */
public interface IFindLog {

	/** 序列的下一个值 */
	String generateNumberBySeq(String seqName);
}
