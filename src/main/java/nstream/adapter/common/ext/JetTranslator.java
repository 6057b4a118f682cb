/*
 * Rewrites adapter settings objects and builds their Recon molds from flat Properties. translate
 * runs form.mold, then the subclass's negotiateSchemas, then strip, then form.cast, so subclasses
 * only ever edit the mold. The two assembler helpers install or replace an assembler record in a
 * named slot and log each change. moldFromProperties walks a map from names to Entry values, reads
 * each property under its camelCase or dotted name, and lets the Entry parse it into a slot.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import nstream.adapter.common.AdapterSettings;

import swim.recon.Recon;
import swim.structure.Attr;
import swim.structure.Form;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Slot;
import swim.structure.Value;
import swim.util.Log;

public abstract class JetTranslator<T extends AdapterSettings> {

  /**
   * Attribute name written at the head of every mold built from properties.
   */
  protected final String tag;

  public JetTranslator(String tag) {
    this.tag = tag;
  }

  /**
   * Translates settings, negotiating their schema configuration.
   *
   * @param log log to note interventions
   * @param input original value
   * @param unknown properties passed on to schema negotiation
   * @return translated configuration
   */
  public abstract T translate(Log log, T input, Properties unknown);

  /**
   * Builds from whatever properties are available a mold for an Nstream configuration.
   * @param log log to note interventions
   * @param p legacy properties
   * @return mold built from the properties
   */
  public abstract Record moldFromProperties(Log log, Properties p);

  protected final T translate(Log log, T input, Form<T> form, Properties unknown) {
    Value mold = form.mold(input).toValue();
    // A mold that is not a record, such as an absent value, is replaced by an empty record, so
    // negotiation always receives a Record.
    final Record translatedMold =
        mold instanceof Record ? (Record) mold : Record.create();
    // Stripping after negotiation removes slots left absent or extant, so form.cast sees only the
    // fields that were set.
    return form.cast(strip(negotiateSchemas(log, input, translatedMold, unknown)));
  }

  /**
   * Adjusts the assemblers of a settings mold as needed.
   *
   * @param log log to note interventions
   * @param settings the original settings
   * @param settingsMold the settings in mold representation
   * @param unknown additional properties
   * @return mold with adjusted assemblers where and as needed
   */
  protected abstract Record negotiateSchemas(Log log,
                                             T settings,
                                             final Record settingsMold,
                                             Properties unknown);

  protected Record setAvroGenericRecordAssembler(Log log,
                                                         Record settingsMold,
                                                         String camelField,
                                                         Value assembler,
                                                         String replacee)  {
    Attr graAttr =
        Attr.of("valueAssembler", "nstream.adapter.avro.GenericRecordAssembler");
    // A non-record assembler, such as an absent slot, is filled in, and a record with a different
    // head attribute is replaced. A record already headed by the GenericRecordAssembler attribute
    // is left as it is.
    if (!(assembler instanceof Record)) {
      log.info("Inferred " + camelField + " as GenericRecordAssembler");
      settingsMold = settingsMold.updatedSlot(camelField,
          Record.create(1).item(graAttr));
    } else if (!assembler.head().equals(graAttr)) {
      log.warn("Replaced " + camelField +" as GenericRecordAssembler from " +
          assembler.head() + " due to incompatibility with " + replacee);
      settingsMold = settingsMold.updatedSlot(camelField,
          Record.create(1).item(graAttr)); // override old explicit assembler
    }
    return settingsMold;
  }

  protected Record setSwimAvroAssembler(Log log,
                                                Record settingsMold,
                                                String camelField,
                                                Value assembler,
                                                String avroSchema)  {
    // A missing or empty schema is only logged, and the SwimAvroAssembler record is still built
    // with the given value.
    if (avroSchema == null || avroSchema.isEmpty()) {
      log.warn("No avro schema found despite declared avro content type");
    }
    Record saaRecord =
        Record.create(2).attr("valueAssembler",
                "nstream.adapter.avro.SwimAvroAssembler")
            .slot("schema", avroSchema);
    if (!(assembler instanceof Record)) {
      log.info("Inferred " + camelField +" as " + saaRecord);
      settingsMold = settingsMold.updatedSlot(camelField, saaRecord);
    } else {
      log.warn("Explicit valueAssembler " + assembler + " overrides schema " + saaRecord);
    }
    return settingsMold;
  }

  protected Record moldFromProperties(Log log, Properties p, Map<String, Entry> map) {
    Record result = Record.create(8);
    // The tag attribute goes first, so the record is headed like a molded settings object.
    result.attr(tag);
    for (Map.Entry<String, Entry> entry : map.entrySet()) {
      String k = entry.getKey();
      // The camelCase key wins, and the dotted key is read only when it is absent; for example,
      // connectionProvisionName falls back to connection.provision.name. camelToDot runs for every
      // key before the lookup, and its exceptions are not caught here.
      result = entry.getValue().append(log, result, tag, k, p.getProperty(k, p.getProperty(camelToDot(k))));
    }
    return result;
  }

  /**
   * Each uppercase ASCII letter becomes a dot plus its lowercase form, and lowercase letters are
   * copied. Digits, underscores and any other character throw. For example, pollIntervalMillis
   * gives poll.interval.millis.
   */
  protected static String camelToDot(String camel) {
    if (camel == null || camel.isEmpty()) {
      throw new IllegalArgumentException("Input string cannot be null or empty");
    }
    if (!isLowerCase(camel.charAt(0))) {
      throw new IllegalArgumentException("Input string must start with a lowercase character");
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < camel.length(); i++) {
      char c = camel.charAt(i);
      if (isUpperCase(c)) {
        result.append('.').append((char)(c + ('a' - 'A')));
      } else if (isLowerCase(c)) {
        result.append(c);
      } else {
        throw new IllegalArgumentException("char " + c + " at idx " + i + " not camelCase-compatible");
      }
    }
    return result.toString();
  }

  private static boolean isLowerCase(char c) {
    return (c >= 'a' && c <= 'z');
  }

  private static boolean isUpperCase(char c) {
    return (c >= 'A' && c <= 'Z');
  }

  /**
   * Keeps attributes and plain items, and drops only slots whose value is not distinct, that is,
   * absent or extant.
   */
  protected static Record strip(Record input) {
    Record result = Record.create(input.length());
    for (Item i : input) {
      if (i instanceof Slot && !i.toValue().isDistinct()) continue;
      result.add(i);
    }
    return result;
  }

  protected enum Entry {
    LONG {
      @Override
      String type() {
        return "long";
      }

      @Override
      Value mold(String prop) {
        return Value.fromObject(Long.parseLong(prop));
      }
    },
    LONGS {
      @Override
      String type() {
        return "CSV<Long>";
      }

      @Override
      Value mold(String prop) {
        // Splitting "," yields no elements, so the result is absent and append adds no slot. An
        // empty string splits into one empty element, which fails Long.parseLong and is logged.
        // Elements are not trimmed, so "1, 2" also fails.
        String[] split = prop.split(",");
        if (split.length == 0) {
          return Value.absent();
        }
        Record result = Record.create(3);
        for (String s : split) {
          result.item(Long.parseLong(s));
        }
        return result;
      }
    },
    STRING {
      @Override
      String type() {
        return "String";
      }

      @Override
      Value mold(String prop) {
        return Value.fromObject(prop);
      }
    },
    STRINGS {
      @Override
      String type() {
        return "CSV(String)";
      }

      @Override
      Value mold(String prop) {
        // Splits as LONGS does, but keeps the elements as strings, spaces included.
        String[] split = prop.split(",");
        if (split.length == 0) {
          return Value.absent();
        }
        Record result = Record.create(3);
        for (String s : split) {
          result.item(s);
        }
        return result;
      }
    },
    RECON {
      @Override
      String type() {
        return "recon";
      }

      @Override
      Value mold(String prop) {
        return Recon.parse(prop);
      }
    };

    abstract String type();

    abstract Value mold(String prop);

    /**
     * Mutates and returns soFar. A null property or an absent mold adds nothing, and a parse
     * failure is logged with the expected type and skipped, so one bad property does not stop the
     * rest.
     */
    Record append(Log log, Record soFar, String t, String field, String prop) {
      if (prop != null) {
        try {
          Value result = mold(prop);
          if (result.isDefined()) {
            soFar.slot(field, result);
          }
        } catch (Exception e) {
          log.warn("Ignored " + t + "." + field +" configuration " + prop
              + " as it does not yield " + type());
        }
      }
      return soFar;
    }
  }
}
