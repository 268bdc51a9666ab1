/*
 * Collects condition items and order items in insertion order; addItem and addOrder return this so
 * calls chain, e.g. new Condition().addItem(a).addOrder(o).
 */
package gov.df.fap.bean.gl.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件: 条件项与排序项
 */
public class Condition implements Serializable {

	private static final long serialVersionUID = 1L;

	private List items = new ArrayList();
	private List orders = new ArrayList();

	public Condition addItem(IConditionItem item) {
		items.add(item);
		return this;
	}

	public Condition addOrder(Order order) {
		orders.add(order);
		return this;
	}

	public int size() {
		return items.size();
	}

	public IConditionItem get(int i) {
		// Casts to IConditionItem; the index must be below size().
		return (IConditionItem) items.get(i);
	}

	public int orderSize() {
		return orders.size();
	}

	public Order getOrder(int i) {
		return (Order) orders.get(i);
	}
}
