package gov.df.fap.service.login;

/**
 * 组件服务的基类
 */
public abstract class AbstractComponentService {
}
