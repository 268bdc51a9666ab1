/*
 * Turns outgoing messages into stored send tasks and manages them through MsgTaskDao. New messages
 * become current tasks, senders query current tasks by region, year, validity and status, and
 * after sending the tasks are saved as completed and removed from the current store. It also
 * stores serialized objects under sequence ids and reads and updates a lock status, by plain
 * delegation.
 */
package gov.df.fap.service.message.config;

import gov.df.fap.api.message.IMsgTaskService;
import gov.df.fap.bean.message.MsgBaseDTO;
import gov.df.fap.bean.message.MsgTaskDTO;
import gov.df.fap.service.message.dao.MsgTaskDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsgTaskServiceImplBO implements IMsgTaskService {

    @Autowired
    private MsgTaskDao taskDao;

    /**
     * 批量添加当前任务
     */
    public void batchAddCurrentTasks(List msgDtoList) {
        List taskList = new ArrayList();
        int size = 0;
        // The size is captured in the condition; a null or empty list skips the loop, and the DAO
        // is still called, with an empty list.
        if (msgDtoList != null && (size = msgDtoList.size()) > 0) {
            for (int i = 0; i < size; i++) {
                MsgBaseDTO msgDto = (MsgBaseDTO) msgDtoList.get(i);
                MsgTaskDTO taskDto = new MsgTaskDTO();
                // One sequence call per message, so a batch of n messages draws n task ids.
                Long taskId = taskDao.generateTaskIdBySeq();
                taskDto.setId(taskId);
                // Every new task starts with status 0; the other fields are copied from the
                // message as they are.
                taskDto.setStatus("0");
                taskDto.setMsg_id(msgDto.getId());
                taskDto.setBatch_id(msgDto.getBatchId());
                taskDto.setUpId(msgDto.getUpId());
                taskDto.setRg_code(msgDto.getRgCode());
                taskDto.setSet_year(msgDto.getSetYear());
                taskDto.setMsg_title(msgDto.getTitle());
                taskDto.setMsg_content(msgDto.getContent());
                taskDto.setFrom_user_id(msgDto.getFromUserId());
                taskDto.setFrom_user_telecode(msgDto.getFromUserTelecode());
                taskDto.setTo_user_id(msgDto.getToUserId());
                taskDto.setTo_user_telecode(msgDto.getToUserTelecode());
                taskDto.setIs_valid(msgDto.getIsValid());
                taskDto.setSend_type(msgDto.getSendType());
                taskList.add(taskDto);
            }
        }

        taskDao.batchSaveCurrentTask(taskList);
    }

    /**
     * 查询当前任务
     *
     * @param rgCode  区划码
     * @param setYear 年度
     * @param isValid 是否有效
     * @param status  状态
     * @return List
     */
    @Override
    public List getCurrentTasks(String rgCode, String setYear, String isValid, String status) {
        return taskDao.queryCurrentTaskByStatus(rgCode, setYear, isValid, status);
    }

    /**
     * Order matters: tasks are saved as completed before they are deleted from the current store,
     * so a failure between the two steps leaves a task in both stores rather than in neither.
     */
    @Override
    public void handleTasksAfterSend(List taskDtoList) {
        //1.保存成功或失败的task。
        taskDao.batchSaveCompleteTask(taskDtoList);
        //2.删除成功的taskDto。
        taskDao.deleteCurrentTasks(taskDtoList);
    }

    @Override
    public boolean saveSerializableObj(Object obj, String rg_code, String set_year) {
        // A fresh id is drawn from the sequence for each saved object; the DAO's boolean result is
        // returned unchanged.
        Long id = taskDao.generateSerializeObjIdBySeq();
        return taskDao.saveSerializableObj(id, obj, rg_code, set_year);
    }

    @Override
    public List querySerializableObjs(String rg_code, String set_year) {
        return taskDao.querySerializableObjs(rg_code, set_year);
    }

    @Override
    public void deleteSerializableObjs(List ids) {
        taskDao.deleteSerializableObjs(ids);
    }

    @Override
    public void updateLockStatus(List lockStatusList) {
        taskDao.updateLockStatus(lockStatusList);
    }

    @Override
    public String getLockStatus() {
        return taskDao.getLockStatus();
    }
}
