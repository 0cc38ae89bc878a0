/*
 * Part of the engine stand-in's host set-up (see EngineStandIn). On a device, HansaActivity's
 * ProcessEvents runs a nested Looper.loop() on the main thread and ends it by quitting the main
 * looper, which throws out of the loop. Robolectric's main looper takes any exception thrown out of
 * Looper.loop() for a crash of the main thread, and its quit filter shuts the looper's control down,
 * so here that quit ends the nested loop as a quit ends a loop (its next message is none) and puts
 * the control back. The main queue itself stays open, as on a device.
 */
package com.rennevo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import java.lang.reflect.Field;
import java.util.Collection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MessageQueue.class)
public class HostMessageQueue extends ShadowPausedMessageQueue {
    @RealObject
    private MessageQueue queue;
    private boolean endNestedLoop;

    @Implementation
    @Override
    protected void quit(boolean safe) {
        if (queue == Looper.getMainLooper().getQueue()) {
            endNestedLoop = true;
            resumeControl();
        } else
            super.quit(safe);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void resumeControl() {
        try {
            Object looper = Shadow.extract(Looper.getMainLooper());
            Field f = looper.getClass().getDeclaredField("looperControlService");
            f.setAccessible(true);
            Object control = f.get(looper);
            Field state = control.getClass().getDeclaredField("state");
            state.setAccessible(true);
            state.set(control, Enum.valueOf((Class) state.getType(), "PAUSED"));
            Field queue = control.getClass().getDeclaredField("controlQueue");
            queue.setAccessible(true);
            ((Collection<?>) queue.get(control)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Message next() {
        if (endNestedLoop) {
            endNestedLoop = false;
            return null;
        }
        return reflector(QueueReflector.class, queue).next();
    }

    @ForType(MessageQueue.class)
    interface QueueReflector {
        @Direct
        Message next();
    }
}
