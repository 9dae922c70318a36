/*
 * Holds one private field per order value behind plain getters and setters, each returning or
 * replacing the field as is.
 */
package net.sf.ixririo.data.source;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bean records of form beanOrder (its lines are Map records of form line).
 */
public class OrderBean {

	private Integer id;
	private String customer;
	private String customerName;
	private BigDecimal total;
	private LocalDate orderDate;
	/**
	 * Starts as an empty list so rows can be added through getLines without a setter; setLines may
	 * still replace it with null, which POJODataSourceTest does.
	 */
	private List<Map> lines = new ArrayList<Map>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public LocalDate getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(LocalDate orderDate) {
		this.orderDate = orderDate;
	}

	public List<Map> getLines() {
		return lines;
	}

	public void setLines(List<Map> lines) {
		this.lines = lines;
	}
}
