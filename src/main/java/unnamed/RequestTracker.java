/*
 * Holds an ordered list of ids and a set of ids marked as tracked, each wrapped as a synchronized
 * collection. Callers ask where an id sits in the list (first, the ids before it, the ids after
 * it) and whether every id ahead of it is tracked.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 请求跟踪器
 */
public final class RequestTracker
{
  // 已标记的广告id
  public Set<String> shownKeys;

  // 请求序列
  public List<String> playlist;

  /**
   * ids is copied into a new list, so later changes to the caller's list do not show here.
   */
  public RequestTracker(List<String> ids)
  {
    // 初始化
    this.shownKeys = Collections.synchronizedSet(new HashSet<String>());

    // 初始化
    this.playlist = Collections.synchronizedList(new ArrayList<String>());
    synchronized (this.playlist)
    {
      // 清空
      this.playlist.clear();

      // 添加请求序列
      this.playlist.addAll(ids);
    }
  }

  public final void track(String unitId)
  {
    // Null ids are ignored, and re-tracking an id changes nothing.
    if(unitId != null && !shownKeys.contains(unitId))
    {
      synchronized (shownKeys)
      {
        shownKeys.add(unitId);
      }
    }
  }

  public final void untrack(String unitId)
  {
    if(unitId != null && shownKeys.contains(unitId))
    {
      synchronized (shownKeys)
      {
        shownKeys.remove(unitId);
      }
    }
  }

  public final boolean isFirst(String unitId)
  {
    // False on an empty list or null id. Otherwise it compares with element 0 only.
    return (playlist.size() != 0) && (unitId != null) && unitId.equals(playlist.get(0));
  }

  public final boolean isTracked(String unitId)
  {
    if(unitId == null)
    {
      return false;
    }

    return shownKeys.contains(unitId);
  }

  public final Set<String> itemsBefore(String unitId)
  {
    Set<String> result = new HashSet<>();
    // An empty list, a null id, or an id not in the list all give an empty set.
    if(playlist.size() == 0 || unitId == null)
    {
      return result;
    }

    if(!playlist.contains(unitId))
    {
      return result;
    }

    // Iterating a synchronizedList must hold its lock by hand, which the wrapper does not do for
    // iteration.
    synchronized (playlist)
    {
      for(String id : playlist)
      {
        if(id == null)
        {
          // 跳过空
          continue;
        }

        // Stops at the first occurrence. Example: for [a, b, c], itemsBefore("c") is {a, b}.
        if(unitId.equals(id))
        {
          // 遇到自身时结束当前迭代
          break;
        }

        result.add(id);
      }
    }

    return result;
  }

  public final Set<String> itemsAfter(String unitId)
  {
    Set<String> result = new HashSet<>();
    if(playlist.size() == 0 || unitId == null)
    {
      return result;
    }

    if(!playlist.contains(unitId))
    {
      return result;
    }

    boolean foundMyself = false;

    synchronized (playlist)
    {
      for(String id : playlist)
      {
        if(id == null)
        {
          // 跳过空
          continue;
        }

        // Every copy of unitId is skipped, and collecting starts after the first one. For [a, b,
        // c], itemsAfter("a") is {b, c}.
        if(unitId.equals(id))
        {
          // 遇到自身时标记
          foundMyself = true;
          continue;
        }

        /*
         * 当找到自身时，开始将之后的结果记录到集合
         */
        if(foundMyself)
        {
          result.add(id);
        }
      }
    }

    return result;
  }

  /**
   * True when every id ahead of unitId has been tracked, so unitId is next in line.
   */
  public final boolean allTrackedBefore(String unitId)
  {
    // For the first id, or an id not in the list, the set is empty, so the result is true.
    return shownKeys.containsAll(itemsBefore(unitId));
  }

  /**
   * A source may be loaded again while it has not reported back.
   */
  public final boolean canRetry(String unitId)
  {
    return !isTracked(unitId);
  }

  public final void clear()
  {
    // Only tracked marks are dropped, and the playlist stays.
    shownKeys.clear();
  }

  public final void setIdList(List<String> ids)
  {
    // Clearing and refilling under one lock means an iterating reader never sees a half-built
    // list.
    synchronized (playlist)
    {
      playlist.clear();
      playlist.addAll(ids);
    }
  }

}
