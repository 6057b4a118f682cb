package nstream.adapter.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Function;

import nstream.adapter.common.ingress.AssemblerFactory;
import nstream.adapter.common.ingress.AssemblyException;
import nstream.adapter.common.ingress.ContentAssembler;
import nstream.adapter.common.ingress.ValueAssembler;
import nstream.adapter.common.ingress.XmlContentAssembler;
import nstream.adapter.common.relay.DslInterpret;
import nstream.adapter.common.schedule.DeferrableException;

import swim.api.agent.AgentContext;
import swim.codec.Utf8;
import swim.json.Json;
import swim.recon.Recon;
import swim.structure.Attr;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Slot;
import swim.structure.Text;
import swim.structure.Value;
import swim.util.Log;

/**
 * Static helpers for loading files, assembling content and building settings from use and def
 * configuration. The configuration loaders log and skip bad input rather than throw.
 */
public final class AdapterUtils {

  private AdapterUtils() {
  }


  /*
      Functions for loading files
   */


  /**
   * Load the local file or resource as an input stream of bytes.
   *
   * @param diskPath the path of the file on disk, if available
   * @param clazz the class from which to load the resource
   * @param resourcePath the resource path in the classpath, used if the file on disk cannot be opened
   * @return the input stream of content as bytes
   */
  public static InputStream openFileAsStream(String diskPath, Class<?> clazz, String resourcePath) {
    // A null or empty disk path goes straight to the classpath. An unopenable file also falls back
    // there, so the result is null when neither source exists.
    if (diskPath == null || diskPath.isEmpty()) {
      return openResourceAsStream(resourcePath, clazz);
    }
    try {
      return new FileInputStream(diskPath);
    } catch (IOException ex) {
      return openResourceAsStream(resourcePath, clazz);
    }
  }


  /**
   * Load the local file or resource as an input stream of bytes.
   *
   * @param path the resource path in the classpath
   * @return the input stream for content as bytes
   */
  public static InputStream openFileAsStream(String path, Class<?> clazz) {
    return openFileAsStream(path, clazz, path);
  }


  /**
   * Load the resource as an input stream of bytes from the classloader.  Will return null if resource is not found.
   *
   * @param path the resource path in the classpath
   * @return the input stream for content as bytes
   */
  public static InputStream openResourceAsStream(String path, Class<?> clazz) {
    // The class loader takes the path as an absolute resource name; the Class fallback resolves it
    // relative to the class's package unless it starts with '/'. Null only when both miss.
    InputStream result = clazz.getClassLoader().getResourceAsStream(path);
    return result == null ? clazz.getResourceAsStream(path) : result;
  }


  /*
      Functionality for assembling content
   */

  private static final AssemblerFactory ASSEMBLER_FACTORY;

  static {
    // Built once at class initialization and shared by every static assemble call here.
    ASSEMBLER_FACTORY = new AssemblerFactory();
    ASSEMBLER_FACTORY.registerContentAssembler(new XmlContentAssembler(Value.extant()));
  }

  /**
   * Decode an input stream of raw bytes using the minimal relevant content encoding string.
   *
   * @param encoded the input stream
   * @param minimalContentEncoding the minimal relevant string denoting the content encoding, can be null
   * @return the decoded stream
   * @throws IOException if decompression fails
   */
  public static InputStream decodeStream(InputStream encoded, String minimalContentEncoding) throws IOException {
    return ASSEMBLER_FACTORY.decodeStream(encoded, minimalContentEncoding);
  }

  /**
   * Assemble the input stream of data with the minimal relevant string denoting the content type.
   *
   * @param stream the data to be assembled
   * @param minimalContentType the minimal relevant string denoting the content type, can be null
   * @return the assembled data
   * @throws AssemblyException if assembly fails
   * @throws IOException if decompression fails
   */
  public static Value assembleContent(InputStream stream, String minimalContentType)
      throws AssemblyException, IOException {
    return ASSEMBLER_FACTORY.assemble(stream, minimalContentType);
  }

  /**
   * Assemble the data with the minimal relevant string denoting the content type.
   *
   * @param msg the data to be assembled
   * @param minimalContentType the minimal relevant string denoting the content type, can be null
   * @return the assembled data
   * @throws AssemblyException if assembly fails
   */
  public static Value assembleContent(String msg, String minimalContentType) throws AssemblyException {
    return ASSEMBLER_FACTORY.assemble(msg, minimalContentType);
  }

  /**
   * Assemble the data with the minimal relevant string denoting the content type.
   *
   * @param content the data to be assembled
   * @param minimalContentType the minimal relevant string denoting the content type, can be null
   * @return the assembled data
   * @throws AssemblyException if assembly fails
   */
  public static Value assembleContent(Object content, String minimalContentType) throws AssemblyException {
    // Without a content type the factory is bypassed and the object is converted directly.
    if (minimalContentType == null) return Value.fromObject(content);
    return ASSEMBLER_FACTORY.assembleContent(content, minimalContentType);
  }


  /**
   * Assemble the input data to a Value via the assembler, or convert the input data directly if the assembler is null.
   *
   * @param content the data to be assembled
   * @param assembler the assembler to be used
   * @return the assembled data
   * @throws AssemblyException if assembly fails
   */
  public static Value assembleContent(Object content, ContentAssembler assembler) throws AssemblyException {
    if (assembler == null) return Value.fromObject(content);
    return AssemblerFactory.assembleContent(content, assembler);
  }


  /**
   * Assemble the input data to a Value via the assembler, or convert the input data directly if the assembler is null.
   *
   * @param content the data to be assembled
   * @param assembler the assembler, if needed, to be used
   * @return the assembled data
   * @throws AssemblyException if assembly fails
   */
  public static <V> Value assemble(Object content, ValueAssembler<V> assembler) throws AssemblyException {
    // A null assembler means direct conversion; ContentAssemblers go through the factory helper,
    // and any other assembler receives the content cast to V.
    if (assembler == null) return Value.fromObject(content);
    if (assembler instanceof ContentAssembler) return assembleContent(content, (ContentAssembler) assembler);
    return assembler.assemble((V) content);
  }


  /**
   * Interpret a Swim DSL relay against the scope of an agent with this content ingressed.
   *
   * @param schema the relay schema to interpret
   * @param agentContext the context to interpret against
   * @param scope: the message ingressed from the external system and needing storage into the schema
   * @throws DeferrableException if this relay fails in a manner that might be recoverable
   */
  public static void ingressDslRelay(Value schema, AgentContext agentContext, Value scope) throws DeferrableException {
    // Only a distinct Record can be interpreted; null, absent, extant or scalar schemas are
    // rejected as deferrable before interpretation starts.
    if (schema == null || !schema.isDistinct() || !(schema instanceof Record))
      throw new DeferrableException(schema + " is not DSL-interpretable");

    try {
      DslInterpret.interpret(agentContext, (Record) schema, scope);
    } catch (Exception e) {
      // Any failure during interpretation is rethrown as deferrable with the original as cause, so
      // callers handle a single exception type.
      throw new DeferrableException(schema + " is not DSL-interpretable against scope " + scope, e);
    }
  }



  /*
      Functionality for reading without assembling content
   */

  /**
   * Convert a Value into a String, using the minimal relevant string denoting the content type, if provided, to
   * generate a serialized form that resembles or can be assembled using the same minimal content type string.
   *
   * @param value the data to be assembled
   * @param minimalContentType the minimal relevant string denoting the content type, can be null
   * @return the assembled data
   * @throws UnsupportedOperationException if the content type requires a toolkit that hasn't been implemented yet
   */
  public static String messageDismantle(Value value, String minimalContentType) {
    // Null is mapped to empty because a switch on a null String throws; empty, like any unmatched
    // type, falls to stringValue. Matching is exact and case-sensitive, so "JSON" is not treated
    // as json.
    if (minimalContentType == null) minimalContentType = "";
    switch (minimalContentType) {
      case "xml": throw new UnsupportedOperationException("Xml not yet implemented");
      case "recon": return Recon.toString(value);
      case "json": return Json.toString(value);
      default: return value.stringValue();
    }
  }


  /*
      Helpers for loading configuration
   */

  /**
   * Load a Properties object from file(s) provided via a Record.use value in an agent configuration. Impacted parameter
   * will be updated with the final properties.  This will not update a property if it currently exists and is not null.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param properties the Properties to update with file(s) content, if any
   * @param useDef the use definition to load content from, if any
   */
  public static void loadPropsFromUse(Log log, String name, Properties properties, Value useDef) {
    // Each filename resolved from the use value is read in turn; with the no-overwrite rule, the
    // first file defining a key wins.
    loadFromUse(log, name, properties, useDef,
        (s, p) -> loadPropsFromFile(log, name, p, s));
  }


  /**
   * Load the Properties object from a file.  This will log issues encountered when evaluating files. Parameter
   * properties will be updated with the final properties.  This will not update a property if it is currently set.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param properties the Properties to update with content
   * @param fname the file to read properties from
   */
  private static void loadPropsFromFile(Log log, String name, Properties properties, String fname) {
    // Staging into a separate Properties lets existing keys be kept. Entries read before a failure
    // are still merged below.
    Properties temp = new Properties();
    // A missing file yields a null stream, which makes load throw and lands in the catch below.
    try (InputStream is = openFileAsStream(fname, AdapterUtils.class)) {
      temp.load(is);

    } catch (Exception e) {
      log.warn("Failed to populate " + name + " from file " + fname + ": " + e.getMessage());
      try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
        e.printStackTrace(pw);
        log.warn(sw.toString());

      } catch (IOException e1) {
          // this looks silly but we can't throw here anyway...
      }
    }

    for (String prop : temp.stringPropertyNames()) {
      // Already-defined keys are kept, so values from the caller or from earlier files take
      // precedence over this file.
      if (properties.getProperty(prop) != null) {
        log.debug("Ignored already-defined property " + prop + " when loading from " + fname);
        continue;
      }

      properties.setProperty(prop, temp.getProperty(prop));
    }
  }


  /**
   * Load a Properties object from the Def value specified in the configuration.   An example could be:
   * <pre>{@code
   *    foo: { def: { bar: "baz", qux: @config { env: "QUUX", prop: "q.r.s", def: "quuux" }, } }
   * }</pre>
   *
   * This will log an warning for invalid configurations. For example, if a @config had no env or property configured
   * at runtime nor a default.
   *
   * Parameter properties will be updated with the newly specified properties.  This method will not update currently
   * defined properties.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param properties the Properties to update with content
   * @param defDef the Def to scan for properties defined in the configuration. Non-Record Defs are skipped.
   */
  public static void loadPropsFromDef(Log log, String name, Properties properties, Value defDef) {
    // Absent or extant defs are skipped silently; other non-Record values are skipped with a
    // warning.
    if (!(defDef instanceof Record)) {
      if (defDef.isDistinct()) log.warn("Ignored non-Record def " + defDef + " when loading " + name + " from def");
      return;
    }


    for (Item i : defDef) {
      if (i instanceof Slot) {
        if (!(i.key() instanceof Text)) {
          log.warn("Ignored non-Text Slot key " + i.key() + " when loading " + name + " from def");
          continue;
        }
        String key = i.key().stringValue();
        if (properties.getProperty(key) != null) {
          log.debug("Ignored already-defined property " + key + " when loading " + name + " from def");
          continue;
        }

        // @config values resolve from env, then prop, then the def string; with none of the three
        // the key stays unset.
        if (isConfigFieldMold(i.toValue())) {
          evaluateConfigProp(log, name, i.toValue())
              .ifPresentOrElse(s -> properties.setProperty(key, s), () -> log.warn(
                  "Ignored property " + key + " that had no definition at runtime via " + i.toValue() +
                      " when loading " + name + " from def"));

        } else if (i.toValue().isDistinct() && !(i.toValue() instanceof Record)) {
          // Scalar values are stored by their string form; Records and absent or extant values are
          // not accepted as properties.
          properties.setProperty(key, i.toValue().stringValue());

        } else {
          log.warn("Ignored non-string Slot value " + i.toValue() + " under " + key + " when loading " + name +
              " from def");
        }

      } else {
        log.warn("Ignored non-Slot item " + i + " when loading " + name + " from def");
      }
    }
  }


  /**
   * Return a settings containing with both structural and properties definitions loaded via use and def in input
   * configuration. The tag is used as the settings identifier.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param tag the configuration denominator used to identify the type; the head Attr of conf must carry this key
   * @param conf the configuration to load
   * @param mold a function that transforms a Java Properties object into a Swim Structure.  This is used to convert
   *             property {@literal @}{config} definitions into value slots.
   * @param cast a function that converts a Swim Structure into a settings object. If this input configuration has a
   *             Use or Def, it is applied to the evaluated structure; otherwise it is applied to the input Value as is.
   * @param <S> settings object type
   * @return settings if configuration is valid, null otherwise
   */
  public static <S extends AdapterSettings>
  S settingsFromConf(Log log, String name, String tag, Value conf,
                     Function<Properties, Record> mold, Function<Value, S> cast) {
    // conf must be a Record whose first item is an Attr keyed by tag, e.g. @mySettings{use:
    // "a.properties"} for tag "mySettings"; anything else gives null.
    if (!(conf instanceof Record)) {
      log.warn("Ignored invalid " + name + " configuration " + conf);
      return null;
    }

    if (!(conf.head() instanceof Attr) || !tag.equals(conf.head().key().stringValue(null))) {
      log.warn("Ignored invalid " + name + " configuration " + conf);
      return null;
    }

    Value use = conf.get("use");
    Value def = conf.get("def");
    // With a use or def, cast receives only the rebuilt Record: the tag Attr plus slots from use
    // and def. Other slots of conf are not passed on. Without either, conf is cast unchanged.
    if (use.isDistinct() || def.isDistinct()) {
      Value evaluated = loadConf(log, tag, tag, conf, mold);
      return cast.apply(evaluated);
    }
    return cast.apply(conf);
  }


  /**
   * Load the structure from the Use and Def definitions in the configuration. See loadConf(Log, String, String, Value,
   * Function) to load a configuration into a structure tagged with an Attr.
   *
   * Def fields configured via {@literal @}{config} are evaluated at runtime from env, prop, or their default.
   *
   * This logs warnings and helpful notes when encountering unsupported configuration, such as a non-string Use field,
   * without halting evaluation.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param conf a Record configuration with Use and Def denominators
   * @param mold a function that transforms a Java Properties object into a Swim Structure.  This is used to convert
   *             property {@literal @}{config} definitions into value slots.
   * @return a Record of the Structure defined in configuration and its Use
   */
  public static Record loadConf(Log log, String name, Value conf, Function<Properties, Record> mold) {
    // Use is loaded before def, and def skips keys already present, so files named in use take
    // precedence over def.
    Record result = Record.create();
    loadStructureFromUse(log, name, result, conf.get("use"), mold);
    loadStructureFromDef(log, name, result, conf.get("def"), mold);
    return result;
  }


  /**
   * Load the structure from the Use and Def definitions in the configuration. This adds an Attr with the supplied "tag"
   * to the returned structure.
   *
   * This logs warnings and helpful notes when encountering unsupported configuration, such as a non-string Use field,
   * without halting evaluation.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param tag the key of the Attr added to the returned structure
   * @param conf a Record configuration with Use and Def denominators
   * @param mold a function that transforms a Java Properties object into a Swim Structure.  This is used to convert
   *             property {@literal @}{config} definitions into value slots.
   * @return a Record of the Structure defined via the configuration and its Use, with an Attr tagged with tag
   */
  public static Record loadConf(Log log, String name, String tag, Value conf, Function<Properties, Record> mold) {
    // Same order as the untagged overload; the tag Attr comes first so the result carries the same
    // head Attr as a tagged conf.
    Record result = Record.create().attr(tag);
    loadStructureFromUse(log, name, result, conf.get("use"), mold);
    loadStructureFromDef(log, name, result, conf.get("def"), mold);
    return result;
  }


  static void loadStructureFromUse(Log log, String name, Record structure, Value useDef,
                                   Function<Properties, Record> mold) {
    loadFromUse(log, name, structure, useDef, (s, v) -> loadStructureFromFile(log, name, v, s, mold));
  }


  /**
   * Load the structure from either a recon or a properties file.  This will log issues encountered when evaluating
   * files.
   *
   * Note that this method does not currently evaluate interior Structures for @prop or @env.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param structure the structure to load into
   * @param fname the file to read properties or recon structure from
   * @param mold a function that transforms a Java Properties object into a Swim Structure.
   */
  private static void loadStructureFromFile(Log log, String name, Record structure, String fname,
                                         Function<Properties, Record> mold) {
    try (InputStream is = openFileAsStream(fname, AdapterUtils.class)) {
      // Extensions are matched case-sensitively. A .recon file whose top level does not parse to a
      // Record fails the cast and is logged like any other error.
      if (fname.endsWith(".recon")) {
        loadStructureFromRecord(
            log, name, fname, structure, (Record) Utf8.read(is, Recon.structureParser().blockParser()));

      } else if (fname.endsWith(".properties")) {
        Properties toAdd = new Properties();
        toAdd.load(is);
        loadStructureFromProperties(log, name, fname, structure, toAdd, mold);

      } else {
        log.warn("Ignored file " + fname + " with invalid extension");
      }

    } catch (Exception e) {
      // Only the stack trace is logged; the file is skipped and loading continues with the next
      // source.
      try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
        e.printStackTrace(pw);
        log.warn(sw.toString());

      } catch (IOException e1) {
          // this looks silly but we can't throw here anyway...
      }
    }
  }


  private static void loadStructureFromProperties(Log log, String name, String fname, Record structure,
                                                  Properties input, Function<Properties, Record> moldFromProperties) {
    // Unlike .recon files, these slots overwrite existing ones, so a later .properties file in use
    // replaces values from earlier files. Non-Slot items from the mold are dropped.
    Record toAdd = moldFromProperties.apply(input);
    for (Item i : toAdd) {
      if (i instanceof Slot) {
        structure.updatedSlot(i.key(), i.toValue());
      }
    }
  }


  private static void loadStructureFromRecord(Log log, String name, String fname, Record structure, Record input) {
    for (Item i : input) {
      if (!(i instanceof Slot)) {
        log.warn("Ignored non-Slot Item " + i + " when loading " + name + " from " + fname);
        continue;
      }
      // Keys already present are kept, so earlier use files win over this .recon file.
      if (structure.get(i.key()).isDistinct()) {
        log.debug("Ignored already-defined key " + i.key().stringValue(null) + " when loading " + name + " from " +
            fname);
        continue;
      }
      structure.slot(i.key(), i.toValue());
    }
  }


  private static <V> void loadFromUse(Log log, String name, V accumulator, Value useDef, BiConsumer<String, V> load) {
    if (useDef instanceof Text) {
      load.accept(useDef.stringValue(), accumulator);
      return;
    } else if (useDef instanceof Record) {
      if (isConfigFieldMold(useDef)) {
        evaluateConfigProp(log, name, useDef)
            .ifPresentOrElse(
                s -> load.accept(s, accumulator),
                () -> log.warn("Failed to coerce " + useDef + " into a filename when evaluating " + name)
            );
      } else {
        for (Item i : useDef) {
          if (i instanceof Text) {
            load.accept(i.stringValue(), accumulator);
          } else {
            if (isConfigFieldMold(i.toValue())) {
              evaluateConfigProp(log, name, i.toValue())
                  .ifPresentOrElse(
                      s -> load.accept(s, accumulator),
                      () -> log.warn("Failed to coerce " + i + " into a filename when evaluating " + name)
                  );
            }
          }
        }
      }
    }
  }

  /**
   * Load the Def definitions in the configuration. {@literal @}{config} fields that resolve via env or prop are
   * collected into a temporary Properties object, which is then molded into structure; otherwise their default value
   * is slotted directly. Keys already defined in the structure are not overwritten.
   *
   * @param log a logger to use during property/file evaluation, specified by the agent during evaluation
   * @param name the name of the type going through this process, used in logging statements
   * @param structure the structure to load into
   * @param defDef the Def to scan for fields defined in the configuration. Non-Record Defs are skipped.
   * @param moldFromProperties a function that converts the Properties object into a new structure
   */
  static void loadStructureFromDef(Log log, String name, Record structure, Value defDef,
                                   Function<Properties, Record> moldFromProperties) {
    // Collects env and prop results so they pass through moldFromProperties together after the
    // loop.
    Properties properties = new Properties();

    if (!(defDef instanceof Record)) {
      if (defDef.isDistinct()) log.warn("Ignored non-Record def " + defDef + " when loading " + name);
      return;
    }

    for (Item i : defDef) {
      if (i instanceof Slot) {
        if (!(i.key() instanceof Text)) {
          log.warn("Ignored non-Text Slot key " + i.key() + " when loading " + name + " from def");
          continue;
        }
        String key = i.key().stringValue();
        // Checking properties too matters because resolved @config values are not in structure
        // until the final merge. Without it, a repeated key would overwrite the first resolution.
        if (structure.get(key).isDistinct() || properties.getProperty(key) != null) {
          log.debug("Ignored already-defined key " + key + " when loading " + name + " from def");
          continue;
        }

        if (isConfigFieldMold(i.toValue())) {
          evaluateConfigMold(log, key, i.toValue(), properties, structure);

        } else if (i.toValue().isDistinct()) {
          // Any distinct value, Records included, is slotted as is; unlike loadPropsFromDef,
          // nested structure is kept.
          structure.updatedSlot(key, i.toValue());

        } else {
          log.warn("Ignored non-string Slot value " + i.toValue() + " under " + key + " when loading " + name +
              " from def");
        }

      } else {
        log.warn("Ignored non-Slot item " + i + " when loading " + name + " from def");
      }
    }

    // Molded slots are added only where structure has no value yet, so use entries and directly
    // slotted def values are not replaced.
    Record mold = moldFromProperties.apply(properties);
    for (Item i : mold) {
      if (i instanceof Slot && !structure.get(i.key()).isDistinct()) {
        structure.updatedSlot(i.key(), i.toValue());
      }
    }
  }


  /**
   * @param mold a candidate config Value
   * @return true if the Value is a {@literal @}{config} formatted config
   */
  private static boolean isConfigFieldMold(Value mold) {
    // Matches a Record whose first item is an Attr named config, e.g. @config{env: "X", def: "y"}.
    return mold instanceof Record && mold.head() instanceof Attr &&
        "config".equals(mold.head().key().stringValue(null));
  }


  /**
   * String default, for results that must be a single string such as a filename or property value.
   */
  private static Optional<String> evaluateConfigProp(Log log, String field, Value configMold) {
    ConfigField cf = new ConfigField(
        log, field,
        configMold.get("env").stringValue(null),
        configMold.get("prop").stringValue(null),
        configMold.get("def").stringValue(null));
    return cf.evaluate();
  }


  /**
   * Value default, so a def can keep non-string structure when slotted directly.
   */
  private static void evaluateConfigMold(Log log, String field,
                                         Value configMold, Properties props, Record structure) {
    ConfigField cf = new ConfigField(
        log, field,
        configMold.get("env").stringValue(null),
        configMold.get("prop").stringValue(null),
        configMold.get("def")
    );
    cf.evaluate(props, structure, configMold, field);
  }


  static class ConfigField {
    final Log log;
    final String field;
    final String env;
    final String prop;
    final String def;
    final Value defVal;


    private ConfigField(Log log, String field, String env, String prop, String def, Value defVal) {
      this.log = log;
      this.field = field;
      this.env = env;
      this.prop = prop;
      this.def = def;
      this.defVal = defVal;
    }


    ConfigField(Log log, String field, String env, String prop, String def) {
      this(log, field, env, prop, def, null);
    }


    ConfigField(Log log, String field, String env, String prop, Value def) {
      this(log, field, env, prop, null, def);
    }


    Optional<String> evaluate() {
      // Precedence is env, then prop, then default; the first present value wins.
      return evaluateEnv().or(this::evaluateProp).or(this::evaluateDef);
    }


    void evaluate(Properties properties, Record structure, Value mold, String name) {
      // Env and prop results go into properties, to be molded later; only the default Value is
      // slotted straight into structure. With nothing present, field stays unset and a warning is
      // logged.
      evaluateEnv().or(this::evaluateProp).ifPresentOrElse(s -> properties.setProperty(field, s),
          () -> evaluateDefVal().ifPresentOrElse(v -> structure.slot(field, v), () -> log.warn(
              "Ignored Field " + field + " that had no Value at runtime via " + mold + " when loading " + name)));
    }


    Optional<String> evaluateEnv() {
      // Null or empty names count as unconfigured. A variable set to an empty string is still
      // returned, since only a null lookup falls back.
      if (env == null || env.isEmpty()) return Optional.empty();
      String result = System.getenv(env);
      if (result == null) {
        log.debug("No env configured under " + env + ", falling back");
        return Optional.empty();
      }
      log.info("Used env " + env + " in @config interpretation");
      return Optional.of(result);
    }


    Optional<String> evaluateProp() {
      // Same rule as evaluateEnv: empty names are skipped and only a null lookup falls back.
      if (prop == null || prop.isEmpty()) return Optional.empty();
      String result = System.getProperty(prop);
      if (result == null) {
        log.debug("No prop configured under " + prop + ", falling back");
        return Optional.empty();
      }
      log.info("Used prop " + prop + " in @config interpretation of " + field);
      return Optional.of(result);
    }


    Optional<String> evaluateDef() {
      return def == null ? Optional.empty() : Optional.of(def);
    }


    Optional<Value> evaluateDefVal() {
      return defVal == null || !defVal.isDefined() ? Optional.empty() : Optional.of(defVal);
    }
  }

}
