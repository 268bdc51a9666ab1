/*
 * Background poller that runs alongside one ChatServer connection and pushes stored messages to
 * that user through ChatServer.SendMesssageToUser. Every 20 seconds it checks the user's flag in
 * MessageGroupCache and, when that flag is true, reloads the group list, resets the flag and
 * pushes a usergroups message. It then fetches direct messages newer than beginDate in pages of
 * 500, and for each group fetches messages newer than the group's last_ver, dropping the user's
 * own. The loop ends when ChatServer sets the volatile exit flag.
 */
package gov.df.fap.service.websocket;

import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.service.message.MessageGroupCache;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ChatThread extends Thread {

	/**
	 * Connection used for pushes; each message reaches every open connection of userId, not only
	 * this one.
	 */
	private ChatServer chatServer;

	/**
	 * Written by ChatServer's thread and read here, hence volatile; checked once per loop
	 * iteration.
	 */
	private volatile boolean exit = false;

	private String userId;

	//原先存放的
	private List groupIdlist ;


	/**
	 * Lower bound for the next direct-message fetch; after all pages of a batch are read, it moves
	 * to the database time taken before that fetch.
	 */
	private String beginDate = "2016-12-31 23:59:59";
	//定义拉取页数
	private int pagecount = 1;
	public ChatThread(String userId, ChatServer chatServer) {
		this.chatServer = chatServer;
		this.userId = userId;
	}
    public static ISysMessage sysMessage =(ISysMessage)SessionUtil.getServerBean("sysMessageBO");
    /**
     * Reused for every fetch; only the page number changes between calls.
     */
    private FPaginationDTO page =new FPaginationDTO();
	@Override
	public void run() {
		//获取原始组集合
		System.out.println("##########用户【" + userId + "】的线程开始运行#############");

		// Initial group list with each group's last_ver; entries are updated in place as group
		// messages are pushed.
		groupIdlist = sysMessage.getUserGroupIdByUserId(userId);

		while (!exit) {

			//如果有组人员变化的话，重新操作
		  if(Boolean.parseBoolean((String)MessageGroupCache.MessageUserGroup.get(userId+"flag"))){

			//获取缓存里面的组集合
			 groupIdlist = sysMessage.getUserGroupIdByUserId(userId);

			//将对应的缓存值放回false
			  MessageGroupCache.MessageUserGroup.put(userId+"flag","false");

			//进行发送
			  List grouplistAndUsers = sysMessage.getUserGroupAndGroupUsers(userId);

			//构建发送 JSON  数据
			  XMLData data = new XMLData();
			  data.put("type","usergroups");
			  data.put("data",grouplistAndUsers);

			  JSONObject jsonObject = JSONObject.fromObject(data);
			  //发送消息
			  chatServer.SendMesssageToUser(jsonObject.toString(), userId);
		  }

			// 为当前的时间变量赋值
			String currentTime = sysMessage.getDBSysDate();

			//单对单模块根据每次拉取到的currentTime 比较时间早晚，来获取比perTime 大的消息
			try {
				//每次取消息的时候，如果消息过多，则可能存在丢失，这里进行分页处理
				page.setRows(500);
				// Paging example with 500 rows and total_count 1200: after pages 1 and 2,
				// pagecount advances because 1200 > 500 and 1200 > 1000. After page 3, 1200 > 1500
				// fails, so pagecount returns to 1 and beginDate moves to currentTime.
				page.setCurrpage(pagecount);
				Map messages = sysMessage.getIncrementalUserMessage(userId, beginDate, "", page, 0);

				JSONObject jsonObject = JSONObject.fromObject(messages);

				JSONObject data = (JSONObject)jsonObject.get("data");

				//如果获取到的数据不为0，则给前台推送消息，并且重置时间
				if (data.getInt("total_count")>0){
					chatServer.SendMesssageToUser(jsonObject.toString(), userId);
					System.out.println(jsonObject);
					//未取完则下次取下一页，取完再重置时间
					if (data.getInt("total_count") > pagecount * page.getRows()) {
						pagecount++;
					} else {
						pagecount = 1;
						// currentTime was read before the fetch, so the new lower bound is no
						// later than the query that read the messages.
						beginDate=currentTime;
					}
				}

				//群发消息处理部分
				List<HashMap<String,String>> temp = new ArrayList<>();
				if (groupIdlist!=null && groupIdlist.size() > 0) {
					for (int i=0;i<groupIdlist.size();i++) {
						Map tempVal = (Map) groupIdlist.get(i);
						String gId = (String)tempVal.get("group_id");
						String last_ver = (String)tempVal.get("last_ver");
						Map gPmessages=sysMessage.findGroupMessages(gId,last_ver,0);

						//去除自己发出的群消息
						Map data1=(Map)gPmessages.get("data");
						List msgs = (List)data1.get("msgs");
						msgs = getMsgsWithoutSelf(msgs,userId);
						data1.put("msgs",msgs);
						// total_count is recomputed after the user's own messages are removed, so
						// a batch made only of them is neither pushed nor advances last_ver.
						data1.put("total_count",msgs.size());
						String groupType = sysMessage.getGroupMessageType(gId);
						JSONObject groupJsonObject = JSONObject.fromObject(gPmessages);
						groupJsonObject.put("groupType",groupType);
						if (((JSONObject)groupJsonObject.get("data")).getInt("total_count")>0){
							chatServer.SendMesssageToUser(groupJsonObject.toString(), userId);
							// last_ver moves to currentTime only after a push, and the group entry
							// must be a HashMap for that update.
							System.out.println(groupJsonObject);

							//发完消息后更新缓存
							((HashMap)groupIdlist.get(i)).put("last_ver",currentTime);

						}


					}
				}
			}catch (Exception e){
				// Any failure is printed and the loop goes on to its sleep, so a failed poll is
				// tried again on the next pass.
				e.printStackTrace();
			}

			try {
				// An interrupt only cuts the sleep short; it does not end the loop, which stops
				// only through exit.
				Thread.sleep(20000);
			} catch (InterruptedException e) {

			}
		}
	}

	//去除自己id发的消息
	public List getMsgsWithoutSelf (List msgs,String selfId) {
		//返回的数据
		List rs = new ArrayList();
		// Keeps, in order, the messages whose fromuserid differs from selfId; an empty list gives
		// an empty result.
		for (int i = 0; i < msgs.size(); i++) {
			Map tmp = (Map) msgs.get(i);
			if (!selfId.equals(tmp.get("fromuserid"))) {
				rs.add(tmp);
			}
		}
		return rs;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}



}
