/*
 * Builds to-do items from unread direct messages. sys_message rows for the user and role with
 * is_receive 0, no group and a menu are counted per menu, role and message type. Each count
 * becomes one FTaskItemDTO whose module id is the menu id and whose text reports the count.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.workflow.IMessageClient;
import gov.df.fap.bean.workflow.FTaskItemDTO;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 平台消息的待办: 用户在角色下未读的、指向菜单的消息, 每菜单一项 (系统参数 sys.taskServices 中登记)
 */
@Service("sysMessageTaskClient")
public class SysMessageTaskClient implements IMessageClient {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public List findTasks(String userId, String roleId, String region, String setYear) throws Exception {
		// Because msg_type_code is in the group by, a menu with unread messages of two types
		// yields two items, listed in menu_id order.
		List rows = dao.findBySql("select menu_id, role_id, msg_type_code, count(1) num from sys_message where is_receive = 0 and group_id is null "
			+ "and menu_id is not null and user_id = ? and role_id = ? group by menu_id, role_id, msg_type_code order by menu_id", new Object[] {
			userId, roleId });
		List tasks = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			FTaskItemDTO task = new FTaskItemDTO();
			task.setMenu_id((String) row.get("menu_id"));
			task.setModule_id((String) row.get("menu_id"));
			task.setRole_id((String) row.get("role_id"));
			// The cast relies on the DAO returning msg_type_code as a string.
			task.setMsg_type_code((String) row.get("msg_type_code"));
			// For example, num 3 gives "待办消息3条".
			task.setTask_content("待办消息" + row.get("num") + "条");
			tasks.add(task);
		}
		return tasks;
	}
}
