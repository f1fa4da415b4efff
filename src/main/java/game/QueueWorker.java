package game;

/**
 * Loop for the worker thread. It holds the owner's lock except while await() releases it, waits on
 * taskReady until a task is pending, runs it, and then signals slotFree.
 */
final class QueueWorker implements Runnable
{
    private WorkerThread owner;
    QueueWorker(WorkerThread owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            owner.lock.lock();

            while(!owner.stopped.get())
            {
                while(owner.pending == null) owner.taskReady.await();

                try
                {
                    // An exception from a task is printed and swallowed so the worker keeps
                    // running.
                    owner.pending.run();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // The task is released before slotFree is signalled, so a waiting submitter sees a
                // free slot. All waiters wake, as one that runs its task in place leaves the slot
                // free for the next.
                WorkerThread.releaseTask(owner);
                owner.slotFree.signalAll();
            }
        }
        catch(InterruptedException e)
        {
            // Interruption ends the worker. The finally block still releases the lock.
            return;
        }
        finally
        {
            owner.lock.unlock();
        }
    }
}
