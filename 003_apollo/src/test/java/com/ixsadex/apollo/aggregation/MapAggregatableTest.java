/*
 * Checks that a Function subclass can aggregate MapAggregatable events. Sum adds each event's
 * numeric source values to a running total in its own result. The test also checks that setField
 * followed by addField keeps both values, in order.
 */
package com.ixsadex.apollo.aggregation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MapAggregatableTest {

  /** Sums the numeric source values of each event into the result's target field. */
  private static class Sum extends Function {
    private final MapAggregatable result = new MapAggregatable();

    Sum(FunctionSpec spec) {
      // The first context value is what the test later reads back as aggregationTime.
      super(spec, new AggregationContext(2000L, 1000L));
    }

    @Override
    public boolean processEvent(String key, Aggregatable event) {
      double sum = 0;
      for (Number n : getNumericValues(event, result)) {
        sum += n.doubleValue();
      }
      Object old = result.getFirstFieldValue(targetField);
      // Adding the old total keeps a running sum across events.
      setField(event, result, targetField, sum + (old == null ? 0 : ((Number) old).doubleValue()));
      return true;
    }

    @Override
    public void finishResult(String key, Aggregatable resultTuple) {
    }
  }

  @Test
  public void functionAggregatesMapEvents() {
    Sum sum = new Sum(new FunctionSpec("sum", Arrays.asList("event:count"), "result:total", null));
    assertEquals(2000L, sum.aggregationTime);

    Map<String, Object> fields = new HashMap<>();
    fields.put("count", Arrays.asList(1, "2", "x"));
    sum.processEvent("k", new MapAggregatable(fields));
    sum.processEvent("k", new MapAggregatable().addField("count", 4).addField("count", 5));

    // In the first event 1 and "2" count while "x" does not; the second event adds 4 and 5. So 1 +
    // 2 + 4 + 5 = 12.0.
    assertEquals(12.0, sum.result.getFirstFieldValue("total"));
    List<Object> values = new MapAggregatable().setField("a", 1).addField("a", 2).getFieldValues("a");
    assertEquals(Arrays.<Object>asList(1, 2), values);
  }
}
