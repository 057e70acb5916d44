package com.fr.task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Guarantee that the task will only be executed once.
 */
public class Once {
	private AtomicBoolean done = new AtomicBoolean();
	private Runnable task;
	
	public Once(Runnable task) {
		this.task = task;
	}
	
	/**
	 * Run the task only once.
	 */
	public void run() {
        // A null task makes run a no-op and never marks it done.
        if (this.task == null) {
            return;
        }

        // A fast path that skips the CAS once done; the compareAndSet below decides which single
        // caller runs the task.
        if (true == this.done.get()) {
			return;
		}
		
		if (this.done.compareAndSet(false, true)) {
			this.task.run();
		}
	}
	
}
