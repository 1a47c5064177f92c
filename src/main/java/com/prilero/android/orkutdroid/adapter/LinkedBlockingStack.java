/*
 * Makes LinkedBlockingDeque behave as a blocking LIFO stack. All four insertion methods overridden
 * here push at the head, and the inherited take and poll also remove from the head, so the newest
 * element comes out first.
 */
package com.prilero.android.orkutdroid.adapter;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A Deque implementation which behaves LIFO.
 *
 */
public final class LinkedBlockingStack<E> extends LinkedBlockingDeque<E> {

  /**
   * With no capacity given, the deque is bounded at Integer.MAX_VALUE, so add throws only once
   * that is reached.
   */
  public LinkedBlockingStack() {
    super();
  }

  @Override
  public boolean add(E e) {
    if (!offerFirst(e)) {
      throw new IllegalStateException("Deque full");
    }
    return true;
  }

  @Override
  public boolean offer(E e) {
    return offerFirst(e);
  }

  @Override
  public void put(E e) throws InterruptedException {
    putFirst(e);
  }

  @Override
  public boolean offer(E e, long timeout, TimeUnit unit)
      throws InterruptedException {
    return offerFirst(e, timeout, unit);
  }
}
