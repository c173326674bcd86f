/*
 * Checks a value against an ObjectType schema and collects every failure rather than stopping at
 * the first. validate turns the input into a Jackson tree with the mapper, so names and values are
 * checked as that mapper serializes them. validateObject checks the required names, then each
 * known property; validateValue dispatches on the schema subclass and recurses through arrays and
 * nested objects. Error keys are paths such as "a.b" or "list[2].name".
 */
package com.ixsadex.apollo.pipeline.schema.validation;

import com.ixsadex.apollo.pipeline.schema.ArrayType;
import com.ixsadex.apollo.pipeline.schema.BooleanType;
import com.ixsadex.apollo.pipeline.schema.IntegerType;
import com.ixsadex.apollo.pipeline.schema.NumberType;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.SchemaType;
import com.ixsadex.apollo.pipeline.schema.StringType;

import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Checks an object, as the given mapper writes it to JSON, against an ObjectType: required
 * properties, value types, allowed values, lengths, minimums and minimum item counts.
 */
public class SchemaValidator {
  private final ObjectMapper mapper;

  public SchemaValidator(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  public ValidationResult validate(Object obj, ObjectType schema) {
    ValidationResult result = new ValidationResult();
    // A JsonNode is checked as given; anything else, e.g. a Map or a bean, is converted first.
    JsonNode node = obj instanceof JsonNode ? (JsonNode) obj : mapper.valueToTree(obj);
    validateObject("", node, schema, result);
    return result;
  }

  private void validateObject(String prefix, JsonNode node, ObjectType schema, ValidationResult result) {
    if (!node.isObject()) {
      // At the root the prefix is empty and the error is reported under "."; a nested non-object
      // is reported as its key plus a dot, e.g. "config.".
      result.add(new ValidationError(prefix.isEmpty() ? "." : prefix, "type.mismatch", "expected an object"));
      return;
    }
    // A missing property and an explicit JSON null both count as absent; required errors come
    // before any value errors of the same object.
    for (String name : schema.required) {
      JsonNode value = node.get(name);
      if (value == null || value.isNull()) {
        result.add(new ValidationError(prefix + name, "value.required", "'" + name + "' is required"));
      }
    }
    // Only properties named in the schema are checked, so unknown properties are accepted; absent
    // or null ones get no further checks.
    for (Map.Entry<String, SchemaType<?>> entry : schema.properties.entrySet()) {
      JsonNode value = node.get(entry.getKey());
      if (value != null && !value.isNull()) {
        validateValue(prefix + entry.getKey(), value, entry.getValue(), result);
      }
    }
  }

  private void validateValue(String key, JsonNode value, SchemaType<?> type, ValidationResult result) {
    if (type instanceof StringType) {
      StringType st = (StringType) type;
      if (!value.isTextual()) {
        result.add(new ValidationError(key, "type.mismatch", "expected a string"));
        // A non-string stops here, so no length or allowed-value error follows a type mismatch.
        return;
      }
      // The remaining checks are independent, so with minLength 3 a 1-character text that is not
      // in the list gives two errors.
      String text = value.getTextValue();
      if (st.allowedValues != null && !st.allowedValues.contains(text)) {
        result.add(new ValidationError(key, "value.not.allowed", "'" + text + "' is not one of " + st.allowedValues));
      }
      if (st.minLength != null && text.length() < st.minLength) {
        result.add(new ValidationError(key, "length.too.short", "must have at least " + st.minLength + " characters"));
      }
      if (st.maxLength != null && text.length() > st.maxLength) {
        result.add(new ValidationError(key, "length.too.long", "must have at most " + st.maxLength + " characters"));
      }
    } else if (type instanceof IntegerType) {
      Long min = ((IntegerType) type).minimum;
      // isIntegralNumber is false for a JSON 1.0, which fails as a non-integer even though its
      // value is whole.
      if (!value.isIntegralNumber()) {
        result.add(new ValidationError(key, "type.mismatch", "expected an integer"));
      } else if (min != null && value.getLongValue() < min) {
        result.add(new ValidationError(key, "value.too.small", "must be at least " + min));
      }
    } else if (type instanceof NumberType) {
      Double min = ((NumberType) type).minimum;
      // Integral values also pass as numbers.
      if (!value.isNumber()) {
        result.add(new ValidationError(key, "type.mismatch", "expected a number"));
      } else if (min != null && value.getDoubleValue() < min) {
        result.add(new ValidationError(key, "value.too.small", "must be at least " + min));
      }
    } else if (type instanceof BooleanType) {
      if (!value.isBoolean()) {
        result.add(new ValidationError(key, "type.mismatch", "expected true or false"));
      }
    } else if (type instanceof ArrayType) {
      ArrayType at = (ArrayType) type;
      if (!value.isArray()) {
        result.add(new ValidationError(key, "type.mismatch", "expected an array"));
        return;
      }
      // e.g. minItems 2 and [7] gives too.few.items; an empty array passes when minItems is null
      // or 0.
      if (at.minItems != null && value.size() < at.minItems) {
        result.add(new ValidationError(key, "too.few.items", "must have at least " + at.minItems + " items"));
      }
      if (at.items != null) {
        int i = 0;
        for (Iterator<JsonNode> it = value.getElements(); it.hasNext(); i++) {
          JsonNode item = it.next();
          // Null elements are skipped, like null properties, but still advance the index used in
          // the key.
          if (!item.isNull()) {
            validateValue(key + "[" + i + "]", item, at.items, result);
          }
        }
      }
    } else if (type instanceof ObjectType) {
      // The key plus a dot becomes the prefix, so nested properties read "outer.inner"; SchemaType
      // subclasses not matched above add no checks.
      validateObject(key + ".", value, (ObjectType) type, result);
    }
  }
}
