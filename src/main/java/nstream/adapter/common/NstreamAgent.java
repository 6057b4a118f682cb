/*
 * Base Swim agent that hands logging, an HTTP summary lane and staged task scheduling to three
 * amenity objects, each built with a reference to this agent. The log methods go to
 * LabeledLogAmenity. Requests on the "api/laneSummary" HTTP lane are decoded and answered by
 * SummaryAmenity. Every StageService method forwards its arguments unchanged to StageAmenity,
 * which does the actual scheduling and exception handling.
 */
package nstream.adapter.common;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import nstream.adapter.common.amenity.LabeledLogAmenity;
import nstream.adapter.common.amenity.StageAmenity;
import nstream.adapter.common.amenity.SummaryAmenity;
import nstream.adapter.common.schedule.StageService;

import swim.api.SwimLane;
import swim.api.agent.AbstractAgent;
import swim.api.http.HttpLane;
import swim.codec.Decoder;
import swim.concurrent.TaskRef;
import swim.concurrent.TimerRef;
import swim.http.HttpRequest;
import swim.http.HttpResponse;

public class NstreamAgent extends AbstractAgent implements StageService {

  protected final LabeledLogAmenity labeledLog;
  protected final SummaryAmenity summary;
  protected final StageAmenity stageAmenity;


  /**
   * The lane field initializer runs before this body, but its method references read summary only
   * when a request arrives, and by then summary is assigned.
   */
  public NstreamAgent() {
    this.labeledLog = new LabeledLogAmenity(this);
    this.summary = new SummaryAmenity(this);
    this.stageAmenity = new StageAmenity(this);
  }


  @Override
  public void trace(Object message) {
    // Sends agent logging through the labeled amenity instead of the AbstractAgent default path.
    labeledLog.trace(message);
  }


  public void debug(Object message) {
    labeledLog.debug(message);
  }


  @Override
  public void info(Object message) {
    labeledLog.info(message);
  }


  public void warn(Object message) {
    labeledLog.warn(message);
  }


  public void error(Object message) {
    labeledLog.error(message);
  }


  public void fail(Object message) {
    labeledLog.fail(message);
  }



  /*
      Summary Amenity
   */


  @SwimLane("api/laneSummary")
  protected HttpLane<?> apiLaneSummary =
      httpLane().decodeRequest(this::apiLaneSummaryDecodeRequest).doRespond(this::apiLaneSummaryDoRespond);

  /**
   * Protected hooks bound into the lane, so a subclass can override how requests are decoded or
   * answered without declaring the lane again.
   */
  protected Decoder<Object> apiLaneSummaryDecodeRequest(HttpRequest<?> request) {
    return summary.apiLaneSummaryDecodeRequest(request);
  }

  protected HttpResponse<?> apiLaneSummaryDoRespond(HttpRequest<?> request) {
    return summary.apiLaneSummaryDoRespond(request);
  }


  /*
      Stage Amenity
   */

  @Override
  public void execute(Runnable logic) {
    // This and the scheduling methods below forward unchanged to StageAmenity, which holds all
    // timing and run logic.
    stageAmenity.execute(logic);
  }

  @Override
  public void executeNonblocking(Runnable logic) {
    stageAmenity.executeNonblocking(logic);
  }

  @Override
  public TimerRef schedule(Supplier<TimerRef> timerSupplier, long delay, StageService.StageRunnable logic) {
    return stageAmenity.schedule(timerSupplier, delay, logic);
  }

  @Override
  public TimerRef scheduleAtFixedRate(Supplier<TimerRef> timerSupplier, long initialDelay, long period,
                                      StageService.StageRunnable logic) {
    return stageAmenity.scheduleAtFixedRate(timerSupplier, initialDelay, period, logic);
  }

  @Override
  public TimerRef scheduleWithFixedDelay(Supplier<TimerRef> timerSupplier, long initialDelay, long delay,
                                         StageService.StageRunnable logic) {
    return stageAmenity.scheduleWithFixedDelay(timerSupplier, initialDelay, delay, logic);
  }

  @Override
  public <V> TimerRef scheduleWithInformedBackoff(Supplier<TimerRef> timerSupplier, long initialDelay,
                                                  BiFunction<V, Long, Long> nextBackoff, Function<V, Boolean> resetBackoff,
                                                  long defaultBackoff, StageService.StageCallable<V> inform,
                                                  StageService.StageConsumer<V> finalize) {
    // All seven arguments are passed through in the same order, including the backoff functions
    // and the inform and finalize callbacks.
    return stageAmenity.scheduleWithInformedBackoff(
        timerSupplier, initialDelay, nextBackoff, resetBackoff, defaultBackoff, inform, finalize);
  }

  @Override
  public TaskRef prepareLoop(Supplier<TaskRef> taskSupplier, StageService.StageRunnable logic) {
    return stageAmenity.prepareLoop(taskSupplier, logic);
  }

  @Override
  public void handleDeferrableException(Exception e) {
    // Deferrable failures, such as those from relay interpretation, are left to the stage amenity
    // to handle.
    stageAmenity.handleDeferrableException(e);
  }
}
