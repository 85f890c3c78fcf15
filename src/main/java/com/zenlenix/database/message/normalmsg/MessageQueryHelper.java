/*
 * Runs message tasks one at a time on a single background thread, in the order they were added.
 * addTask puts a task into a FIFO waiting queue and wakes the worker; the worker takes the head,
 * records it as running, executes it and then drops it. Both hand-offs and cancelTask go through
 * the same lock, so a task being cancelled is found either waiting, where it is dropped, or
 * running, where its cancel flag is set. shutdown stops the loop and interrupts the worker.
 */
package com.zenlenix.database.message.normalmsg;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MessageQueryHelper {
	
	private static final String THREAD_NAME_PREFIX = "messageQueryHelperTp_";
	
	private static final int THREAD_POOL_SIZE = 1;
	
	private volatile boolean stopped = false;
	private FifoCache<String,MessageTask> waitingTasks = new FifoCache<String,MessageTask>();
	private Map<String,MessageTask> runningTasks = new ConcurrentHashMap<String, MessageTask>();
	
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	
	private ExecutorService executor;
	
	public MessageQueryHelper(){
		executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE,new ThreadFactory() {
			
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r,THREAD_NAME_PREFIX+MessageQueryHelper.this.hashCode());
			}
		});
		
		// The single worker is started at construction and loops until shutdown.
		executor.execute(new QueryWorker());
	}
	
	private void logQueueState(){
		LogUtils.debug(getClass().getSimpleName(), "WaitingTask size = "+waitingTasks.size()+",   runningTask size = "+runningTasks.size());
	}
	
	private class QueryWorker implements Runnable{

		@Override
		public void run() {
			while(!stopped){
				try{
					MessageTask task;
					
					try{
						lock.lock();
						
						// A plain check rather than a loop: after a wake-up the queue may be empty
						// again, which the poll below answers with null before the loop goes
						// round.
						if(waitingTasks.size() <= 0){
							logQueueState();
							
							notEmpty.await();
						}
					}catch(Exception ex){
						// shutdownNow interrupts await(); once stopped, that interruption is
						// expected and is not logged.
						if(!stopped){
							LogUtils.logException(ex);
						}
					}finally{
						lock.unlock();
					}
					
					if(stopped){
						break;
					}
					
					// Taken and registered under the lock so cancelTask always finds the task in
					// one of the two maps.
					lock.lock();
					try{
						task = waitingTasks.poll();
						if(task != null){
							runningTasks.put(task.taskId, task);
						}
					}finally{
						lock.unlock();
					}
					
					if(task != null){
						try{
							// Removed in finally even when execute() throws.
							task.execute();
						}catch(Exception ex){
							LogUtils.logException(ex);
						}finally{
							runningTasks.remove(task.taskId);
						}
					}
					
					logQueueState();
				}catch(Exception ex){
					LogUtils.logException(ex);
				}
			}
		}
		
	}
	
	public void addTask(MessageTask task){
		if(task != null && !task.cancelled){
			try{
				lock.lock();
				
				// A task whose taskId is already waiting replaces that entry's value but keeps its
				// place in the queue.
				waitingTasks.add(task.taskId, task);
				logQueueState();
				
				notEmpty.signalAll();
			}catch(Exception ex){
				LogUtils.logException(ex);
			}finally{
				lock.unlock();
			}
		}
	}
	
	public void cancelTask(String taskId){
		if(!TextUtils.isEmpty(taskId)){
			lock.lock();
			try{
				if(waitingTasks.containsKey(taskId)){
					waitingTasks.remove(taskId);
				}else if(runningTasks.containsKey(taskId)){
					MessageTask task = runningTasks.get(taskId);
					// A running task is not interrupted; cancel() only sets its cancelled flag.
					if(task != null){
						task.cancel();
					}
				}
			}finally{
				lock.unlock();
			}
		}
	}
	
	public void shutdown(){
		stopped = true;
		
		waitingTasks.clear();
		runningTasks.clear();
		
		executor.shutdownNow();
		executor = null;
		waitingTasks = null;
		runningTasks = null;
	}
}
