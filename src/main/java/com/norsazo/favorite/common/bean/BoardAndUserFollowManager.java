/*
 * Process-wide singleton that broadcasts follow and unfollow events to registered observers.
 * Callers register with addObserver and unregister with removeObserver. doFollowChange calls every
 * observer while holding the manager's lock, walking from the newest observer back to the oldest.
 */
package com.norsazo.favorite.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理用户涉及到的多个页面关于关注的订阅或监听
 *
 */
public class BoardAndUserFollowManager {
	private static BoardAndUserFollowManager instance = new BoardAndUserFollowManager();
	private BoardAndUserFollowManager() {}
	public static BoardAndUserFollowManager getInstance() {
		return instance;
	}
	
	/**
	 * Guarded by the manager's monitor. Duplicates are allowed, so an observer added twice is
	 * notified twice.
	 */
	List<FollowChangeObserver> observers = new ArrayList<BoardAndUserFollowManager.FollowChangeObserver>();
	
	public void doFollowChange(int operation, boolean change, int followUserFirstly) {
		synchronized (this) {
			// The backward walk lets an observer remove itself inside its callback without another
			// observer being skipped. The lock is reentrant, so that removal does not block.
			for (int i = observers.size() - 1; i >= 0; i--) {
				observers.get(i).onFollowChange(operation, change, followUserFirstly);
			}
		}
	}
	
	public synchronized void addObserver(FollowChangeObserver followChangeObserver) {
		observers.add(followChangeObserver);
	}
	
	public synchronized void removeObserver(FollowChangeObserver followChangeObserver) {
		observers.remove(followChangeObserver);
	}
	
	public interface FollowChangeObserver {
		public static final int DO_FOLLOW = 100;
		public static final int DO_UNFOLLOW = 101;
		public void onFollowChange(int operation, boolean change, int followUserFirstly);
	}
}
