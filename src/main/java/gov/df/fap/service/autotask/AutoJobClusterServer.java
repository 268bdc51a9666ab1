/*
 * Shares enabled auto tasks across clustered servers through Redis, keyed by login year and region
 * code. A hash maps each task id to the type of the server holding it. Each server's own hash
 * lists the task ids it holds, and keys under the sysActiveService prefix give the count of
 * servers. getFlag decides whether this server may run a task, claiming it when it is free or held
 * by a server whose key is gone. removeFlag gives a task back when this server holds more than its
 * share.
 */
package gov.df.fap.service.autotask;

import gov.df.fap.api.systemmanager.autotask.ibs.ISysAutoTask;
import gov.df.fap.service.heartbeat.HeartBeatService;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoJobClusterServer {

	@Autowired
	private HeartBeatService heartBeatService;
	/**
	 * 判断任务是否被集群服务中的其他服务占用
	 * 
	 * @return true是自己的，其他false不是自己的
	 * */
	public boolean getFlag(long taskId){
		boolean flag = true;
		String key =  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":" + "sysActiveService:";
		Set keySet = RedisPool.getKeySet(key);
		
		String hkey =  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":AutoTask:"+"sysActiveService";
		// If the task is already assigned, the holder is kept unless its server key has
		// disappeared.
		boolean existFlag = RedisPool.hExist(hkey, taskId +"");
		if(existFlag){
			String type = RedisPool.hget(hkey, taskId +"",String.class);
			String systype  = heartBeatService.type();
			if(systype.equals(type)){
				return true;
			}else if(RedisPool.exist(key + type)){
			return false; 
			}else{ //部署机已踢出并重分配，重新排除后算任务量进行重分配
				flag = getContflag(keySet,taskId);
				return flag;
			}
				
		}else{
		flag =getContflag(keySet,taskId);
		return flag;
		}
	}
	
	private boolean getContflag(Set keySet,Long taskId){
		boolean flag = true;
		int num = keySet.size();
		String hkey =  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":AutoTask:"+"sysActiveService";
		ISysAutoTask autJobBo= (ISysAutoTask) SessionUtil.getServerBean("sysAutoTaskBO");
		List list = new ArrayList();
		try {
			list = autJobBo.findAllEnableJob();
		} catch (Exception e) {
			// On failure the job list stays empty, so cont is 0 and the share becomes 1.
			e.printStackTrace();
		}
		int cont = list.size();
		// The share per server is enabled jobs divided by servers, plus one. For example, 10 jobs
		// on 3 servers gives 10/3+1 = 4.
		int MaxNum = cont/num+1;
		String type = heartBeatService.type();
		String key1 =  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":" + "hkey:sysActiveService:"+type;
		//处理自己
				RedisPool.hdel(key1, type);
				Set keySet1 = RedisPool.hgetKeySet(key1);
				int ServerNum = 0;
				if(keySet1 == null) {ServerNum = 0;}
				else{ServerNum = keySet1.size();}
				
				// A claim is refused once this server holds the full share. A successful claim
				// records the task in both the shared and the per-server hash.
				if(MaxNum <= ServerNum){flag = false;}
				else{flag = true;RedisPool.hset(hkey, taskId + "" ,type);RedisPool.hset(key1, taskId +"",type);}
		return flag;
	}
	
	/**
	 * 移除占用标志，重新分配job
	 * */
	public boolean removeFlag(long taskId){
		boolean flag = true;
		String key =  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":" + "sysActiveService:";
		Set keySet = RedisPool.getKeySet(key);
		int num = keySet.size();
		String hkey =  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":AutoTask:"+"sysActiveService";
		ISysAutoTask autJobBo= (ISysAutoTask) SessionUtil.getServerBean("sysAutoTaskBO");
		List list = new ArrayList();
		try {
			list = autJobBo.findAllEnableJob();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int cont = list.size();
		int MaxNum = cont/num+1;//判断当前分配数是否超出最大值
		String type = heartBeatService.type();
		String subkey = SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":hkey:sysActiveService:"+type ;
		Set keySet1 = RedisPool.hgetKeySet(subkey);
		
		int ServerNum = 0;//判断自己占有的任务是否超出最大值
		if(keySet1 == null) {ServerNum = 0;}
		else{ServerNum = keySet1.size();}
		
		// A task is released only when holdings exceed the share, which is stricter than the claim
		// test. The method returns false when it releases the task.
		if(MaxNum < ServerNum){flag = false;RedisPool.hdel(hkey,taskId +"");RedisPool.hdel(subkey,taskId +"");}
		else{flag = true;}
		return flag;
		
	}
	
	

}
