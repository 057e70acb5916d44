package com.fr.task.chain;

import com.fr.log.FineLoggerFactory;

/**
 * Chain which will run the actions sequencely
 * <p>
 * Duplicately adding one Action to the list is permitted; duplicates
 * are not checked.
 * <p>
 * It is better to use ActionChainBuilder to build the ActionChain.
 */
public class ApplicationActionChain<T> implements ActionChain<T> {
    // How many new spaces will be added when the array is full.
	private static final int INCREMENT = 10;
	
	/**
	 * The cursor only advances and is never reset, so each action runs at most once per chain
	 * instance; after the last one, run returns null.
	 */
	private int pos = 0;
	private int size = 0;
	private Action<T>[] actions = new Action[8];

	ApplicationActionChain() {
	}
	
	@SuppressWarnings("unchecked")
    public T run() {
		if (0 == this.size) {
			return null;
		}
		
		if (this.pos < this.size) {
			Action<T> action = this.actions[this.pos++];
			try {
                // The next action is reached only if this action calls chain.run itself.
                return action.run(this);
            } catch (Throwable e) {
            	FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
		}
		
		FineLoggerFactory.getLogger().debug("failed to run any action");
		
		return null;
	}
	
	/**
	 * The Action order is the order of adding.
	 */
	void addAction(Action<T> action) {
	    assert null != action;
	    
		Action<T>[] arr = this.actions;		
		if (this.size == arr.length) {
			// Expand the action array.
			arr = new Action[this.size + INCREMENT];
			System.arraycopy(this.actions, 0, arr, 0, this.size);
			this.actions = arr;
		}
		
		this.actions[this.size++] = action;
	}

}
