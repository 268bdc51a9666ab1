/*
 * Delivers message DTOs as system messages and logs each attempt. sendMsg walks a list that may
 * mix MsgBaseDTO and MsgTaskDTO entries and reads each entry's send-type flags. For entries whose
 * first flag is 1 it builds an FMessageDTO and hands it to ISysMessage. It then records status 1
 * on success or 2 on failure on the DTO and writes a MsgLogDTO through MsgLogUtil.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.IMsgSender;
import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.bean.message.MsgBaseDTO;
import gov.df.fap.bean.message.MsgLogDTO;
import gov.df.fap.bean.message.MsgTaskDTO;
import gov.df.fap.bean.workflow.FMessageDTO;
import gov.df.fap.service.message.config.MsgLogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsgSenderInstanceBO implements IMsgSender{

	@Autowired
	private ISysMessage sysSendService;
	
	@Autowired
	private MsgLogUtil msgLogUtil;
	
	@Override
	public List sendMsg(List dtoList) {
		
		// Null or empty input is returned as is.
		if(dtoList==null||dtoList.size()==0){
			return dtoList;
		}
		// One send timestamp, with a two-digit year, is shared by every log row of this call.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		Date time=new Date();
        String timeStr = format.format(time);
		int size = dtoList.size();
		for (int i = 0; i < size; i++) {
			Object dto = dtoList.get(i);
			if(dto instanceof MsgBaseDTO){
			MsgBaseDTO msgDto = (MsgBaseDTO)dtoList.get(i);
			
			String sendType = msgDto.getSendType();
			
			// sendType must have at least four characters or charAt throws; only the first
			// position decides sending below.
			String sysSend = sendType.charAt(0) + "";
			String smSend = sendType.charAt(1) + "";
			String appSend = sendType.charAt(2) + "";
			String weixinSend = sendType.charAt(3) + "";
			
			String title = msgDto.getTitle();
		 	String menuId = msgDto.getMenuId();
		 	String paramStr = msgDto.getParaString();
			String content = msgDto.getContent();
			String toUserId = msgDto.getToUserId();
			String fromUserId = msgDto.getFromUserId();
			String toUserCode = msgDto.getToUserTelecode();

			MsgLogDTO logDto=new MsgLogDTO();
			logDto.setMsg_id(msgDto.getId());
			logDto.setBatch_id(msgDto.getBatchId());
			logDto.setUpId(msgDto.getUpId());
			logDto.setIs_valid(msgDto.getIsValid());
			logDto.setMsg_title(msgDto.getTitle());
			logDto.setMsg_content(msgDto.getContent());
			logDto.setFrom_user_id(msgDto.getFromUserId());
			logDto.setFrom_user_telecode(msgDto.getFromUserTelecode());
			logDto.setTo_user_id(msgDto.getToUserId());
			logDto.setTo_user_telecode(msgDto.getToUserTelecode());
			logDto.setSend_type(msgDto.getSendType());
			logDto.setCreate_date(msgDto.getCreateDate());
			logDto.setSend_date(timeStr);
			
			
			
			//系统消息业务逻辑
			if("1".equals(sysSend)){
				// A send failure is caught so the rest of the list is still processed, and the DTO
				// then carries status 2.
				try{
					List lstMsg=new ArrayList();
					FMessageDTO fdto=new FMessageDTO();
					fdto.setFromuser(fromUserId);
					fdto.setUser_id(toUserId);
					fdto.setMsg_title(title);
					fdto.setMsg_type_code(0);
					fdto.setMenu_id(menuId);
					fdto.setPara_string(paramStr);
					fdto.setMsg_content(content);
					fdto.setAttachment(msgDto.getAttachment());
					fdto.setIs_relaterole(msgDto.getIs_relaterole());
					lstMsg.add(fdto);
					int canceltype=msgDto.getCanceltype();
				    this.sysSendService.sendMessage(lstMsg,canceltype);
				    msgDto.setStatus("1");
				    
				}catch(Exception e){
					msgDto.setStatus("2");
					e.printStackTrace();
				}
				
				// Logging failures are only printed and leave the DTO's status alone. The log's
				// send type is forced to 0 here, and its status is 1 only when the send succeeded,
				// otherwise 2.
				try{
				    logDto.setSend_type("0");
				    String status=msgDto.getStatus();
				    if("1".equals(status)){
				    	logDto.setStatus("1");
				    }else{
				    	logDto.setStatus("2");
				    }
				    msgLogUtil.log(logDto);
				  }catch(Exception e){
					  e.printStackTrace();
				  }
				
			}
			
			}
			
			//定时任务
			if(dto instanceof MsgTaskDTO){
				
				// Task entries follow the same flow but carry fewer fields: no menu, parameters or
				// attachment are sent, and the log keeps the original send type.
				MsgTaskDTO taskDto=(MsgTaskDTO)dtoList.get(i);
				String sendType = taskDto.getSend_type();
				
				String sysSend = sendType.charAt(0) + "";
				String smSend = sendType.charAt(1) + "";
				String appSend = sendType.charAt(2) + "";
				String weixinSend = sendType.charAt(3) + "";
				String title = taskDto.getMsg_title();
				String content = taskDto.getMsg_content();
				String toUserId = taskDto.getTo_user_id();
				String fromUserId = taskDto.getFrom_user_id();
				String toUserCode = taskDto.getTo_user_telecode();

				MsgLogDTO logDto=new MsgLogDTO();
				logDto.setMsg_id(taskDto.getMsg_id());
				logDto.setBatch_id(taskDto.getBatch_id());
				logDto.setUpId(taskDto.getUpId());
				logDto.setIs_valid(taskDto.getIs_valid());
				logDto.setMsg_title(taskDto.getMsg_title());
				logDto.setMsg_content(taskDto.getMsg_content());
				logDto.setFrom_user_id(taskDto.getFrom_user_id());
				logDto.setFrom_user_telecode(taskDto.getFrom_user_telecode());
				logDto.setTo_user_id(taskDto.getTo_user_id());
				logDto.setTo_user_telecode(taskDto.getTo_user_telecode());
				logDto.setSend_type(taskDto.getSend_type());
				logDto.setCreate_date(taskDto.getCreate_date());
				logDto.setSend_date(timeStr);
				
				//系统消息业务逻辑
				if("1".equals(sysSend)){
					try{
						List lstMsg=new ArrayList();
						FMessageDTO fdto=new FMessageDTO();
						fdto.setFromuser(fromUserId);
						fdto.setUser_id(toUserId);
						fdto.setMsg_title(title);
						fdto.setMsg_content(content);
						// Task messages in this method are always sent with is_relaterole 0 and
						// canceltype 0.
						fdto.setIs_relaterole(new Integer(0));
						lstMsg.add(fdto);
						int canceltype=0;
					    this.sysSendService.sendMessage(lstMsg,canceltype);
					    taskDto.setStatus("1");
					    
					}catch(Exception e){
						taskDto.setStatus("2");
						e.printStackTrace();
					}
					try{
						// Copies the DTO status directly, which after the try above is 1 or 2.
						logDto.setStatus(taskDto.getStatus());
						msgLogUtil.log(logDto);
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				
			}
		}
		// Returns the same list with statuses updated in place; entries of other classes, or
		// without the first flag set, keep their status and get no log.
		return dtoList;
	}

}
