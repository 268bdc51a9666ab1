/*
 * Turns SQL with #name# placeholders into SQL with ? markers and records the names in order of
 * appearance. Parsing happens once in the constructor, and the getters then expose the results.
 */
package gov.df.fap.service.gl.core.daosupport;

import java.util.ArrayList;
import java.util.List;

public class PreparedForBeanSql
{
	String[] propertyNames = null;
	String preparedSql = null;

	public PreparedForBeanSql(String specifiedSql)
	{
		parseSql(specifiedSql);
	}

	private void parseSql(String sql)
	{
		List propertyList = new ArrayList();

		StringBuffer sb = new StringBuffer(sql);
		int index = -1;
		int nextIndex = 0;
		boolean propertyEnd = true;
		while (index < sb.length())
		{
			// Each # found alternately opens or closes a name; for example "a=#p1# and b=#p2#"
			// becomes "a=? and b=?" with names p1 and p2.
			nextIndex = sb.indexOf("#", index + 1);
			if (nextIndex <= -1)
				break;

			propertyEnd = !propertyEnd;
			if (propertyEnd)
			{
				propertyList.add(sb.substring(index + 1, nextIndex));
				// index now points at the inserted ?, so the next search starts just after it.
				sb.replace(index, nextIndex + 1, "?");
			} else
				index = nextIndex;
		}

		// An odd number of # leaves a name open, which is rejected.
		if (!propertyEnd)
			throw new RuntimeException("\"#\" illegal!in sql :" + sql);

		preparedSql = sb.toString();
		propertyNames = (String[]) propertyList
				.toArray(new String[propertyList.size()]);
	}

	public String getPreparedSql()
	{
		return preparedSql;
	}

	public String[] getPropertyNames()
	{
		return propertyNames;
	}

	public int propertyCount()
	{
		return propertyNames.length;
	}

	public static void main(String[] args)
	{
		new PreparedForBeanSql(
				"select * from gl_bus_voucher_detail where vou_id=#property1# and ds_id=#property2#");
		try
		{
			new PreparedForBeanSql(
					"select * from gl_bus_voucher_detail where vou_id=#property1# and ds_id=#");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		new PreparedForBeanSql(
				"#select * from gl_bus_voucher_detail where vou_id=#property1# and ds_id=#fdsalkfasdf ##");
	}
}
