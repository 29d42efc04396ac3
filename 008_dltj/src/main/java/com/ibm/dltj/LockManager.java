package com.ibm.dltj;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This class provides thread-safe management of read and write locks held by
 * threads.
 */
public class LockManager
{
	/**
	 * The copyright message.
	 * @return The copyright message.
	 */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2013.\n\n";
    }
	
	/** Set once closing has started; no new locks are granted afterwards. */
	private boolean isClosing = false;
	/**
	 * This records the kind of lock held by the current owners. It is reset to false whenever
	 * owners becomes empty.
	 */
	private boolean isWriteLock;
	
	/** 
	 * A set containing the identifier of threads which currently hold read and/
	 * or write locks 
	 */
	HashSet<Thread> owners = new HashSet<Thread>(11);
	
	/**
	 * These are separate monitors so that releases can wake waiting writers and waiting readers
	 * independently.
	 */
	Object readLockObject = new Object();
	Object writeLockObject = new Object();
	
	/**
	 * Traverse the list of locks held by threads, and remove any from the list 
	 * which are no longer alive. If your application does not provide a 
	 * reasonable means of ensuring that all locks are released by threads, make 
	 * sure you regularly 'close' your reader and writer resources, which in turn
	 * will release the lock.
	 */
	private void removeDeadOwners()
	{
	    // Callers already hold this monitor. Threads that ended without unlocking would otherwise
	    // stay in owners and block every later lock request forever.
	    if ( owners.size() > 0 )
	    {
	        Iterator<Thread> iter = owners.iterator();
	        while (iter.hasNext() ) 
	        {
	            Thread th = iter.next();
	            if ( !th.isAlive() )
	            {
	                iter.remove();
	            }
	        }
	    }	    
	}
	
	/**
	 * Marks this manager as closing and blocks until all lock owners have
	 * released their locks.
	 * <br>
	 * Note: There must be a lockClose()/unlockRead() or lockClose()/unlockWrite()
	 * for every active client
	 * @throws DLTException The operation failed; invalid input.
	 */
	public void lockClose() throws DLTException
	{	    
	    /* get lock -  we wait until all clients are operational  */
	    while ( true )
	    {
	        // This is set before owners is checked, so new lockRead/lockWrite requests are refused
	        // while closing waits.
	        isClosing = true;
	        
	        synchronized ( this ) 
	        {
	            if ( owners.size() == 0 )
	                break; /* all delivered ok */
	        
	            /* Wait about a second. If an exception occurs, we just continue to wait. */
	            try 
	            {
	                // wait releases the monitor so unlock calls can proceed. Owners are rechecked
	                // about every second, interrupts are ignored, and the method returns only once
	                // owners is empty.
	                this.wait(1000);
	            }
	            catch (InterruptedException e) 
	            {/* ignore */}

	            removeDeadOwners();
	        }
	    }
	}
	
	/**
	 * Locks the state for updates via the current resource; no clients may either 
	 * read or write to the list of existing threads. This operation may block 
	 * until all writers preceding this request have completed and released the 
	 * lock.
	 * <br>
	 * Note: for every lockWrite() a unlockWrite() or releaseLock() needs to be 
	 * called.
	 * @throws DLTException The operation failed; invalid input.
	 */
	public void lockWrite() throws DLTException
	{
		boolean ok = false;
	    long timeout = 0;
	    
	    /* get lock - there might be other readers/writers waiting*/
	    while ( ok == false ) 
	    {
	        synchronized ( this ) 
	        {
	            if ( isClosing == true ) 
	            {    
	                throw new DLTException(Messages.getString("lock.closing"));
	            }
	            // A write lock is granted only when no thread holds any lock, read or write. The
	            // sweep for dead owners runs only after at least one wait.
	            if ( owners.size() == 0 )
	            {
	                /* fine, it's our */
	                Thread me = Thread.currentThread();
	                ok = !owners.add(me);
	                isWriteLock = true;
	                if ( ok ) 
	                {
	                    /* this thread was already an owner */
	                    throw new DLTException(Messages.getString( "lock.lock") );
	                }
	                return; // we are done here then
	            }
	            else
	            {
	                // we need to wait for our turn.
	                if ( timeout > 0 )               
	                    removeDeadOwners();
	            }
	            
	        }
	        
	        synchronized ( writeLockObject ) 
            {
	            try 
                {
	                // The wait is bounded at 10 seconds, so a missed notify only delays the
	                // recheck. An interrupt aborts a writer with an exception, whereas readers at
	                // 952 keep waiting.
	                writeLockObject.wait( 10000 );
                }
	            catch (InterruptedException e) 
                {    	                
                    throw new DLTException( Messages.getString( "lock.get" ));
                }
	            timeout++;
	        }
	    } 
	}
	
	/**
	 * Locks the state for query from the current resource; no clients may 
	 * 'write lock' this resource, but multiple 'read locks' may be acquired. This
	 * operation may block until all writers preceding this request have
	 * completed and released the lock.
	 * <br>
	 * Note: for every lockRead() a unlockRead() or releaseLock() needs to be 
	 * called.
	 * @throws DLTException The operation failed; invalid input.
	 */
	public void lockRead() throws DLTException
	{    
	    boolean ok = false;
	    long timeout = 0;
	    
	    /* get lock - there might be other readers/writers waiting*/
	    while ( ok == false )
	    {
	        synchronized ( this ) 
	        {
	            if ( isClosing == true ) 
	            {    
	                throw new DLTException(Messages.getString("lock.closing"));
	            }
	            // A read lock is granted when nobody holds a lock or when all holders are readers,
	            // so readers share the lock. A thread that already owns it gets an exception and
	            // keeps its existing lock.
	            if ( owners.size() == 0 || !isWriteLock )
	            {
	                /* fine, it's our or we are ok with other readers as well*/
	                Thread me = Thread.currentThread();
	                ok = !owners.add(me);
	                isWriteLock = false;
	               
	                synchronized (readLockObject) 
	                {
	                    // Each granted reader wakes one more waiting reader, so a queue of readers
	                    // is admitted one after another.
	                    readLockObject.notify();
                    }
	                
	                if ( ok ) 
	                {
	                    /* this thread was already an owner */
	                    throw new DLTException(Messages.getString("lock.lock"));
	                }
	                
	                // we are done here then
	                return;
	            }
	            else
	            {
	                if ( timeout > 0 ) 
	                {
	                    removeDeadOwners();
	                }
	            }
	        }
	           
	        synchronized ( readLockObject ) 
	        {
	            try 
	            {
	                readLockObject.wait(10000);
	            }
	            catch (InterruptedException e) 
	            {
	            }            
	            timeout++;
	        }
	    }
	}    
	
	/**
	 * Informs the server that this thread of execution no longer needs to hold 
	 * this read lock.
	 * @throws DLTException The operation failed; invalid input.
	 */
	synchronized public void unlockRead() throws DLTException
	{
	    boolean error = false;
	    
	    // This throws whenever a write lock is held, whichever thread holds it. releaseLock works
	    // for either kind.
	    if ( isWriteLock ) 
	    {             
	        throw new DLTException( Messages.getString( "lock.read" ));
	    }
	    
	    // The thread is removed and waiters are notified before any error is raised, so a thread
	    // that did not own the lock still triggers the wake-ups.
	    boolean ok = !owners.remove(Thread.currentThread());
	    
	    // When the last owner leaves, one writer and one reader are woken. While readers remain,
	    // only readers are woken.
	    if ( owners.size() == 0 ) 
	    {
            isWriteLock = false;
            
            synchronized ( writeLockObject ) { writeLockObject.notify(); }            
            synchronized ( readLockObject ) { readLockObject.notify(); }
            
	    }
	    else if ( isWriteLock == false ) 
	    {
            synchronized ( readLockObject ) { readLockObject.notify(); }
	    }
	    	    
	    if ( ok ) 
	    {
	        error = true;
	    }
	    
	    if (error) 
	    {    
	        throw new DLTException( Messages.getString( "lock.unlock" ));
	    }
	    
	}
	
	/**
	 * Informs the server that this thread of execution no longer needs to hold 
	 * this write lock.
	 * @throws DLTException The method failed; invalid input.
	 */
	synchronized public void unlockWrite() throws DLTException
	{
	    boolean error = false;
	    
	    if ( !isWriteLock )
        {             
            throw new DLTException( Messages.getString( "lock.write" ));
        }
	    
	    boolean ok = !owners.remove(Thread.currentThread());
	    
	    if ( owners.size() == 0 ) 
	    {
            isWriteLock = false;
            
            synchronized ( writeLockObject ) { writeLockObject.notify(); }            
            synchronized ( readLockObject ) { readLockObject.notify(); }            
	    }
	    else if ( isWriteLock == false ) 
	    {        
            synchronized ( readLockObject ) { readLockObject.notify(); }            
	    }
	    
	    if ( ok ) 
	    {
	        error = true;
	    }
	    
	    if (error) 
	    {    
	        throw new DLTException( Messages.getString( "lock.unlock" ));
	    }
	    
	}
	
	/**
	 * Informs the server that this thread of execution no longer needs to hold 
	 * a lock of either 'read' or 'write' flavor.
     * @throws DLTException The operation failed; invalid input.
	 */
	synchronized public void releaseLock() throws DLTException
	{
	    boolean error = false;
	    
	    // Unlike unlockRead and unlockWrite, this does not check the lock kind.
	    boolean ok = !owners.remove(Thread.currentThread());
	    
	    if ( owners.size() == 0 )
	    {
            isWriteLock = false;
            
            synchronized ( writeLockObject ) {writeLockObject.notify();}
            
            synchronized ( readLockObject ) {readLockObject.notify();}
	    }
	    else if ( isWriteLock == false ) 
	    {
	        synchronized ( readLockObject ) {readLockObject.notify(); }            
	    }
	    
	    if ( ok ) 
	    {
	        error = true;
	    }
	    
	    if (error) 
	    {    
	        throw new DLTException( Messages.getString( "lock.unlock" ));
	    }
	}
	
	/**
	 * Check if this thread is an owner of the current lock
	 * @return  true if this thread is the lock owner
	 */
	synchronized public boolean isOwner()
	{
	    return owners.contains(Thread.currentThread());
	}

	/**
	 * Check if this object is in the process of closing 
	 * @return  true if isClosing is set to true
	 */
	synchronized public boolean isClosing()
	{
	    return isClosing;
	}
}
