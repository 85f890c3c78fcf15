/*
 * Keeps key-value pairs in insertion order and hands them out oldest first, like a queue whose
 * entries can also be looked up, replaced or removed by key. A HashMap holds the values and a list
 * holds the keys in order. Every method works on both under one ReentrantLock, so the two stay in
 * step across threads. A failure inside a method is logged and answered with null, false or 0.
 */
package com.zenlenix.database.message.normalmsg;

import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FifoCache<K,V> {
	private final HashMap<K,V> map = new HashMap<K,V>();
	/**
	 * Keys in the order they will be polled, with index 0 as the head; each key of map appears
	 * here exactly once.
	 */
	private final List<K> order = new ArrayList<K>();
	
	private final ReentrantLock lock = new ReentrantLock();
	
	public void clear(){
		try{
			lock.lock();
			
			map.clear();
			order.clear();
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
	}
	
	public boolean containsKey(K key){
		try{
			lock.lock();
			
			return map.containsKey(key);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return false;
	}
	
	public V remove(String key){
		if(key == null){
			return null;
		}
		
		try{
			lock.lock();
			
			if(!map.containsKey(key)){
				return null;
			}
			
			order.remove(key);
			return map.remove(key);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return null;
	}
	
	public K peekKey(){
		try{
			lock.lock();
			
			if(order.size() <= 0){
				return null;
			}
			
			return order.get(0);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return null;
	}
	
	public V peek(){
		try{
			lock.lock();
			
			if(order.size() <= 0){
				return null;
			}
			
			return map.get(order.get(0));
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return null;
	}
	
	public V get(K key){
		if(key == null){
			return null;
		}
		
		try{
			lock.lock();
			
			return map.get(key);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return null;
	}
	
	public V poll(){
		try{
			lock.lock();
			
			if(order.size() <= 0){
				return null;
			}
			
			// Takes the head key out of the list and removes its value from the map in the same
			// locked step, so order and map stay in agreement.
			return map.remove(order.remove(0));
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return null;
	}
	
	public V put(K key,V value,boolean addFirst){
		if(key == null || value == null){
			return null;
		}
		
		try{
			lock.lock();
			
			// An existing key keeps its position and only its value is replaced. With addFirst a
			// new key jumps the queue: order [a, b] plus new key c becomes [c, a, b], so poll
			// returns c's value next.
			if(!map.containsKey(key)){
				if(addFirst){
					order.add(0, key);
				}else{
					order.add(key);
				}
			}
			
			return map.put(key, value);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return null;
	}
	
	public void add(K key,V value){
		put(key,value,false);
	}
	
	public int size(){
		try{
			lock.lock();
			
			return order.size();
		}catch(Exception ex){
			LogUtils.logException(ex);
		}finally{
			lock.unlock();
		}
		
		return 0;
	}
}
