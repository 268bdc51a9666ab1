/*
 * WebSocket endpoint with one instance per connection, whose path segment is taken as the user id.
 * Opening a connection closes any earlier connections of the same user, records the user in the
 * static online list and count, seeds the user's group entries in MessageGroupCache, and starts a
 * ChatThread that polls for stored messages and pushes them back through SendMesssageToUser.
 * Incoming text frames are JSON requests that store a direct or group message through the system
 * message service and acknowledge it to the sender. Close and error both run the same cleanup,
 * which unregisters the connection and stops its thread.
 */
package gov.df.fap.service.websocket;

import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.api.message.config.IMessageSend;
import gov.df.fap.service.message.MessageGroupCache;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

@ServerEndpoint("/websocket/{param}") // 此注解相当于设置访问URL
public class ChatServer {

    /**
     * Number of distinct online users, changed only through the synchronized static methods below;
     * it grows once per user, not once per connection.
     */
    private static volatile int onlineCount = 0;

    private String fileName=null;


    /**
     * User id from the endpoint path; set in open and used as the sender id for every incoming
     * message.
     */
    private String currentUserId = null;

    /**
     * Looked up once when the class loads and shared by all connections; used to resolve user
     * names.
     */
    private static IMessageSend messageSendService = (IMessageSend)SessionUtil.getServerBean("messageSendService");

    /**
     * Polling thread owned by this connection; open creates it, and handlerAfterExit or a newer
     * connection of the same user tells it to exit.
     */
    private ChatThread ct;

    private Session session;

     public static volatile ISysMessage sysMessage =(ISysMessage)SessionUtil.getServerBean("sysMessageBO");

    /**
     * 存放当前客户端集合。
     */
    private static final Map<ChatServer, String> connections = new ConcurrentHashMap<ChatServer, String>();

    /**
     * 存放在线用户List集合
     */
    private static final List<String> onLineUserList = new CopyOnWriteArrayList<String>();

    /**
     * 连接建立成功调用的方法
     *
     * @param session
     */

    @OnOpen
    public void open(@PathParam("param") String param,Session session ) {

        currentUserId = param;

        getUserNameByUserId(currentUserId);

        // A user already in the online list is reconnecting, so the earlier connections are shut
        // down instead of counting the user again.
        if (onLineUserList.contains(param)) {

            // 清理缓存，删除在线用户
            Iterator<ChatServer> iterator = connections.keySet().iterator();

            while (iterator.hasNext()) {
                ChatServer client = iterator.next();

                String user = connections.get(client);

                synchronized (user) {
                    if (user.equals(param)) {
                        // 停止掉聊天线程，先移出连接，使旧连接的关闭不再把该用户移出在线列表
                        client.ct.setExit(true);
                        connections.remove(client);
                        try {
                            client.session.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {

            // First connection of this user: the list and the count each gain one entry, and later
            // reconnects reuse them.
            onLineUserList.add(currentUserId);

            // 在线人数加1
            addOnlineCount();

        }

        this.session=session;

		// Registered only after the loop above, so the search for old connections of this user
		// cannot match and close this new one.
		connections.put(this, currentUserId);

		System.out.println("有新连接加入！当前在线人数为" + getOnlineCount());

        //获取这个Id所属的组
        MessageGroupCache.MessageUserGroup.put(currentUserId,sysMessage.getUserGroupIdByUserId(currentUserId));
        // The flag is stored as a string and read by ChatThread with Boolean.parseBoolean; "false"
        // keeps the thread from reloading groups until it is set to "true".
        MessageGroupCache.MessageUserGroup.put(currentUserId+"flag","false");

        //启动消息推送线程
        ct = new ChatThread(currentUserId, this);
        ct.setName(currentUserId);
        // Started last, once session and connections are set, because the thread pushes through
        // SendMesssageToUser, which finds this user via connections.
        ct.start();

    }

    /**
     * 收到客户端信息
     *
     * @param message
     * @param session
     */
    @OnMessage
    public void getMessage(String message, Session session) {


        //定义传输过来的数据格式
        JSONObject jsonObject = JSONObject.fromObject(message);
        //发送的type
        String type = jsonObject.getString("type");
        //发送当前时间
        String currentTime = sysMessage.getDBSysDate();
        //发送的data
        JSONObject data = (JSONObject) jsonObject.get("data");
        //发送的人ID（即本连接的用户）
        String fromUserId = currentUserId;
        // The sender id always comes from this connection and overrides any fromuserid sent by the
        // client. The request must be JSON with type and data, and data must contain param and
        // attm_id, or the lookups below throw.
        data.put("fromuserid", fromUserId);
        //发送的人Name
        String fromUser = getUserNameByUserId(fromUserId);
        //发送的内容
        String content = (String)data.get("msg_content");
        //发送的消息类型
        String msgType = (String)data.get("msg_type_code");
        //发送消息参数
        String param = data.get("param").toString();
        //发送的附件IDS
        String attmId = data.getString("attm_id");


        //如果是单个用户的话，则需要判断是在线用户，还是不在线用户，
        if("user".equals(type)){
            //接收的用户id
            String toUserId = (String)data.get("user_id");
            // Empty string when the recipient has no user details.
            String userName = getUserNameByUserId(toUserId);

            //构建最终发送JSON
            JSONObject js = new JSONObject();
            JSONArray jsTmp = new JSONArray();

            data.put("time",currentTime);
            data.put("user_name",userName);
            data.put("fromuser",fromUser);

            //发送消息的Id
            String msg_id = sysMessage.sendInstantMessage(fromUserId,content,toUserId,msgType,param,attmId);

            // msg_id is the id returned when the message was stored; both the recipient's copy and
            // the sender's acknowledgement carry it.
            data.put("msg_id",msg_id);

            jsTmp.add(data);
            //构建最终发送JSON
            js.put("msgs",jsTmp);
            // The recipient receives the original envelope with type changed to getMsg and data
            // replaced by {"msgs":[data]}.
            jsonObject.put("data",js );
            jsonObject.put("type","getMsg");


            // An offline recipient gets no push here; the message exists only as the record stored
            // above.
            if(onLineUserList.contains(toUserId)){
                SendMesssageToUser(jsonObject.toString(),toUserId);
            }

            //组装返回给前端的msgID（用来更新状态）

           String returnMsg = "{\"type\":\"user\",\"data\":{\"time\":\"".concat(currentTime).concat("\",\"msg_id\":\"").concat(msg_id).concat("\"}}");
           // The acknowledgement goes to every open connection of the sender; for time T and id M
           // it reads {"type":"user","data":{"time":"T","msg_id":"M"}}.
           SendMesssageToUser(returnMsg,fromUserId);

        }
        //如果发送的是群的话，找到当前Id在哪个组，再进行接收
        else if ("group".equals(type)){

            //群ID
            String group_id= (String)data.get("group_id");
            //存放到数据库
            String msg_id=sysMessage.sendGroupMessage(fromUserId,content,group_id,msgType,param,attmId);

            //返回实际存放的GroupType
            String groupType = sysMessage.getGroupMessageType(group_id);

            //组装返回给前端的msgID（用来更新状态）
            String returnMsg = "{\"type\":\"user\",\"data\":{\"time\":\"".concat(currentTime).concat("\",\"msg_id\":\"").concat(msg_id).concat("\",\"grouptype\":\"").concat(groupType).concat("\"}}");
            // Group members get no push here; this branch only stores the message and sends this
            // acknowledgement, which also carries grouptype, and each member's ChatThread picks
            // the message up when it next polls.
            SendMesssageToUser(returnMsg,fromUserId);
        }

    }


    /**
     * 连接关闭调用的方法
     */
    @OnClose
    public void close(CloseReason reason) {
        // Shares cleanup with error; handlerAfterExit returns early once the connection is gone,
        // so an error followed by a close cleans up once.
        handlerAfterExit();
    }

    /**
     * 当发生连接异常时
     *
     * @param t
     */
    @OnError
    public void error(Throwable t) {

        System.out.println(currentUserId + "客户端异常退出！");

        handlerAfterExit();
    }

    /**
     * 广播消息
     *
     * @param msg
     */
    private void broadcast(String msg) {
        // Sends msg to every open connection and marks isSelf true only for this connection's own
        // session; msg must be JSON text because it is reparsed for each client.
        Iterator<ChatServer> iterator = connections.keySet().iterator();
        while (iterator.hasNext()) {
            ChatServer client = iterator.next();
            synchronized (client) {
                JSONObject jsonObject = JSONObject.fromObject(msg);
                jsonObject.put("isSelf", client.session.equals(session));
                if (client.session.isOpen()) {
                    client.session.getAsyncRemote().sendText(jsonObject.toString());
                }
            }
        }
    }

    /**
     * Protected so ChatThread can push through it. It delivers to every open connection registered
     * for toUserId, so a user with several connections gets one copy on each; msg must be valid
     * JSON because it is parsed and reserialized.
     */
    protected void SendMesssageToUser(String msg, String toUserId) {
        Iterator<ChatServer> iterator = connections.keySet().iterator();
        while (iterator.hasNext()) {
            ChatServer user = iterator.next();
            String toUser = connections.get(user);

            JSONObject jsonObject = JSONObject.fromObject(msg);
            if (toUserId.equals(toUser) && user.session.isOpen()) {
                // 给相关用户发送消息
                user.session.getAsyncRemote().sendText(jsonObject.toString());
            }
        }
    }

    private void SendBlobMessage(String filePath, Session remoteSession) {

        FileInputStream fs;
        try {
            fs = new FileInputStream(filePath);
            // The buffer is sized by available() and filled with one read, then the bytes go out
            // as one asynchronous binary frame.
            byte[] content = new byte[fs.available()];
            fs.read(content);
            ByteBuffer byteBuffer = ByteBuffer.wrap(content);
            RemoteEndpoint.Async basic = remoteSession.getAsyncRemote();
            basic.sendBinary(byteBuffer);
            fs.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * All three counter methods synchronize on the class, so increments and decrements do not
     * interleave.
     */
    public static synchronized int getOnlineCount() {
        return onlineCount;
    }

    public static synchronized void addOnlineCount() {
        onlineCount++;
    }

    public static synchronized void subOnlineCount() {
        // Floors the count at zero, so an extra decrement leaves it at 0 instead of going
        // negative.
        if (onlineCount > 0) {
            onlineCount--;
        }
    }

    /**
     * Writes b to outputFile, replacing its contents, and returns false if any exception occurs
     * while opening or writing; a stream that was opened is closed in every case.
     */
    public boolean saveFileFromBytes(byte[] b, String outputFile) {
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Joins the user ids of all registered connections with ';' and drops the trailing separator.
     * Users a and b give "a;b" in map order, a user with two connections appears twice, and no
     * connections give an empty string.
     */
    private String getOnlineUser() {
        StringBuffer onlineUsers = new StringBuffer();
        Set<Map.Entry<ChatServer, String>> entries = connections.entrySet();

        for (Map.Entry<ChatServer, String> entry : entries) {
            onlineUsers.append(entry.getValue().toString() + ";");
        }

        if ((connections != null) && (connections.size() > 0)) {
            onlineUsers.deleteCharAt(onlineUsers.length() - 1);
        }

        return onlineUsers.toString();
    }

    private void stopThread() {
        ct.setExit(true);
    }

    private void handlerAfterExit(){

        // A missing entry means cleanup already ran: open removes replaced connections from the
        // map first, and a first cleanup removes this one too.
        String userId = connections.get(this);
        // 已清理过（出错后又关闭，或被同一用户的新连接替下）
        if (userId == null) {
            return;
        }

        // Removes only the first matching entry and stops, because the index and the cached length
        // are no longer valid after a removal.
        int length=onLineUserList.size();
        for (int index = 0; index < length; index++) {
            if (userId.equals(onLineUserList.get(index))) {
                onLineUserList.remove(index);
                break;
            }

        }

        // The count drops only here, when a still-registered connection ends; a connection
        // replaced in open returned above, so the user stays counted once.
        connections.remove(this);
        subOnlineCount();
        if (!StringUtils.isEmpty(userId)) {
            getUserNameByUserId(currentUserId);
        }

        // The thread sees the exit flag at its next loop check, which can be up to one 20-second
        // sleep later.
        stopThread();
    }

    /**
     * Returns the user_name of the first detail row, or an empty string when the lookup returns
     * null or no rows.
     */
    public String getUserNameByUserId(String userId){

        String userName="";
        List userDetailInfo = messageSendService.getUserDetailInfoById(userId);

        if (userDetailInfo != null && userDetailInfo.size() > 0) {
            userName = (String) ((Map) userDetailInfo.get(0)).get("user_name");
        }

        return userName;

    }

}
