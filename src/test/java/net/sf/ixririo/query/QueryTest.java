/*
 * Builds a nested query from the Querys and Conditions factory methods and a hand-filled
 * BetweenCondition. It round-trips the query through Java serialization, then walks the copy and
 * checks that each node's concrete class, field name and values came through.
 */
package net.sf.ixririo.query;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QueryTest {

	@Test
	public void buildQueryAndReadTreeBack() throws Exception {
		BetweenCondition between = new BetweenCondition();
		between.setFieldName("amount");
		between.setMinValue(new BigDecimal("10"));
		between.setMaxValue(new BigDecimal("99.5"));
		// The AND holds four conditions in this order, which the index-based casts below rely on.
		Query built = Querys.and(
				Conditions.or(Conditions.simple("age", ">=", 18), Conditions.nul("guardian")),
				Conditions.not(Conditions.or("status", "closed", null)),
				Conditions.not("email"),
				between);

		// a user's action code receives the query serialized and walks the copy
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the object stream flushes its buffered data before toByteArray reads the bytes.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(built);
		}
		Query query = (Query) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		List<Condition> top = ((AndCondition) query.getCondition()).getConditions();
		assertEquals(4, top.size());

		List<Condition> either = ((OrCondition) top.get(0)).getConditions();
		SimpleCondition age = (SimpleCondition) either.get(0);
		assertEquals("age", age.getFieldName());
		assertEquals(">=", age.getOperator());
		// The literal 18 was boxed to an Integer, so equality holds only if the value comes back
		// as an Integer, not another number type.
		assertEquals(18, age.getValue());
		assertEquals("guardian", ((NullCondition) either.get(1)).getFieldName());

		// or(field, values...) is an "in"; the null value is kept
		InCondition in = (InCondition) ((NotCondition) top.get(1)).getCondition();
		assertEquals("status", in.getFieldName());
		// The second argument list is ["closed", null]; the null entry survives as a member of the
		// list.
		assertEquals(Arrays.asList("closed", null), in.getValues());

		// not(field) is "not null"
		assertEquals("email", ((NotNullCondition) top.get(2)).getFieldName());

		BetweenCondition range = (BetweenCondition) top.get(3);
		assertEquals("amount", range.getFieldName());
		assertEquals(new BigDecimal("10"), range.getMinValue());
		assertEquals(new BigDecimal("99.5"), range.getMaxValue());
	}
}
