/*
 * Serves the message screens. It reads a user's system messages and chat histories one page at a
 * time through the ISysMessage bean, and builds message text from stored rule rows through
 * MsgSettingDao. It also finds receivers by organisation and role with a SQL join, and hands out
 * IM connection parameters from a helper. Each paged read packs the page number and row count into
 * a fresh FPaginationDTO before it delegates, and no method keeps state between calls.
 */
package gov.df.fap.service.message.config;

import gov.df.fap.api.message.IMsgProducer;
import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.api.message.MsgOpenService;
import gov.df.fap.api.message.config.IMessageSend;
import gov.df.fap.bean.message.MsgServiceParam;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.service.message.MsgConstant;
import gov.df.fap.service.message.dao.MsgSettingDao;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class MessageSendService implements IMessageSend {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;

    @Autowired
    private MsgOpenService msgOpenService;

    @Autowired
    private IMsgProducer msgProducer;
    @Autowired
    @Qualifier("sysMessageBO")
    private ISysMessage sysSendService;

    @Autowired
    private MsgSettingDao msgSettingDao;

    private IMAPIHelperUtil imHelperUtil = new IMAPIHelperUtil();

    /**
     * Takes the user ID from the session context, so it needs a logged-in user; pageNum and
     * rowCount go into the page DTO unchanged.
     */
    public XMLData getSystemMessage(int pageNum, int rowCount, String roleId, int msgType) {
        XMLData data = null;
        FPaginationDTO page = new FPaginationDTO();
        page.setCurrpage(pageNum);
        page.setRows(rowCount);
        try {
            data = sysSendService.getUserMessage(SessionUtil.getUserInfoContext().getUserID(), roleId, "", page, msgType);
        } catch (Exception e) {
            // Errors are only printed; data then stays null and null is returned, so callers must
            // allow for a null result.
            e.printStackTrace();
        }
        return data;
    }

    public boolean sendMessage(String messageTempleteId, List dataList, List receiverList) {
        //发送消息
        MsgServiceParam msgServiceParam = new MsgServiceParam();
        msgServiceParam.setMsgContent("内容");
        msgServiceParam.setMsgTitle("测试");
        List msgToList = msgProducer.buildMsg(msgServiceParam, MsgConstant.MSG_TYPE_PLAIN);
        msgOpenService.insertMsgBaseDTOList(msgToList);

        return false;
    }

    /**
     * Looks up rule rows by code and joins the first row's content_title and content_model into
     * one string; extra rows are ignored, and no rows gives null.
     */
    public String getContentByMessageTempleteCode(String msgRuleCode) {
        String result = null;
        List list = msgSettingDao.getMsgRuleData(msgRuleCode);
        if (list != null && list.size() > 0) {
            Map temp = (Map) list.get(0);
            result = (String) temp.get("content_title") + (String) temp.get("content_model");
        }
        return result;
    }

    /**
     * Same as the lookup by code, but finds the rule rows by message rule ID.
     */
    public String getContentByMessageTempleteId(String msgRuleId) {
        String result = null;
        List list = msgSettingDao.getMsgRuleDataByMsgID(msgRuleId);
        if (list != null && list.size() > 0) {
            Map temp = (Map) list.get(0);
            result = (String) temp.get("content_title") + (String) temp.get("content_model");
        }
        return result;
    }

    /**
     * Returns every sys_usermanage row for users who belong to the given organisation and hold the
     * given role, as the DAO's raw rows; belong_org binds to the first placeholder and role_id to
     * the second.
     */
    public List getReveiverList(String belong_org, String roleId) {
        StringBuffer sql = new StringBuffer();
        sql.append("select t.* from sys_usermanage t,sys_user_role_rule u ");
        sql.append("where t.user_id=u.user_id and t.belong_org=? and u.role_id=?");
        List list = dao.findBySql(sql.toString(), new String[]{belong_org, roleId});
        return list;
    }

    /**
     * Returns the helper's parameters with a result entry added: success when the helper answered,
     * fail when anything in the try threw.
     */
    public Map<String, Object> getImParam() {
        Map<String, Object> imParamMap = new HashMap<>();
        try {
            imParamMap = imHelperUtil.getParam();
            imParamMap.put("result", "success");
            return imParamMap;
        } catch (Exception e) {
            // If getParam itself threw, imParamMap is still the empty map made above, so the
            // caller gets only result=fail.
            logger.error(e.getMessage());
            imParamMap.put("result", "fail");
            return imParamMap;
        }
    }

    /**
     * Fetches one page of chat history with the given user; unlike getSystemMessage, exceptions
     * from the call propagate, and the XMLData made first is always replaced.
     */
    public XMLData getMsgHistoryWithSelectedUser(int pageNum, int rowCount, String withUserId) {
        XMLData data = new XMLData();
        FPaginationDTO page = new FPaginationDTO();
        page.setCurrpage(pageNum);
        page.setRows(rowCount);
        data = sysSendService.getMsgHistoryWithSelectedUser(withUserId, page);
        return data;
    }

    public List getUserInfoById(String userId) {
        return msgSettingDao.getUserDepartInfo(userId);
    }

    @Override
    public List getUserDetailInfoById(String userId) {
        return msgSettingDao.getUserDetailInfo(userId);
    }

    public List getAttmFileByMsgId(String msgId) {
        List list = msgSettingDao.getAttmFileByMsgId(msgId);
        return list;
    }

    /**
     * Same as the user history read, narrowed by dateStr, which is passed through unparsed.
     */
    public XMLData getMsgHistoryWithSelectedUserByDate(int pageNum, int rowCount, String withUserId, String dateStr) {
        XMLData data = new XMLData();
        FPaginationDTO page = new FPaginationDTO();
        page.setCurrpage(pageNum);
        page.setRows(rowCount);
        data = sysSendService.getMsgHistoryWithSelectedUserByDate(withUserId, dateStr, page);
        return data;
    }

    /**
     * Pages the history of a group chat by group id; the date variant below adds dateStr in the
     * same way.
     */
    public XMLData getMsgHistoryByGroupId(int pageNum, int rowCount, String groupid) {
        XMLData data = new XMLData();
        FPaginationDTO page = new FPaginationDTO();
        page.setCurrpage(pageNum);
        page.setRows(rowCount);
        data = sysSendService.getMsgHistoryByGroupId(groupid, page);
        return data;
    }

    public XMLData getMsgHistoryByGroupIdAndDate(int pageNum, int rowCount, String groupid, String dateStr) {
        XMLData data = new XMLData();
        FPaginationDTO page = new FPaginationDTO();
        page.setCurrpage(pageNum);
        page.setRows(rowCount);
        data = sysSendService.getMsgHistoryByGroupIdAndDate(groupid, dateStr, page);
        return data;
    }
}
