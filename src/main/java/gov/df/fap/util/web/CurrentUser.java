package gov.df.fap.util.web;

/**
 * 当前登录用户 (编码对照转换的参数)
 */
public class CurrentUser {
}
