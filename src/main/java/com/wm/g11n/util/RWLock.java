package com.wm.g11n.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * reader/writer lock: any number of readers or a single writer
 * each request must be followed by the matching done call on the same thread
 */

public class RWLock
{
    private final ReentrantReadWriteLock m_Lock = new ReentrantReadWriteLock();

    public void readRequest()   {m_Lock.readLock().lock();}
    public void readDone()      {m_Lock.readLock().unlock();}
    public void writeRequest()  {m_Lock.writeLock().lock();}
    public void writeDone()     {m_Lock.writeLock().unlock();}
}
