/*
 * Tests the agency template service on a small agency tree in one region. It covers the agency
 * tree itself, adding, ordering, editing and deleting templates attached to an agency, and the
 * combined template tree that lists templates with the agencies above them. setUp logs in, clears
 * both tables for the region and defines the AGENCY element before inserting four agencies, so
 * results do not depend on earlier runs.
 */
package gov.df.fap.service.agencymb;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.agencymb.IAgencyMbService;
import gov.df.fap.service.support.SpringTestBase;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AgencymbServiceTest extends SpringTestBase {

	@Autowired
	private IAgencyMbService agencymbService;

	@Before
	public void setUp() {
		login("u61", "610000", "2026");
		for (String t : new String[] { "ma_ele_agency", "ma_ele_agencymb" }) {
			generalDAO.executeBySql("delete from " + t + " where rg_code = '610000'");
		}
		defineElement("610000", "AGENCY", "单位", "ma_ele_agency");
		// 单位树: 1 > 101 > 101001, 另有 2
		generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values "
			+ "('g1', '1', '财政', '', 2026, '610000'), ('g101', '101', '教育', 'g1', 2026, '610000'), "
			+ "('g101001', '101001', '一中', 'g101', 2026, '610000'), ('g2', '2', '其他', '', 2026, '610000')");
	}

	@Test
	public void emptyTemplateTreeWhileNoTemplates() {
		// With no templates the datalist is empty, even though four agencies exist.
		assertEquals(0, ((List) agencymbService.AgencyMbTree(request(), null).get("datalist")).size());
	}

	@Test
	public void templateTreeWithAncestorAgencies() {
		// datadetail holds all four seeded agencies.
		assertEquals(4, ((List) agencymbService.agencytree(request(), null).get("datadetail")).size());
		// flag "1" means the template was inserted. Reusing code 01 under the same agency returns
		// flag "0" instead.
		assertEquals("1", agencymbService.insertAgencyMb(request("agency_id", "g101001", "chr_code", "01", "chr_name", "办公室", "disp_order", "2"), null).get("flag"));
		assertEquals("1", agencymbService.insertAgencyMb(request("agency_id", "g101001", "chr_code", "02", "chr_name", "财务科", "disp_order", "1"), null).get("flag"));
		Map<String, Object> dup = agencymbService.insertAgencyMb(request("agency_id", "g101001", "chr_code", "01", "chr_name", "重复"), null);
		assertEquals("0", dup.get("flag"));

		// The grid orders by disp_order, so 02 with order 1 comes before 01 with order 2. Raising
		// 02 to 9 moves 01 to the top.
		List grid = (List) agencymbService.mbGrid(request("chr_id", "g101001"), null).get("datadetail");
		assertEquals("02", ((Map) grid.get(0)).get("chr_code"));
		String first = (String) ((Map) grid.get(0)).get("chr_id");
		agencymbService.upAgencyMb(request("chr_id", first, "disp_order", "9"), null);
		assertEquals("01", ((Map) ((List) agencymbService.mbGrid(request("chr_id", "g101001"), null).get("datadetail")).get(0)).get("chr_code"));

		// 模板树: 两个模板加上模板所属单位及其各级上级
		Map<String, Object> tree = agencymbService.AgencyMbTree(request(), null);
		// A TreeSet sorts the ids so the comparison does not depend on the order in which the
		// service returns them.
		TreeSet<String> ancestors = new TreeSet<String>();
		for (Object o : (List) tree.get("datalist")) {
			ancestors.add((String) ((Map) o).get("chr_id"));
		}
		assertEquals("[g1, g101, g101001]", ancestors.toString());
		// This list is read under dataDetail with a capital D, unlike the datadetail key the other
		// methods use. Agency g2 owns no template and stays out of datalist.
		assertEquals(5, ((List) tree.get("dataDetail")).size());

		// The deleted count comes back as Integer 1 under the key "cout", leaving one template on
		// the agency.
		assertEquals(1, agencymbService.delAgencyMb(request("chr_id", first), null).get("cout"));
		assertEquals(1, ((List) agencymbService.mbGrid(request("chr_id", "g101001"), null).get("datadetail")).size());
	}

	@Test
	public void templateTreeOfAnAgencyIdWithApostrophe() {
		// The doubled quote in the SQL literal stores an id and a name that each contain an
		// apostrophe. The test expects the template tree to read the agency back with its name
		// intact.
		generalDAO.executeBySql("insert into ma_ele_agency (chr_id, chr_code, chr_name, parent_id, set_year, rg_code) values ('g''24', '3', 'O''Brien', '', 2026, '610000')");
		agencymbService.insertAgencyMb(request("agency_id", "g'24", "chr_code", "01", "chr_name", "办公室", "disp_order", "1"), null);
		assertEquals("O'Brien", ((Map) ((List) agencymbService.AgencyMbTree(request(), null).get("datalist")).get(0)).get("chr_name"));
	}
}
