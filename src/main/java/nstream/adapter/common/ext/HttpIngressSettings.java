/*
 * Holds, in final fields, HTTP polling settings: a first-poll delay, a timeout, a poll interval,
 * request headers, content encoding and type overrides, an endpoint URL and a relay schema. The
 * settings map to Recon records tagged httpIngressSettings through a form built on first use. One
 * shared instance with default values is exposed through defaultSettings.
 */
package nstream.adapter.common.ext;

import java.util.Map;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("httpIngressSettings")
public class HttpIngressSettings implements AdapterSettings {

  private final long firstPollDelayMillis;
  private final long timeoutMillis;
  private final long pollIntervalMillis;
  /**
   * Stored as the reference passed in, and null in the defaults.
   */
  private final Map<String, String> headers;
  private final String contentEncodingOverride;
  private final String contentTypeOverride;
  private final String endpointUrl;
  private final Value relaySchema;

  public HttpIngressSettings(long firstPollDelayMillis,
                             long timeoutMillis,
                             long pollIntervalMillis,
                             Map<String, String> headers,
                             String contentEncodingOverride,
                             String contentTypeOverride,
                             String endpointUrl,
                             Value relaySchema) {
    this.firstPollDelayMillis = firstPollDelayMillis;
    this.timeoutMillis = timeoutMillis;
    this.pollIntervalMillis = pollIntervalMillis;
    this.headers = headers;
    this.contentEncodingOverride = contentEncodingOverride;
    this.contentTypeOverride = contentTypeOverride;
    this.endpointUrl = endpointUrl;
    this.relaySchema = relaySchema;
  }

  public long firstPollDelayMillis() {
    return firstPollDelayMillis;
  }

  public long timeoutMillis() {
    return timeoutMillis;
  }

  public long pollIntervalMillis() {
    return pollIntervalMillis;
  }

  public Map<String, String> headers() {
    return headers;
  }

  public String contentEncodingOverride() {
    return contentEncodingOverride;
  }

  public String contentTypeOverride() {
    return contentTypeOverride;
  }

  public String endpointUrl() {
    return endpointUrl;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  /**
   * Defaults: the first poll comes after 2000 ms, with a 10000 ms timeout and 10000 ms between
   * polls. Headers, both overrides, the endpoint and the relay schema are null.
   */
  public HttpIngressSettings() {
    this(2000L, 10000L, 10000L, null, null, null, null, null);
  }

  public <T> Output<T> debug(Output<T> output) {
    // Prints a chained of() expression with one call per field, each labelled by its field name.
    output = output.write("HttpIngressSettings").write('.').write("of").write('(').write(')').write('.').write("firstPollDelayMillis").write('(').debug(this.firstPollDelayMillis).write(')').write('.').write("timeoutMillis").write('(').debug(this.timeoutMillis).write(')').write('.').write("pollIntervalMillis").write('(').debug(this.pollIntervalMillis).write(')').write('.').write("headers").write('(').debug(this.headers).write(')').write('.').write("contentEncodingOverride").write('(').debug(this.contentEncodingOverride).write(')').write('.').write("contentTypeOverride").write('(').debug(this.contentTypeOverride).write(')').write('.').write("endpointUrl").write('(').debug(this.endpointUrl).write(')').write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  /**
   * Built on the first call to form, from this class and its httpIngressSettings tag.
   */
  @Kind
  private static Form<HttpIngressSettings> FORM;

  public static Form<HttpIngressSettings> form() {
    if (FORM == null) {
      FORM = Form.forClass(HttpIngressSettings.class);
    }
    return FORM;
  }

  /**
   * Created during class initialisation from the no-argument defaults, and defaultSettings returns
   * this same instance on every call.
   */
  private static final HttpIngressSettings DEFAULT = new HttpIngressSettings();
  public static HttpIngressSettings defaultSettings() {
    return DEFAULT;
  }
}
