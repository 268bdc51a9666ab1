/*
 * Implements MsgOpenService over MsgServiceDao: insertMsgBaseDTOList stamps IDs and default state
 * onto message DTOs and batch-inserts them, while the other methods pass their arguments straight
 * to the matching DAO queries.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.MsgOpenService;
import gov.df.fap.bean.message.MsgBaseDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 消息数据库中间表操作服务类接口MsgOpenService实现类
 * 
 */
@Service
public class MsgOpenServiceImplBO implements MsgOpenService{

	@Autowired
	private MsgServiceDao msgServiceDao;

	@Override
	public List insertMsgBaseDTOList(List msgDtoList) {
		
		List rtnMsgList = null;
		int size = 0;
		
		// A null or empty list inserts nothing and returns null, not an empty list.
		if (msgDtoList != null && (size=msgDtoList.size()) > 0) {
			rtnMsgList = new ArrayList();
			
			// One sequence value taken before the loop becomes the shared batch ID, and each
			// message then draws its own ID, so three DTOs consume four values.
			String batchId = msgServiceDao.getMsgEntitySeqId();
			
			for (int i = 0; i < size; i++) {			
				MsgBaseDTO dto = (MsgBaseDTO)msgDtoList.get(i);
				
				String msgId = msgServiceDao.getMsgEntitySeqId();
				dto.setParentId(dto.getParentId());
				dto.setRgCode(dto.getRgCode());
				dto.setSetYear(dto.getSetYear());
				dto.setSendType(dto.getSendType());
				dto.setFromUserId(dto.getFromUserId());
				dto.setFromUserTelecode(dto.getFromUserTelecode());
				dto.setToUserId(dto.getToUserId());
				dto.setToUserTelecode(dto.getToUserTelecode());
				dto.setTitle(dto.getTitle());
				dto.setContent(dto.getContent());
				dto.setMsgRuleCode(dto.getMsgRuleCode());
				dto.setId(Long.valueOf(msgId));
				dto.setBatchId(Long.valueOf(batchId));
				// New entities start as top-level (upId 0), valid and with status 0;
				// MsgSenderInstanceBO sets status 1 or 2 on a DTO once it has tried to send it.
				dto.setUpId(Long.valueOf("0"));
				dto.setIsValid("1");
				dto.setStatus("0");

				// The caller's DTO objects are updated in place, and those same objects are
				// returned.
				rtnMsgList.add(dto);
			}
			msgServiceDao.batchInsertMsgEntity(rtnMsgList);
		}
		
		return rtnMsgList;
	}

	@Override
	public List getUserInfoById(String year, String userId) {
		
		return msgServiceDao.getMsgUserById(year, userId);
	}

	@Override
	public List selectMatchedUsers(String enId, String ruleId) {
		
		return msgServiceDao.getMatchedReceivers(enId, ruleId);
	}


	public List getMsgRuleReceivers(String ruleId)
	{
		
		return msgServiceDao.getMsgRuleReceivers(ruleId);
	}
	
	
	public List getWorkFlowNextNodeInfo(String routingType, String nodeType, Long nodeId)
	{
		
		return msgServiceDao.getWorkFlowNextNodeInfo(routingType,nodeType,nodeId);
	}

   @Override
   public List getRcid(String rgCode,String setYear,String userId){
	   return msgServiceDao.getRcid(rgCode, setYear, userId);
	   
   }
   
   @Override
	public String getLastVerByEntityId(String entityId){
	   
	   return msgServiceDao.getLastVerByEntityId(entityId);
   }
}
