/*
 * Singleton that maps integer event ids to sets of listeners and delivers a string to every
 * listener of an id, synchronously on the caller's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public enum EventBus
{
  instance;

  /**
   * Each id maps to a HashSet, so registering the same listener twice for one id keeps a single
   * entry.
   */
  public SparseArray<HashSet<MessageListener>> listeners;

  EventBus()
  {
    new Handler(Looper.getMainLooper());
    Executors.newFixedThreadPool(1);
    new ConcurrentHashMap<>();
    this.listeners = new SparseArray<>();
  }

  public final void dispatch(int eventId, String message)
  {
    HashSet<MessageListener> listenerSet = this.listeners.get(eventId);
    // Unknown or empty ids do nothing; each listener's boolean result is ignored and does not stop
    // delivery to the others.
    if ((listenerSet != null) && (listenerSet.size() > 0)) {
      Iterator<MessageListener> iterator = listenerSet.iterator();
      while (iterator.hasNext()) {
        MessageListener listener = iterator.next();
        listener.onMessage(message);
      }
    }
  }

  public final synchronized void register(int eventId, MessageListener listener)
  {
    HashSet<MessageListener> listenerSet = this.listeners.get(eventId);
    if (listenerSet == null) {
      listenerSet = new HashSet<>();
      this.listeners.put(eventId, listenerSet);
    }
    // Creates the set on the first registration for an id, under the instance lock.
    listenerSet.add(listener);
  }

  // Removes the listener from event 65283 only.
  public final synchronized void unregister(MessageListener listener)
  {
    HashSet<MessageListener> listenerSet = this.listeners.get(65283);
    if ((listenerSet == null) || (listenerSet.size() <= 0)) return;
    listenerSet.remove(listener);
  }

  public static abstract interface MessageListener
  {
    public abstract boolean onMessage(String message);
  }
}
