package ly.img.android.pesdk.backend.model;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Calls of one listener class, keyed by event name, and the call that runs when it registers.
 */
public interface EventAccessorInterface {
  interface Call {
    void call(StateHandler caller, Object rawObject, boolean isRevert);
  }

  Map<String, Call> getSynchronyCalls();

  Map<String, Call> getMainThreadCalls();

  Map<String, Call> getWorkerThreadCalls();

  /**
   * Runs when the listener registers.
   */
  Call getInitCall();
}
