// 代替自查系统的待办 Web 服务 (门户 PortalService.getZCTask 以 CXF 动态客户端调用 todo(userid, tokenid)):
// 回答交给它的各用户待办, 格式为门户解析的 FUNCTION/MENU/{URL,NAME,NUMBER,DATE}
package zc.todo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebMethod;
import javax.jws.WebService;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@WebService(serviceName = "TodoService")
public class TodoService {

	/** 用户 -> 待办 (功能, 地址, 名称, 件数, 日期) */
	private final Map<String, List<String[]>> items = new ConcurrentHashMap<String, List<String[]>>();

	@WebMethod(exclude = true)
	public void put(String userid, String function, String url, String name, String number, String date) {
		if (!items.containsKey(userid)) {
			items.put(userid, new ArrayList<String[]>());
		}
		items.get(userid).add(new String[] { function, url, name, number, date });
	}

	public String todo(String userid, String tokenid) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("ROOT");
		List<String[]> list = items.get(userid);
		for (int i = 0; list != null && i < list.size(); i++) {
			String[] item = list.get(i);
			Element menu = root.addElement("FUNCTION").addAttribute("NAME", item[0]).addElement("MENU");
			menu.addElement("URL").setText(item[1]);
			menu.addElement("NAME").setText(item[2]);
			menu.addElement("NUMBER").setText(item[3]);
			menu.addElement("DATE").setText(item[4]);
		}
		return doc.asXML();
	}
}
