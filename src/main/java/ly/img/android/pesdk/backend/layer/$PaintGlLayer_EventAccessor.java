/*
 * Binds editor events, keyed by name, to handlers on a PaintGlLayer, so a dispatcher can look a
 * handler up by name through the four getters. Handlers are sorted into three maps, named for the
 * thread they run on, plus one init call. The init call replays both handlers for events the
 * caller reports through hasInitCall. The maps are static, so every accessor instance shares the
 * same handlers.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $PaintGlLayer_EventAccessor implements EventAccessorInterface {

  private final static HashMap<String, Call> synchronyCalls = new HashMap<>();
  private final static HashMap<String, Call> mainThreadCalls;
  private final static HashMap<String, Call> workerThreadCalls;
  private static Call initCall;

  static {
    // A cancelled layer event is handled like lifting the finger: onTouchEnd runs at once, with no
    // thread switch.
    synchronyCalls.put("EditorShowState.CANCELED_LAYER_EVENT", (caller, rawObject, isRevert) -> {
      PaintGlLayer object = (PaintGlLayer) rawObject;
      object.onTouchEnd();
    });

    mainThreadCalls = new HashMap<>();
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (caller, rawObject, isRevert) -> {
      PaintGlLayer object = (PaintGlLayer) rawObject;
      // The EditorShowState is fetched from the caller when the event arrives, not captured
      // earlier, so the layer gets the current transformation.
      object.onWorldTransformationChanged(caller.getStateModel(EditorShowState.class));
    });

    // Nothing is registered here, so getWorkerThreadCalls always returns an empty map.
    workerThreadCalls = new HashMap<>();

    // The transformation update is posted with runOnMainThread to match its main-thread
    // registration. onTouchEnd runs directly, as in the synchrony map.
    initCall = (caller, rawObject, isRevert) -> {
      final PaintGlLayer object = (PaintGlLayer) rawObject;
      if (caller.hasInitCall("EditorShowState.TRANSFORMATION")) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            object.onWorldTransformationChanged(caller.getStateModel(EditorShowState.class));
          }
        });
      }
      if (caller.hasInitCall("EditorShowState.CANCELED_LAYER_EVENT")) {
        object.onTouchEnd();
      }
    };

  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public Call getInitCall() {
    return initCall;
  }
}
