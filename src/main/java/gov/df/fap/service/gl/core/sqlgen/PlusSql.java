/*
 * Turns Condition objects into SQL condition fragments and ORDER BY clauses, and builds CCID
 * select lists. Each condition item is rendered by a SqlGenerator. An item's own generator wins.
 * Next comes the operator generator if the item is strict. Otherwise the choice depends on the
 * path: the element path uses the element generator, and the general path uses a field generator,
 * then an operator generator. Operator generators sit in a static map filled at class load. Field
 * generators sit in a second static map built lazily from injected beans, so every instance shares
 * it.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.api.dictionary.ElementOperation;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;
import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.Condition;
import gov.df.fap.bean.gl.dto.IConditionItem;
import gov.df.fap.bean.gl.dto.Order;
import gov.df.fap.service.gl.coa.impl.CoaService;
import gov.df.fap.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PlusSql {

	/**
	 * Keyed by the exact operator string, so "LIKE" or "not  in" find nothing.
	 */
	protected static Map sqlGeneratorCache = new HashMap();
	/**
	 * Static, so one map serves all instances; null until getCustomerSqlGenCache builds it or
	 * setCustomerSqlGenCache sets it.
	 */
	private static Map customerSqlGenCache;

	@Autowired
	@Qualifier("ccidSqlGenerator")
	private SqlGenerator ccidsqlgen;
	@Autowired
	@Qualifier("elementSqlGenerator")
	private SqlGenerator elementSqlGenerator;
	@Autowired
	@Qualifier("fromctrlidSqlGenerator")
	private SqlGenerator fromctrlidSqlGenerator;

	@Autowired
	@Qualifier("setMonthSqlGenerator")
	private SqlGenerator setMonthSqlGenerator;

	/**
	 * Used by isEleField to look up element sets by code.
	 */
	@Autowired
	@Qualifier("elementOperationWrapper")
	private ElementOperation eleOp = null;

	private static final String ELEMENT_SQL_GENERATOR_KEY = "sys.element";

	static {
		sqlGeneratorCache.put("=", new LogicSqlGenerator("="));
		sqlGeneratorCache.put("<", new LogicSqlGenerator("<"));
		sqlGeneratorCache.put(">", new LogicSqlGenerator(">"));
		sqlGeneratorCache.put("<=", new LogicSqlGenerator("<="));
		sqlGeneratorCache.put(">=", new LogicSqlGenerator(">="));
		sqlGeneratorCache.put("<>", new LogicSqlGenerator("<>"));
		sqlGeneratorCache.put("like", new LikeSqlGenerator(false));
		sqlGeneratorCache.put("not like", new LikeSqlGenerator(true));
		sqlGeneratorCache.put("in", new InSqlGenerator(false));
		sqlGeneratorCache.put("not in", new InSqlGenerator(true));
		// The empty key serves items whose value is empty in getConditionSql.
		sqlGeneratorCache.put("", new NullSqlGenerator());
	}

	public void setCustomerSqlGenCache(Map cache) {
		customerSqlGenCache = cache;
	}

	/**
	 * The first call fills the map from this instance's injected beans; later calls, from any
	 * instance, return that same map.
	 */
	public Map getCustomerSqlGenCache() {
		if (customerSqlGenCache == null) {
			customerSqlGenCache = new HashMap();

			customerSqlGenCache.put(ELEMENT_SQL_GENERATOR_KEY, elementSqlGenerator);
			customerSqlGenCache.put("fromctrlid", fromctrlidSqlGenerator);
			customerSqlGenCache.put("ccid", ccidsqlgen);

			customerSqlGenCache.put("set_month", setMonthSqlGenerator);
		}
		return customerSqlGenCache;
	}

	public void setEleOp(ElementOperation eleOp) {
		this.eleOp = eleOp;
	}

	/**
	 * Subclasses decide which items belong to a statement, and how an item is rendered when
	 * neither the item nor strict mode picks the generator.
	 */
	abstract class GeneratorDelegate {

		public abstract String generatorItemSql(IConditionItem conditionItem, BusVouAccount sumType);

		/**
		 * A strict item with an operator missing from the operator map gets a null generator here.
		 */
		public String doGenerateSql(IConditionItem item, BusVouAccount sumType) {

			if (item.getCustomerSqlGen() != null)
				return item.getCustomerSqlGen().generateStatement(item, sumType);

			if (item.isStrictGenerate())
				return getDefaultSqlGenrator(item.getOperation()).generateStatement(item, sumType);

			return generatorItemSql(item, sumType);
		}

		public abstract boolean isItemAppend(IConditionItem conditionItem);

	}

	public String getConditionSql(BusVouAccount sumType, Condition condition) {
		return getConditionSql(sumType, condition, new GeneratorDelegate() {
			public String generatorItemSql(IConditionItem conditionItem, BusVouAccount sumType) {
				// An empty value always goes to the "" generator, whatever the operator.
				if (StringUtil.isEmpty(conditionItem.getValue())) {
					return PlusSql.getDefaultSqlGenrator("").generateStatement(conditionItem, sumType);
				}
				return generatorConditionSql(conditionItem, sumType);
			}

			public boolean isItemAppend(IConditionItem conditionItem) {
				return !isEleField(conditionItem.getField());
			}
		});
	}

	/**
	 * Only element fields are kept, and they are always rendered by the sys.element generator.
	 */
	public String getEleConditionSql(BusVouAccount sumType, final Condition condition) {
		return getConditionSql(sumType, condition, new GeneratorDelegate() {
			public String generatorItemSql(IConditionItem conditionItem, BusVouAccount sumType) {
				return getFieldSqlGenerator(ELEMENT_SQL_GENERATOR_KEY).generateStatement(conditionItem, sumType);
			}

			public boolean isItemAppend(IConditionItem conditionItem) {
				return isEleField(conditionItem.getField());
			}
		});
	}

	/**
	 * Items are visited in condition order and their fragments are joined with no separator, so
	 * each fragment must carry its own leading text. A null condition yields an empty string.
	 */
	private String getConditionSql(BusVouAccount sumType, Condition condition, GeneratorDelegate delegate) {
		if (condition == null) {
			return "";
		}

		StringBuffer conditionSql = new StringBuffer();

		for (int i = 0; i < condition.size(); i++) {
			IConditionItem conditionItem = condition.get(i);
			if (delegate.isItemAppend(conditionItem)) {
				conditionSql.append(delegate.doGenerateSql(conditionItem, sumType));
			}
		}

		return conditionSql.toString();
	}

	/**
	 * Alias t and one detail with code en give "t.coa_id coa_id,t.ccid ccid,t.en_id
	 * en_id,t.en_code en_code,t.en_name en_name". Account elements also add their extra field, and
	 * the final substring drops the trailing comma.
	 */
	public String generateCcidSelectFields(FCoaDTO coa, String alias) {
		List coaDetails = coa.getCoaDetail();
		StringBuffer sb = new StringBuffer(alias + ".coa_id coa_id," + alias + ".ccid ccid,");
		FCoaDetail detail = null;
		String eleCodeLower = null;
		for (int i = 0; i < coaDetails.size(); i++) {
			detail = (FCoaDetail) coaDetails.get(i);
			eleCodeLower = detail.getEleCode();
			sb.append(alias + "." + eleCodeLower + "_id " + eleCodeLower + "_id,")
					.append(alias + "." + eleCodeLower + "_code " + eleCodeLower + "_code,")
					.append(alias + "." + eleCodeLower + "_name " + eleCodeLower + "_name,");

			if (CoaService.isAccount(eleCodeLower)) {
				sb.append(CoaService.getAccountAddtionalField(eleCodeLower) + ",");
			}

		}
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Of _id, _code and _name, the first one found, checked in that order by last occurrence, ends
	 * the element code: en_code gives en. The field counts as an element field only if a set
	 * exists for that code.
	 */
	private boolean isEleField(String field) {
		int charIndex = -1;
		if ((charIndex = field.lastIndexOf("_id")) < 0 && (charIndex = field.lastIndexOf("_code")) < 0
				&& (charIndex = field.lastIndexOf("_name")) < 0) {
			return false;
		}
		String eleCode = field.substring(0, charIndex);
		return eleOp.getEleSetByCode(eleCode) != null;
	}

	/**
	 * Joins the statements with commas after " order by ", e.g. " order by a,b". A null condition
	 * or no orders yields an empty string.
	 */
	public String getOrderStatement(Condition orderCondtion) {
		if (orderCondtion == null || orderCondtion.orderSize() == 0) {
			return "";
		}
		StringBuffer orderByStatement = new StringBuffer(" order by ");
		Order order;
		for (int i = 0; i < orderCondtion.orderSize(); i++) {
			order = orderCondtion.getOrder(i);
			orderByStatement.append(order.getStatement());
			if (i < orderCondtion.orderSize() - 1) {
				orderByStatement.append(",");
			}
		}
		return orderByStatement.toString();
	}

	private SqlGenerator getFieldSqlGenerator(String fieldName) {
		return (SqlGenerator) getCustomerSqlGenCache().get(fieldName);
	}

	protected static SqlGenerator getDefaultSqlGenrator(String operName) {
		return (SqlGenerator) sqlGeneratorCache.get(operName);
	}

	/**
	 * A generator registered for the field name overrides the one for the operator.
	 */
	private SqlGenerator getSqlGenerator(IConditionItem conditionItem) {
		SqlGenerator sqlGen = getFieldSqlGenerator(conditionItem.getField());
		if (sqlGen == null) {
			sqlGen = getDefaultSqlGenrator(conditionItem.getOperation());
		}
		return sqlGen;
	}

	/**
	 * Throws when neither the field nor the operator has a generator, e.g. the operator "between".
	 */
	private String generatorConditionSql(IConditionItem item, BusVouAccount sumType) {
		SqlGenerator sqlGen = getSqlGenerator(item);
		if (sqlGen == null) {
			throw new RuntimeException("根据字段名:" + item.getField() + "和操作符:" + item.getOperation()
					+ "找不到对应SQL条件生成对象, 生成条件SQL失败!");
		}
		return sqlGen.generateStatement(item, sumType);
	}

	/**
	 * Registering a field that already has a generator throws. The write goes into the static map,
	 * so the new generator applies to every instance.
	 */
	public void registerFieldSqlGenerator(String fieldName, SqlGenerator sqlGen) {
		if (getFieldSqlGenerator(fieldName) != null) {
			throw new RuntimeException(fieldName + "字段已经存在SQL生成器!");
		}
		getCustomerSqlGenCache().put(fieldName, sqlGen);
	}

}
